package com.belrazo.binder.data.interactor;

import com.belrazo.isdk.protocol.DataNode;

/**
 * Presence as the server tells it (QUERY_PRESENCE); see {@link com.belrazo.core.PresenceManager}.
 */
public final class PresenceInteractor {

    private PresenceInteractor() {
    }

    /** A user's presence: status 0 offline, 100 available, 200 busy, 300 invisible (told only to the user). */
    public static class PresenceStatus {
        public int status;
        public String message;
        public boolean hasCustomMessage;
        public long outOfOfficeEndTime;
        private final boolean outOfOffice;

        public PresenceStatus(DataNode data) {
            // Status codes as listed above; the value is kept as given.
            status = data.getInt("status");
            message = data.getString("message");
            // An empty message counts as none.
            hasCustomMessage = message != null && !message.isEmpty();
            String end = data.getString("out_of_office_end_time");
            // No end time gives 0; a non-numeric one throws NumberFormatException.
            outOfOfficeEndTime = end == null ? 0 : Long.parseLong(end);
            // Only "true", in any case, sets it; a missing flag means not away.
            outOfOffice = Boolean.parseBoolean(data.getString("out_of_office"));
        }

        /** Now lies in the user's out-of-office time. */
        public boolean isOutOfOffice() {
            return outOfOffice;
        }

        @Override
        public String toString() {
            return "PresenceStatus{status=" + status + ", message=" + message + ", outOfOffice=" + outOfOffice
                    + ", until=" + outOfOfficeEndTime + "}";
        }
    }
}
