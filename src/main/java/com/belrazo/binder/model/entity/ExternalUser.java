/*
 * Adapts a contact known only by org id, first name and optional email to the BaseUser interface,
 * and answers every other profile question with a fixed value: empty strings, a null avatar, and
 * false for being myself or internal. The first name doubles as the unique id. load fetches
 * nothing and reports completion at once with a freshly generated random id.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

public class ExternalUser extends BaseUser {

    private final String orgId;
    private final String firstName;
    private final String email;

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    public ExternalUser(String orgId, String firstName) {
        this(orgId, firstName, "");
    }

    public ExternalUser(String orgId, String firstName, String email) {
        this(orgId, firstName, email, "", "");
    }

    /**
     * lastName and company are accepted but not stored, so getLastName and getCompany return an
     * empty string whatever was passed here.
     */
    public ExternalUser(String orgId, String firstName, String email, String lastName, String company) {
        this.orgId = orgId;
        this.firstName = firstName;
        this.email = email;
    }

    @Override
    public String getPhoneNumber() {
        return "";
    }

    @Override
    public String getUniqueId() {
        return this.firstName;
    }

    @Override
    public String getCompany() {
        return "";
    }

    @Override
    public boolean isMyself() {
        return false;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    @Override
    public void load(BaseEntity.Listener listener) {
        if (listener != null) {
            listener.onCompleted(UUID.randomUUID().toString(), null);
        }
    }

    @Override
    public String getAvatarPath() {
        return null;
    }

    @Override
    public boolean isInternalUser() {
        return false;
    }
}
