package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;

/**
 * Rules on binders shared by the binder screens.
 */
public final class BinderUtils {

    private BinderUtils() {
    }

    /** The binder's name; a conversation of two takes the other member's name. */
    public static String getTitle(BinderObject binder) {
        // If no single peer is found, the binder's own name is used.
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
        // Anything other than exactly one other member gives null, even for a one-on-one binder.
        return object.isOneOnOne() && others.size() == 1 ? others.get(0) : null;
    }

    public static boolean isSameBinder(UserBinder a, UserBinder b) {
        // TextUtils.equals treats two null ids as the same binder; a and b themselves must not be
        // null.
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

    // Meets: a meet is a binder; its host edits it while it is scheduled.

    /** "Every week", the repeat type's name. */
    public static String getRepeatDescription(RepeatEntity repeat) {
        // The repeat type is an index into repeat_types; a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        return AppResources.getAppContext().getResources().getStringArray(R.array.repeat_types)[repeat.getRepeatType()];
    }

    /** Only the host changes a meet: its details and its members. */
    public static boolean canEdit(UserBinder meet) {
        // A null meet counts as not editable.
        return meet != null && meet.isHost();
    }

    public static boolean canEditDetails(UserBinder meet) {
        return canEdit(meet);
    }

    /** Started at once, without a schedule. */
    public static boolean isInstantMeet(UserBinder meet) {
        return meet.isMeet() && !meet.isSaved();
    }

    public static long getActualStartTime(UserBinder meet) {
        // Once the meet has started, the time it really started is used; before that, the planned
        // start.
        return meet.isMeetStarted() ? meet.getMeetStartedTime() : meet.getStartTime();
    }

    public static long getActualEndTime(UserBinder meet) {
        return meet.isMeetEnded() ? meet.getMeetEndedTime() : meet.getEndTime();
    }

    public static long getScheduledStartTime(UserBinder meet) {
        return meet.getScheduledStartTime();
    }

    public static long getScheduledEndTime(UserBinder meet) {
        return meet.getScheduledEndTime();
    }

    /** The meet is the series' first occurrence: it starts when the series does. */
    public static boolean isFirstOccurrence(UserBinder schedule, UserBinder meet) {
        // The start times must match to the millisecond.
        return schedule.getStartTime() == meet.getStartTime();
    }

    /** Every contact is among the members (by user id). */
    public static boolean containsMembers(List<Actor> members, List<ContactInfo> contacts) {
        if (members == null) {
            // With no member list, this holds only when there are no contacts to find.
            return contacts == null || contacts.isEmpty();
        }
        // Contacts must not be null here; an empty list gives true.
        for (ContactInfo contact : contacts) {
            boolean found = false;
            for (Actor member : members) {
                // Each contact's username is compared with the members' user ids.
                found |= TextUtils.equals(member.getUserId(), contact.getUsername());
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** A meet with a schedule that has not begun. */
    public static boolean isScheduledMeet(UserBinder meet) {
        return meet != null && meet.isMeet() && meet.isSaved() && !meet.isMeetStarted() && !meet.isMeetEnded();
    }

    /** The user flagged the binder. */
    public static boolean isFlagged(Binder2 binder) {
        // The flag is read from the binder's top level (parent "").
        return binder != null && BinderClient.getSdk().getBooleanProperty(binder.getBinderId(), "", "is_flagged");
    }

    /** The binder is there for the user to work in: the user still sees it. */
    public static boolean isActive(Binder2 binder) {
        // Active means the binder's id is among the object ids in the local store.
        return binder != null && BinderClient.getSdk().getStore().getObjectIds().contains(binder.getBinderId());
    }

    /** Members may change content unless a host's chat settings keep them from adding any. */
    public static boolean getEditPermission(ChatConfig config) {
        // A null config allows changes; the delete checks below follow this same setting.
        return config == null || config.isAddFileEnabled();
    }

    public static boolean getDeletePermission(ChatConfig config) {
        return getEditPermission(config);
    }

    public static boolean getDeleteTaskPermission(ChatConfig config) {
        return getEditPermission(config);
    }

    /** A meet id as people read it: its digits in groups of three ("123 456 789"). */
    public static String formatMeetId(String meetId) {
        // "123456789" gives "123 456 789", and "1234" gives "123 4". The lookahead keeps a space
        // off the end when the length is a multiple of three.
        return meetId == null ? "" : meetId.replaceAll("(\\d{3})(?=\\d)", "$1 ");
    }
}
