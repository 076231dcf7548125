package com.belrazo.core;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.isdk.NetworkDefs;

/**
 * The signed-in user's organization (group) as the binder screens use it.
 */
public class GroupManager {

    /** The user belongs to an organization. */
    public boolean hasGroup() {
        // orgId comes from the LOGIN reply and is cleared at sign-out or when the session expires,
        // so this is false while nobody is signed in.
        return BinderClient.getSdk().getOrgId() != null;
    }

    /** The user is in a group session (a meet or call) now. */
    public boolean isInGroup() {
        return com.belrazo.binder.ui.meet.MeetManager.isInMeeting();
    }

    /** The organization lets its members send voice messages. */
    public boolean isVoiceMessageAllowed() {
        return CoreSession.getInstance().getOrgManager().getOrganization().isVoiceMessageEnabled();
    }

    /** Members of an organization write in its binders. */
    public boolean canSendMessage() {
        return hasGroup();
    }

    /** The user is one of the organization's own members. */
    public boolean isOwner() {
        return hasGroup();
    }

    /** The user administers the organization (the role of the user's member item). */
    public boolean isAdmin() {
        NetworkDefs sdk = BinderClient.getSdk();
        // Reads the member item stored under (org id, user id). A missing item or a missing role,
        // including when nobody is signed in, counts as not admin.
        return "ADMIN".equals(sdk.getStore().getStringProperty(sdk.getOrgId(), sdk.getUserId(), "role"));
    }
}
