/*
 * Reads plan limits from SettingsManager and enforces them for session and board user counts, meet
 * duration, single-file and total upload size, and board history age. Most getters read settings
 * type 1, while some pass type 0 for the same keys; booleans are stored as longs, where non-zero
 * means true. Each check treats a zero limit as unlimited, reports a hit either to the
 * BinderAccess listener or by posting a BinderEvent, and returns true when the limit is reached.
 * The handle methods map server status codes onto these checks.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.access.BinderAccess;
import com.belrazo.binder.access.BinderAccessListener;
import com.belrazo.binder.access.LimitAccessListener;
import com.belrazo.binder.core.interactor.SettingsManager;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.common.file.LocalFileInfo;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.EventListener;

import java.util.List;

public class PlanLimits {

    /**
     * Board history, board users, meet duration, body size and cloud limits default to 0, which
     * the checks read as no limit; session users default to 9999.
     */
    public static long getBoardHistoryMax() {
        return readLongSetting("board_history_max", 0);
    }

    public static long getSessionUsersMax() {
        return readLongSetting("session_users_max", 9999);
    }

    /**
     * Same key as getSessionUsersMax but read under settings type 0; enforceSessionUsersLimit
     * always uses it, and the in-meet and non-host paths use it as well.
     */
    public static long getSessionUsersSetting() {
        return readLongSettingByType(0, "session_users_max", 9999);
    }

    public static long getBoardUsersMax() {
        return readLongSetting("board_users_max", 0);
    }

    public static long getMeetDurationMax() {
        return readLongSetting("meet_duration_max", 0);
    }

    public static long getMeetDurationSetting() {
        return readLongSettingByType(0, "meet_duration_max", 0);
    }

    public static long getClientMaxBodySize() {
        return readLongSetting("client_max_body_size", 0);
    }

    public static long getUserCloudMax() {
        return readLongSetting("user_cloud_max", 0);
    }

    /**
     * Boolean settings default to true when unset; this getter reads type 1 and isMeetVoipFlag
     * reads the same key under type 0.
     */
    public static boolean isMeetVoipAllowed() {
        return readBooleanSetting("allow_meet_voip", true);
    }

    public static boolean isMeetVoipFlag() {
        return readBooleanSettingByType(0, "allow_meet_voip", true);
    }

    /**
     * Reads type 0, while isMeetRecordingEnabled reads the same key under type 1.
     */
    public static boolean isMeetRecordingAllowed() {
        return readBooleanSettingByType(0, "allow_meet_recording", true);
    }

    public static boolean isMeetRecordingEnabled() {
        return readBooleanSetting("allow_meet_recording", true);
    }

    public static boolean isMeetTelephonyEnabled() {
        return readBooleanSetting("allow_meet_telephony", true);
    }

    public static boolean isMeetTelephonyAllowed() {
        return readBooleanSettingByType(0, "allow_meet_telephony", true);
    }

    /**
     * Returns the oldest allowed timestamp: now is the later of the local clock and the current
     * binder's update time, minus the history limit. For example, now 10,000 and limit 3,000 give
     * 7,000. A zero limit, or a now below the limit, returns 0, meaning no cutoff.
     */
    public static long getBoardHistoryAge() {
        long now = System.currentTimeMillis();
        UserBinder binder = AppResources.getInstance().getCurrentBinder();

        if (binder != null) {
            // prefer the binder's update time when it is ahead of the local clock
            long binderTimeStamp = binder.getUpdatedTime();
            if (binderTimeStamp >= now) {
                now = binderTimeStamp;
            }
        }

        long historyMax = getBoardHistoryMax();
        if (historyMax != 0 && now >= historyMax) {
            return now - historyMax;
        }

        return 0;
    }

    /**
     * Only statuses 413 and 130 are handled. A host checks against the type-1 maximum, and others
     * against the type-0 setting. On the non-host path the limit itself is passed as the count, so
     * any positive setting fires the listener: 10 > 9.
     */
    public static boolean handleSessionLimitResponse(String emailOrSessionId, int status) {
        if (status != 413 && status != 130) {
            return false;
        }
        long max = PlanLimits.getSessionUsersMax();
        if (!MeetManager.getInstance().isHost()) {
            max = PlanLimits.getSessionUsersSetting();
        }
        if (MeetManager.getInstance().isHost()) {
            enforceSessionUsersLimitForMeet(true, max);
        } else {
            enforceSessionUsersLimitByName(emailOrSessionId, max);
        }
        return true;
    }

    /**
     * For a non-host inside a meet the value passed is the meet duration setting; otherwise it is
     * the type-1 session users maximum.
     */
    public static boolean handleSessionLimitError(int status) {
        if (status != 413 && status != 130) {
            return false;
        }
        long sessionUsersMax = PlanLimits.getSessionUsersMax();
        enforceSessionUsersLimitForMeet(true,
                MeetManager.isInMeet() && !MeetManager.getInstance().isHost()
                        ? PlanLimits.getMeetDurationSetting() : sessionUsersMax);
        return true;
    }

    /**
     * Statuses 413 and 120 pass the board users max as the count, so any positive max reaches the
     * listener: 5 > 4.
     */
    public static boolean handleBoardUsersError(int status) {
        if (status == 413 || status == 120) {
            long boardUsersMax = PlanLimits.getBoardUsersMax();
            PlanLimits.enforceBoardUsersLimit(boardUsersMax);
            return true;
        }
        return false;
    }

    /**
     * Fires once sessionUsers reaches the type-0 setting, because > setting - 1 is the same as >=
     * setting for integers. With setting 10, 9 users pass, 10 trigger, and the listener is told 9.
     * With notify false the method still returns true but stays silent.
     */
    public static boolean enforceSessionUsersLimit(boolean notify, long sessionUsers) {
        long sessionUsersSetting = PlanLimits.getSessionUsersSetting();
        if (sessionUsersSetting <= 0) {
            return false;
        }

        if (sessionUsers > sessionUsersSetting - 1) {
            if (notify && BinderAccess.getListener() != null) {
                BinderAccess.getListener().onSessionUsersLimit(sessionUsersSetting - 1);
            }
            return true;
        }

        return false;
    }

    /**
     * Same threshold as the session check (count at or above max), but the listener gets no number
     * and is always called when one is set.
     */
    public static boolean enforceBoardUsersLimit(long boardUsers) {
        long boardUsersMax = PlanLimits.getBoardUsersMax();
        if (boardUsersMax <= 0) {
            return false;
        }

        if (boardUsers > boardUsersMax - 1) {
            if (BinderAccess.getListener() != null) {
                BinderAccess.getListener().onBoardUsersLimit();
            }
            return true;
        }

        return false;
    }

    /**
     * The limit depends on meet state: type 0 while in a meet and type 1 otherwise. The listener
     * receives the limit minus one.
     */
    public static boolean enforceSessionUsersLimitForMeet(boolean notify, long sessionUsers) {
        long sessionUsersMax = PlanLimits.getSessionUsersMax();
        if (MeetManager.isInMeet()) {
            sessionUsersMax = PlanLimits.getSessionUsersSetting();
        }
        if (sessionUsersMax <= 0) {
            return false;
        }

        if (sessionUsers > sessionUsersMax - 1) {
            if (notify && BinderAccess.getListener() != null) {
                BinderAccess.getListener().onSessionUsersLimit(sessionUsersMax - 1);
            }
            return true;
        }

        return false;
    }

    /**
     * The limit is type 1 for a host and type 0 otherwise. On a hit, a host gets
     * onSessionUsersLimit with the full limit. A non-host whose listener is a LimitAccessListener
     * gets onMeetUsersLimit with the identifier, and any other listener falls back to
     * onSessionUsersLimit.
     */
    public static boolean enforceSessionUsersLimitByName(String emailOrSessionId, long sessionUsers) {
        long sessionUsersMax = PlanLimits.getSessionUsersMax();
        if (!MeetManager.getInstance().isHost()) {
            sessionUsersMax = PlanLimits.getSessionUsersSetting();
        }
        if (sessionUsersMax <= 0) {
            return false;
        }

        if (sessionUsers > sessionUsersMax - 1) {
            BinderAccessListener l = BinderAccess.getListener();
            if (l != null) {
                if (MeetManager.getInstance().isHost()) {
                    l.onSessionUsersLimit(sessionUsersMax);
                } else if (l instanceof LimitAccessListener) {
                    ((LimitAccessListener) l).onMeetUsersLimit(emailOrSessionId, sessionUsersMax);
                } else {
                    l.onSessionUsersLimit(sessionUsersMax);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Duration must strictly exceed the limit, so an equal duration is allowed. Only a
     * LimitAccessListener is told; with another listener type the method still returns true
     * without notifying.
     */
    public static boolean enforceMeetDurationLimit(long duration) {
        long meetDurationMax = PlanLimits.getMeetDurationMax();
        if (meetDurationMax <= 0) {
            return false;
        }

        if (duration > meetDurationMax) {
            if (BinderAccess.getListener() != null) {
                BinderAccessListener l = BinderAccess.getListener();
                if (l instanceof LimitAccessListener) {
                    ((LimitAccessListener) l).onMeetDurationLimit(meetDurationMax);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * A size of -1 makes the size come from the file at the path. The limit is stored on
     * AppResources before event 190 is posted, and a zero limit never triggers.
     */
    public static boolean enforceFileSizeLimit(LocalFileInfo lfi) {
        if (lfi == null) {
            return false;
        }
        long clientMaxBodySize = PlanLimits.getClientMaxBodySize();
        long fileSize = lfi.getSize() == -1 ? FileTypeUtil.getFileSize(lfi.getPath()) : lfi.getSize();
        if (clientMaxBodySize > 0 && fileSize > clientMaxBodySize) {
            AppResources.getInstance().setMaxFileSize(PlanLimits.getClientMaxBodySize());
            BinderEvent be = new BinderEvent(190);
            BinderEventBus.getInstance().post(be);
            return true;
        }
        return false;
    }

    /**
     * Path-only variant: the size always comes from the file, and an empty path returns false.
     */
    public static boolean enforceClientBodySizeLimit(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        long clientMaxBodySize = PlanLimits.getClientMaxBodySize();
        long fileSize = FileTypeUtil.getFileSize(path);
        if (clientMaxBodySize > 0 && fileSize > clientMaxBodySize) {
            AppResources.getInstance().setMaxFileSize(PlanLimits.getClientMaxBodySize());
            BinderEvent be = new BinderEvent(190);
            BinderEventBus.getInstance().post(be);
            return true;
        }
        return false;
    }

    /**
     * Files are checked one by one first, and the first oversized file returns true after event
     * 190, without event 191. The total uses >=, so with a cloud max of 100, files of 60 and 40
     * post event 191.
     */
    public static boolean enforceUserCloudLimit(List<LocalFileInfo> files) {
        if (files == null) {
            return false;
        }
        long totalSize = 0;
        for (LocalFileInfo file : files) {
            if (enforceFileSizeLimit(file)) {
                return true;
            }
            // A size of -1 falls back to reading the file, matching enforceFileSizeLimit.
            totalSize += file.getSize() != -1 ? file.getSize() : FileTypeUtil.getFileSize(file.getPath());
        }
        if (PlanLimits.getUserCloudMax() != 0 && totalSize >= (PlanLimits.getUserCloudMax())) {
            BinderEvent be = new BinderEvent(191);
            BinderEventBus.getInstance().post(be);
            return true;
        }
        return false;
    }

    /**
     * Names are used as file paths for both the per-file check and the total.
     */
    public static boolean enforceUserCloudLimitForNames(List<String> fileNames) {
        if (fileNames == null) {
            return false;
        }
        long totalSize = 0;
        for (String name : fileNames) {
            if (enforceClientBodySizeLimit(name)) {
                return true;
            }
            totalSize += FileTypeUtil.getFileSize(name);
        }
        if (PlanLimits.getUserCloudMax() != 0 && totalSize >= (PlanLimits.getUserCloudMax())) {
            BinderEvent be = new BinderEvent(191);
            BinderEventBus.getInstance().post(be);
            return true;
        }
        return false;
    }

    /**
     * A null feed counts as over the limit. A feed older than the board history age triggers both
     * the repeat action and the listener, each given the history max setting rather than the
     * computed cutoff.
     */
    public static boolean enforceBoardHistoryLimit(final Feed feed,
                                                   final EventListener<Long> repeatAction) {
        if (feed == null) {
            return true;
        }
        final long maxTs = PlanLimits.getBoardHistoryMax();
        if (PlanLimits.getBoardHistoryAge() != 0 && feed.getTimestamp() < PlanLimits.getBoardHistoryAge()) {
            if (repeatAction != null) {
                repeatAction.onEvent(maxTs);
            }
            if (BinderAccess.getListener() != null) {
                BinderAccess.getListener().onBoardHistoryLimit(maxTs);
            }
            return true;
        }
        return false;
    }

    /**
     * Type 1 is the settings type used by the plain getters.
     */
    private static long readLongSetting(String name, long defaultVal) {
        return SettingsManager.getInstance().getLong(1, name, defaultVal);
    }

    private static long readLongSettingByType(int type, String name, long defaultVal) {
        return SettingsManager.getInstance().getLong(type, name, defaultVal);
    }

    /**
     * Booleans are stored as longs: the default maps to 1 or 0, and any non-zero stored value
     * reads as true.
     */
    private static boolean readBooleanSettingByType(int type, String name, boolean defaultVal) {
        return SettingsManager.getInstance().getLong(type, name, defaultVal ? 1 : 0) != 0;
    }

    private static boolean readBooleanSetting(String name, boolean defaultVal) {
        return SettingsManager.getInstance().getLong(1, name, defaultVal ? 1 : 0) != 0;
    }
}
