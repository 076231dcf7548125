/*
 * Wraps a binder member as just its binder id and user id, which are all it writes to a parcel.
 * getName rebuilds a bare Actor from those two ids on each call to look up the display name, so no
 * name is stored.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.Actor;

/**
 * A user as the SDK hands it to a host app: the binder member's ids.
 */
public class UserImpl implements Parcelable {
    private final String binderId;
    private final String userId;

    public UserImpl(Actor actor) {
        // The ids are copied out at construction, so later changes to the actor's fields are not
        // seen here.
        this(actor.getBinderId(), actor.getId());
    }

    private UserImpl(String binderId, String userId) {
        this.binderId = binderId;
        this.userId = userId;
    }

    public String getId() {
        return userId;
    }

    /** The member's name as the binder shows it. */
    public String getName() {
        Actor actor = new Actor();
        actor.setBinderId(binderId);
        actor.setId(userId);
        return com.belrazo.binder.ui.util.DisplayNameUtils.getDisplayName(actor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderId);
        dest.writeString(userId);
    }

    public static final Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel in) {
            // Reads the ids back in the order writeToParcel wrote them, binder id then user id;
            // swapping the order on either side mixes up the two ids.
            return new UserImpl(in.readString(), in.readString());
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };
}
