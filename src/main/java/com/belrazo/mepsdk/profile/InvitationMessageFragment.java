/*
 * Shows a one-field form for the signed-in user's "invitation_message" property. The form is built
 * by ProfileDetailsActivity.form from the current user's object id and user id.
 */
package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.mepsdk.R;

/**
 * The message the signed-in user's invitations carry, to edit (see ProfileDetailsActivity.form).
 */
public class InvitationMessageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A successful Save in the shared form finishes the hosting activity, not just this
        // fragment.
        OrgMember me = SessionImpl.getInstance().getCurrentUser();
        return ProfileDetailsActivity.form(getActivity(), me.getObjectId(), me.getId(),
                "invitation_message", R.string.Invitation_message);
    }
}
