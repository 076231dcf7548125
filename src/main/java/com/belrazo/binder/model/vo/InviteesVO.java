/*
 * Carries six lists of invitee keys between screens as a Parcelable. Each list starts empty, and
 * setters store the caller's list itself. Parceling writes the six lists in a fixed order, which
 * CREATOR reads back in the same order into a new instance's empty lists.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The people to invite into a binder: by user id, email, unique id, phone number, team or user name. A picker hands it back under EXTRA_INVITEES.
 */
public class InviteesVO implements Parcelable {
    public static final String EXTRA_INVITEES = "invitees";

    /**
     * Each list starts empty so callers can add to it directly and readStringList has a list to
     * fill.
     */
    private List<String> userIds = new ArrayList<>();
    private List<String> emails = new ArrayList<>();
    private List<String> uniqueIds = new ArrayList<>();
    private List<String> phones = new ArrayList<>();
    private List<String> teamIds = new ArrayList<>();
    private List<String> usernames = new ArrayList<>();

    public InviteesVO() {
    }

    public List<String> getUserIds() {
        return userIds;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show here.
     */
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

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public List<String> getUsernames() {
        return usernames;
    }

    public void setUsernames(List<String> usernames) {
        this.usernames = usernames;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order userIds, emails, uniqueIds, phones, teamIds, usernames must match the reads in
        // createFromParcel. Swapping two writes would land emails among user ids, for example.
        dest.writeStringList(userIds);
        dest.writeStringList(emails);
        dest.writeStringList(uniqueIds);
        dest.writeStringList(phones);
        dest.writeStringList(teamIds);
        dest.writeStringList(usernames);
    }

    public static final Creator<InviteesVO> CREATOR = new Creator<InviteesVO>() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            InviteesVO vo = new InviteesVO();
            // readStringList fills the list already in the field, so these reads rely on the
            // fields being initialized to empty lists.
            in.readStringList(vo.userIds);
            in.readStringList(vo.emails);
            in.readStringList(vo.uniqueIds);
            in.readStringList(vo.phones);
            in.readStringList(vo.teamIds);
            in.readStringList(vo.usernames);
            return vo;
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };
}
