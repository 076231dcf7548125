package com.belrazo.binder.auth;

import android.content.Context;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.OrgMember;

/**
 * The binder layer's view of the session with the server.
 */
public class Session2 {
    private static final Session2 instance = new Session2();

    public static Session2 getInstance() {
        return instance;
    }

    /** The signed-in user as a member of the organization: the user's slot in the org object. */
    public OrgMember getCurrentUser() {
        OrgMember member = new OrgMember();
        member.setObjectId(BinderClient.getSdk().getOrgId());
        member.setItemId(BinderClient.getSdk().getUserId());
        return member;
    }

    /** Binds the client core to the application. */
    public static void init(Context context) {
        BinderClient.getInstance().init(context);
    }
}
