package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.util.BinderUtils;

import org.parceler.Parcel;

/**
 * A binder handed to a screen (argument "UserBinderVO"): the user's binder entry by its object id, or a binder
 * known only by its binder id.
 */
@Parcel
public class ChatItemVo {
    String objectId;
    String binderId;

    public static ChatItemVo fromBinder(Binder3 binder) {
        ChatItemVo vo = new ChatItemVo();
        vo.setBinder(binder);
        return vo;
    }

    public void setBinder(Binder3 binder) {
        objectId = binder.getObjectId();
        binderId = binder.getBinderId();
    }

    /** The other member of a conversation of two; null for another binder. */
    public Actor getUser() {
        return BinderUtils.getPeerMember(getBinder());
    }

    public Binder3 getBinder() {
        Binder3 binder = new Binder3();
        binder.setObjectId(objectId);
        if (objectId == null) {
            binder.setBinderId(binderId);
        }
        return binder;
    }
}
