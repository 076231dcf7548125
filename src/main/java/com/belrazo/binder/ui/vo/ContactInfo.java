/*
 * Wraps a store entity so it can cross screens as a Parcelable. writeToParcel stores the entity's
 * class name and three of its ids, and CREATOR builds a new instance of that class and sets those
 * ids back, so only the ids cross. The name, email, phone number and username are read from the
 * entity when it is a BaseUser, and are null for any other entity.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;

/**
 * Someone picked as a meet's member: an entity of the store (a binder member, user, team or group), kept by its
 * class and ids so that it crosses screens.
 */
public class ContactInfo implements Parcelable {
    private final BaseEntity entity;

    public ContactInfo(BaseEntity entity) {
        this.entity = entity;
    }

    public Object getUserObject() {
        return entity;
    }

    public Object getData() {
        return entity;
    }

    /**
     * Null for an entity that is not a BaseUser, so each getter below then gives null.
     */
    private BaseUser user() {
        return entity instanceof BaseUser ? (BaseUser) entity : null;
    }

    public String getName() {
        return user() != null ? user().getName() : null;
    }

    public String getEmail() {
        return user() != null ? user().getEmail() : null;
    }

    public String getPhoneNumber() {
        return user() != null ? user().getPhoneNumber() : null;
    }

    /** The name the server knows the user by: the user id. */
    public String getUsername() {
        return user() != null ? user().getUserId() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these back in the same order: class name, binder id, object id,
        // id.
        dest.writeString(entity.getClass().getName());
        dest.writeString(entity.getBinderId());
        dest.writeString(entity.getObjectId());
        dest.writeString(entity.getId());
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            try {
                // The written class needs a no-argument constructor, and a reflective failure here
                // is rethrown as an IllegalStateException.
                BaseEntity entity = (BaseEntity) Class.forName(in.readString()).getDeclaredConstructor().newInstance();
                entity.setBinderId(in.readString());
                entity.setObjectId(in.readString());
                // The value written from getId comes back through setItemId.
                entity.setItemId(in.readString());
                return new ContactInfo(entity);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
