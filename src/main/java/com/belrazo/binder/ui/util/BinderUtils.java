package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * Rules on binders shared by the binder screens.
 */
public final class BinderUtils {

    private BinderUtils() {
    }

    /** The binder's name; a conversation of two takes the other member's name. */
    public static String getTitle(BinderObject binder) {
        if (binder.isOneOnOne()) {
            Actor peer = getPeerMember(binder);
            if (peer != null) {
                return peer.getName();
            }
        }
        return binder.getName();
    }

    /** The other member of a conversation of two; null for other binders. */
    public static Actor getPeerMember(UserBinder binder) {
        BinderObject object = new BinderObject();
        object.setBinderId(binder.getBinderId());
        List<Actor> others = object.getMembers(false);
        return object.isOneOnOne() && others.size() == 1 ? others.get(0) : null;
    }

    public static boolean isSameBinder(UserBinder a, UserBinder b) {
        return TextUtils.equals(a.getBinderId(), b.getBinderId());
    }

    /** Read-only binders keep the organization's group features off. */
    public static boolean isRestrictedBinder(UserBinder binder) {
        return binder.isReadOnly();
    }

    public static boolean isRestricted(BinderObject binder) {
        return isRestrictedBinder(binder);
    }

    public static boolean canStartMeet(BinderObject binder) {
        return !binder.isReadOnly() && !binder.isLocked();
    }

    /** Only the binder's owner (its creator) can hand it over. */
    public static boolean canDelegateOwner(BinderObject binder) {
        return binder.isOwner();
    }
}
