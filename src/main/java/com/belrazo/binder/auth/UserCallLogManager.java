/*
 * Declares access to a user's call logs: listing them, turning a CallLogInfo into a UserCallLog,
 * and updating status or details. A CallLogListener, registered per BaseUser, receives batches of
 * created, updated and deleted logs.
 */
package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.UserCallLog;

import java.util.List;

public interface UserCallLogManager {

    interface CallLogListener {
        void onUserCallLogsCreated(List<UserCallLog> callLogs);

        void onUserCallLogsUpdated(List<UserCallLog> callLogs);

        void onUserCallLogsDeleted(List<UserCallLog> callLogs);
    }

    /**
     * A plain mutable holder with public fields and no checks. date is kept as a String, and every
     * numeric field is an int.
     */
    class CallLogInfo {
        public int callType;
        public int direction;
        public int duration;
        public int status;
        public String phoneNumber;
        public String displayName;
        public String date;
        public String callId;
    }

    void cleanup();
    void getCallLogs(ResultCallback<List<UserCallLog>> callback);
    void fetchCallLog(CallLogInfo callLog, ResultCallback<UserCallLog> callback);

    void updateCallLogStatus(UserCallLog log, int status, ResultCallback<Void> callback);
    void updateCallLogDetails(UserCallLog log, int status, String date, String id, ResultCallback<Void> callback);


    void addCallLogListener(BaseUser object, CallLogListener l);
    void getUserCallLogs(ResultCallback<List<UserCallLog>> callback);
}
