package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Actor;

import org.parceler.Parcel;

/**
 * A member of a binder handed on (extra "BinderMemberVO"), by the binder and the user id.
 */
@Parcel
public class BinderMemberVO {
    String binderId;
    String userId;

    public void setMember(Actor member) {
        binderId = member.getBinderId();
        // The member's id is kept as the user id.
        userId = member.getId();
    }
}
