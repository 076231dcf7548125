package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtils;

import org.parceler.Parcel;

/**
 * A binder handed to a screen (argument "UserBinderVO"): the user's binder entry by its object id, or a binder
 * known only by its binder id.
 */
@Parcel
public class ChatItemVo implements ConversationItem {
    String objectId;
    String binderId;

    /** A member of a binder (its user id and binder), e.g. a picked assignee. */
    public static ChatItemVo fromMember(Actor member) {
        ChatItemVo vo = new ChatItemVo();
        // Here objectId holds the member's user id, not a binder entry's object id; only getEntity
        // reads it back that way.
        vo.objectId = member.getId();
        vo.binderId = member.getBinderId();
        return vo;
    }

    /** The member this names (see fromMember). */
    public Actor getEntity() {
        Actor member = new Actor();
        member.setBinderId(binderId);
        member.setId(objectId);
        return member;
    }

    public static ChatItemVo fromBinder(Binder3 binder) {
        ChatItemVo vo = new ChatItemVo();
        vo.setBinder(binder);
        return vo;
    }

    public void setBinder(Binder3 binder) {
        copyFrom(binder);
    }

    /**
     * Both ids are copied; getBinder uses the object id whenever it is not null.
     */
    public void copyFrom(UserBinder binder) {
        objectId = binder.getObjectId();
        binderId = binder.getBinderId();
    }

    /** The other member of a conversation of two; null for another binder. */
    public Actor getUser() {
        // The binder here is built from ids only, through getBinder.
        return BinderUtils.getPeerMember(getBinder());
    }

    public Binder3 getBinder() {
        Binder3 binder = new Binder3();
        binder.setObjectId(objectId);
        // The binder id is set only when there is no object id, so an entry's id wins over a
        // binder id.
        if (objectId == null) {
            binder.setBinderId(binderId);
        }
        return binder;
    }

    public Binder3 getUserBinder() {
        return getBinder();
    }

    /** The binder's object: the entry's, else the binder's own. */
    @Override
    public String getObjectId() {
        // Uses the same priority as getBinder.
        return objectId != null ? objectId : binderId;
    }

    /** The binder itself, not an item of it. */
    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void setId(String id) {
        // setId sets the binder id, not the object id.
        binderId = id;
    }
}
