package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The people to invite into a binder: by user id, email or unique id. A picker hands it back under EXTRA_INVITEES.
 */
public class InviteesVO implements Parcelable {
    public static final String EXTRA_INVITEES = "invitees";

    private List<String> userIds = new ArrayList<>();
    private List<String> emails = new ArrayList<>();
    private List<String> uniqueIds = new ArrayList<>();

    public InviteesVO() {
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(userIds);
        dest.writeStringList(emails);
        dest.writeStringList(uniqueIds);
    }

    public static final Creator<InviteesVO> CREATOR = new Creator<InviteesVO>() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            InviteesVO vo = new InviteesVO();
            in.readStringList(vo.userIds);
            in.readStringList(vo.emails);
            in.readStringList(vo.uniqueIds);
            return vo;
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };
}
