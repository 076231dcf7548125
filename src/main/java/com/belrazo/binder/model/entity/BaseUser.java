package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.core.DownloadCallback;

import java.util.UUID;

/**
 * A user as the store describes it (an organization member, or one known only by its details). Reads the user
 * properties the server sends ("user_id", "first_name", "email", ...); subtypes override what they hold otherwise.
 */
public class BaseUser extends BaseEntity {
    /** Member type of client users (invited from outside the organization); others are its internal users. */
    private static final int MEMBER_TYPE_CLIENT = 3;

    public int getMemberType() {
        return getInt("member_type");
    }

    public String getUserId() {
        return getString("user_id");
    }

    public boolean isDisabled() {
        return getBoolean("is_disabled");
    }

    public boolean isMyself() {
        return getUserId() != null && TextUtils.equals(getUserId(), client.getUserId());
    }

    public boolean isInternalUser() {
        return getMemberType() != MEMBER_TYPE_CLIENT;
    }

    public String getName() {
        return getString("name");
    }

    public String getFirstName() {
        return getString("first_name");
    }

    public String getLastName() {
        return getString("last_name");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getPhoneNumber() {
        return getString("phone_number");
    }

    public String getCompany() {
        return getString("company");
    }

    public String getOrgId() {
        return getString("org_id");
    }

    public String getOrgDisplayName() {
        return getString("org_name");
    }

    public String getUniqueId() {
        return getString("unique_id");
    }

    public String getDepartment() {
        return getString("department");
    }

    public String getDivision() {
        return getString("division");
    }

    public String getTitle() {
        return getString("title");
    }

    /** The organization hides this user's title. */
    public boolean isTitleHidden() {
        return getBoolean("is_title_hidden");
    }

    /** Others may see this user's presence unless the user's settings hide it. */
    public boolean isPresenceVisible() {
        return !getBoolean("is_presence_hidden");
    }

    public String getInitials() {
        return getString("initials");
    }

    public String getPicture2x() {
        return getString("picture2x");
    }

    public String getPicture4x() {
        return getString("picture4x");
    }

    /** The stored name of the user's picture; null when the user has none. */
    public String getAvatarPath() {
        return getPicture2x();
    }

    public void ensurePicture2x(Listener listener) {
        downloadResource("picture2x", UUID.randomUUID().toString(), new DownloadCallback("picture2x", listener));
    }

    public void ensurePicture4x(Listener listener) {
        downloadResource("picture4x", UUID.randomUUID().toString(), new DownloadCallback("picture4x", listener));
    }

    /** The user's properties are already in the store, so loading ends at once. */
    public void load(Listener listener) {
        if (listener != null) {
            listener.onCompleted(UUID.randomUUID().toString(), null);
        }
    }
}
