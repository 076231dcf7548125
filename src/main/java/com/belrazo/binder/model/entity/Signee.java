package com.belrazo.binder.model.entity;

/**
 * A signer of a signature file: has signed or not, and the number of fields given to sign.
 */
public class Signee extends BaseEntity {

    public boolean isSigned() {
        return getBooleanProperty("is_signed");
    }

    public long getElementCount() {
        return getLongProperty("element_count");
    }

    /** The signer: the binder member of the signee's "user" id. */
    public BaseUser getUser() {
        Actor user = new Actor();
        user.setBinderId(storeObjectId());
        // The id is not checked, so a missing "user" gives a member with a null id.
        user.setId(getStringProperty("user"));
        return user;
    }
}
