package com.belrazo.binder.model.entity;

/**
 * A user as the server describes it (a member of an organization, or the signed-in user's own object): contact,
 * names and the account state ("ACTIVE", "PENDING" before sign-up, "INACTIVE" when deactivated, "LOCKED").
 */
public class UserSummary extends BaseUser {
    /** Whether the account had not signed up yet when this summary was made. */
    private final boolean newUser;

    /** A summary whose ids are set afterwards. */
    public UserSummary() {
        // Both ids start null and are set through the setters afterwards.
        this(null, null);
    }

    public UserSummary(String objectId, String itemId) {
        setObjectId(objectId);
        setItemId(itemId);
        // Taken once here: isNewUser keeps the pending state as of construction, even after the
        // status property changes later.
        newUser = isPending();
    }

    /** A client user: invited from outside the organization. */
    public boolean isClient() {
        return !isInternalUser();
    }

    public String getPhone() {
        return getPhoneNumber();
    }

    public boolean isDeactivated() {
        // Exact match, so a missing status or one in other letter case counts as not deactivated.
        return "INACTIVE".equals(getStringProperty("status"));
    }

    public boolean isInactive() {
        return isDeactivated();
    }

    public boolean isPending() {
        return "PENDING".equals(getStringProperty("status"));
    }

    public boolean needsSignUp() {
        return isPending();
    }

    /** The user's meets are private (invitees only) unless set otherwise. */
    public boolean isPrivateMeetingEnabled() {
        return getBooleanProperty("enable_private_meet");
    }

    public boolean isNewUser() {
        return newUser;
    }

    @Override
    public String toString() {
        return "UserSummary{" + objectId + "/" + itemId + "}";
    }
}
