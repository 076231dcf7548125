/*
 * Helpers for meeting binders: an expiry check, a start-permission check, navigation to the
 * meeting screen from a calendar, and an alert for a failed join or start.
 */
package com.belrazo.mepsdk.invite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.meet.MeetFragment;

import org.parceler.Parcels;

public class MeetingUtils {
    /**
     * Null counts as expired, and so does an unscheduled meeting (start time 0) that has ended.
     * Otherwise the meeting expires once now passes the scheduled end; for example, end 1000 and
     * now 1001 gives true. A scheduled end of 0 therefore always means expired.
     */
    public static boolean isMeetingExpired(Binder3 data) {
        if (data == null) {
            return true;
        }
        if (data.getScheduledStartTime() == 0 && data.isEnded()) {
            return true;
        }
        long expireTime = data.getScheduledEndTime();
        long now = System.currentTimeMillis();
        return now > expireTime;
    }

    public static boolean canStartMeeting(Binder3 binder) {
        // Requires a meet binder with meet status 1 and a current user who has meet permission.
        return binder != null && binder.isMeet() && binder.getMeetStatus() == 1
                && SessionImpl.getInstance().getCurrentUser().hasMeetPermission();
    }

    /**
     * A null meeting does nothing. Otherwise the binder is wrapped in a ChatItemVo, parceled under
     * "arg_meet_from_calendar", and MeetFragment is opened from the given fragment.
     */
    public static void openMeetingFromCalendar(Context context, Fragment fragment, Binder3 meetInfo) {
        if (meetInfo == null) {
            return;
        }

        ChatItemVo vo = new ChatItemVo();
        vo.setBinder(meetInfo);
        Bundle args = new Bundle();
        args.putParcelable("arg_meet_from_calendar", Parcels.wrap(vo));
        String className = MeetFragment.class.getName();
        ActivityNav
                .navigateFromFragment(context, fragment, 133,
                        ChatNavigator.getContainerClass(8), className, args, MeetFragment.FRAGMENT_TAG);
    }

    /**
     * Shown on the current activity; join picks the join message, and false picks the start
     * message.
     */
    public static void showMeetingError(boolean join) {
        MXAlertDialog.show(AppResources.getCurrentActivity(), AppResources.getString(join
                ? R.string.Msg_Unable_Join_Meet
                : R.string.Msg_Unable_Start_Meet), null);
    }
}
