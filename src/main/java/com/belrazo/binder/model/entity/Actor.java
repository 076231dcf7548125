package com.belrazo.binder.model.entity;

/**
 * A user as a binder sees it: the member item (binder id, user id) of the binder object.
 */
public class Actor extends BaseUser {

    /** Invited, not signed up yet. */
    public boolean isPending() {
        return "PENDING".equals(getString("status"));
    }
}
