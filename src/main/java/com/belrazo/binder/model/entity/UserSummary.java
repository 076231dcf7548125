package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.BinderClient;

/**
 * A user as the server describes it (a member of an organization, or the signed-in user's own object): contact,
 * names and the account state ("ACTIVE", "PENDING" before sign-up, "INACTIVE" when deactivated, "LOCKED").
 */
public class UserSummary extends BaseEntity {
    /** Whether the account had not signed up yet when this summary was made. */
    private final boolean newUser;

    public UserSummary(String objectId, String itemId) {
        super(BinderClient.getSdk(), objectId, itemId);
        newUser = isPending();
    }

    public String getUserId() {
        return getStringProperty("user_id");
    }

    public boolean isMyself() {
        return getUserId() != null && getUserId().equals(networkDefs.getUserId());
    }

    /** A client user: invited from outside the organization. */
    public boolean isClient() {
        return getIntProperty("member_type") == BaseUser.MEMBER_TYPE_CLIENT;
    }

    public String getOrgId() {
        return getStringProperty("org_id");
    }

    public String getEmail() {
        return getStringProperty("email");
    }

    public String getPhoneNumber() {
        return getStringProperty("phone_number");
    }

    public String getPhone() {
        return getPhoneNumber();
    }

    public String getFirstName() {
        return getStringProperty("first_name");
    }

    public String getLastName() {
        return getStringProperty("last_name");
    }

    public boolean isDeactivated() {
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

    public boolean isNewUser() {
        return newUser;
    }

    @Override
    public String toString() {
        return "UserSummary{" + objectId + "/" + itemId + "}";
    }
}
