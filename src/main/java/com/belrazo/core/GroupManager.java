package com.belrazo.core;

import com.belrazo.binder.core.BinderClient;

/**
 * The signed-in user's organization (group) as the binder screens use it.
 */
public class GroupManager {

    /** The user belongs to an organization. */
    public boolean hasGroup() {
        return BinderClient.getSdk().getOrgId() != null;
    }
}
