/*
 * Builds an invitees value object from a list of contacts. Each contact contributes its user id
 * when it has one, otherwise its unique id, and contacts without a user object contribute nothing.
 */
package com.belrazo.mepsdk.invite;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactInviteesConverter {
    public static InviteesVO toInvitees(List<ContactInfo> contacts) {
        InviteesVO invitees = null;
        if (contacts != null) {
            invitees = new InviteesVO();
            for (ContactInfo contactInfo : contacts) {
                Object object = contactInfo.getUserObject();
                // Contacts whose user object is not a BaseUser (including a null one) are skipped.
                if (object instanceof BaseUser) {
                    BaseUser usr = (BaseUser) object;
                    if (!TextUtils.isEmpty(usr.getUserId())) {
                        if (invitees.getUserIds() == null)
                            invitees.setUserIds(new ArrayList<>());
                        invitees.getUserIds().add(usr.getUserId());
                        // A user with a non-empty user id is counted only under that id. For
                        // example, a user with id "u1" and unique id "x1" adds only "u1", because
                        // continue skips the unique-id check.
                        continue;
                    }
                    if (!TextUtils.isEmpty(usr.getUniqueId())) {
                        if (invitees.getUniqueIds() == null)
                            invitees.setUniqueIds(new ArrayList<>());
                        invitees.getUniqueIds().add(usr.getUniqueId());
                    }
                }
            }
        }
        // A null list returns null. An empty list, or one with no usable ids, returns an invitees
        // object whose id lists this method never set.
        return invitees;
    }
}
