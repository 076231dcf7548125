/*
 * Subscribes to board and meet events for one binder through the network client, then sends each
 * incoming event to whichever optional listener is set. subscribeEvents sends SUBSCRIBE_BOARD
 * under a fresh request id and registers a subscription listener for that id. Both the first reply
 * and later pushed updates go to handleSubscribedData, which either records a "state" value or
 * walks an "event" list and switches on each event name. Listener fields start null, and every
 * dispatch checks for null, so events for an unset listener are dropped. cleanup unsubscribes only
 * while a subscription id is held, then clears every listener and the stored state.
 */
package com.belrazo.binder.auth;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.UUID;

public class BoardEventSubscriber {
    private static String logTag = BoardEventSubscriber.class.getSimpleName();
    /**
     * Binder whose board is subscribed; it is sent as the object id of both SUBSCRIBE_BOARD and
     * UNSUBSCRIBE_BOARD.
     */
    private String mBinderId;
    /**
     * Request id the subscription listener is registered under. It is null before subscribeEvents
     * and is set back to null by unsubscribeEvents, so cleanup unsubscribes at most once.
     */
    private String mReqIdSubscribed;
    /**
     * Last value of the "state" key seen in subscribed data. The empty-update path in onExecute
     * reads it, and cleanup clears it.
     */
    private String mBoardState;
    private NetworkDefs isdkClient;

    /**
     * Meet lifecycle callbacks. onMeetEnded is also raised when the subscription reports a
     * failure, and onBoardStateNotReady comes from state handling rather than from the event list.
     */
    public interface MeetEventListener {
        void onTelephonyConfReady();
        void onElapsedTimeChanged(long use_time_ms);
        void onHostChanged();
        void onPresenterChanged();
        void onLockStatusChanged();
        void onMeetEnded();
        void onMeetExpired();
        void onBoardStateNotReady();
    }

    private MeetEventListener meetEventListener;
    /**
     * Each setter replaces the single listener of its kind. Passing null stops delivery, because
     * every dispatch skips a null listener.
     */
    public void setMeetEventListener(MeetEventListener listener) {
        meetEventListener = listener;
    }

    public interface AudioConfListener {
        void onAudioConfStarted();
        void onAudioConfUpdated();
        void onAudioConfEnded();

        void onAudioMutedByHost();
        void onAudioUnmutedByHost();
    }

    private AudioConfListener audioConfListener;
    public void setAudioConfListener(AudioConfListener listener) {
        audioConfListener = listener;
    }

    /**
     * Only the start of a video conference is reported here; the updated and ended events are
     * consumed without a callback.
     */
    public interface VideoListener {
        void onVideoConfStarted();
    }

    private VideoListener videoListener;
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public interface PageSharingListener {
        void onDsConfStarted();
        void onDsConfUpdated();
        void onDsConfEnded();

        void onPageChanged(String new_page_id);
        void onPageSwitched();
        void onPageShared(String page_id);
        void onPageUnshared();
    }

    private PageSharingListener pageSharingListener;
    public void setPageSharingListener(PageSharingListener listener) {
        pageSharingListener = listener;
    }

    /**
     * These callbacks receive fields read from the event: page id, status, timestamp and laser
     * coordinates.
     */
    public interface DocumentShareListener {
        void onVideoStatusUpdated(String page_id, int status, long time_ms);
        void onPageSharingSwitched();
        void onPageSharingStopped();
        void onLaserPointMoved(String page_id, long x, long y);
        void onLaserPointCleared(String page_id);
    };
    private DocumentShareListener documentShareListener;
    public void setDocumentShareListener(DocumentShareListener listener) {
        Log.d(logTag, "setOnDocumentShareEventCallback listener=" + listener);
        documentShareListener = listener;
    }

    public interface ConnectionListener {
        void onDisconnected();
        void onReconnected();
        void onTimeout();
    }

    private ConnectionListener connectionListener;
    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public interface RecordingListener {
        void onRecordingStatusChanged(int status);
    }

    private RecordingListener recordingListener;
    public void setRecordingListener(RecordingListener listener) {
        recordingListener = listener;
    }

    /**
     * Stores only the client and binder id. No request is sent until subscribeEvents is called.
     */
    public BoardEventSubscriber(NetworkDefs client, String binderId) {
        Log.w(logTag, "binderId = " + binderId + " this=" + this);

        this.isdkClient = client;
        this.mBinderId = binderId;
    }

    /**
     * Sends SUBSCRIBE_BOARD tagged with a random request id and keeps that id so it can be
     * unregistered later. Calling this again stores the newer id, and unsubscribeEvents
     * unregisters only the stored one.
     */
    public void subscribeEvents() {
        Log.d(logTag, "subscribeEvents this=" + this);
        Request req = new Request("SUBSCRIBE_BOARD");
        mReqIdSubscribed = UUID.randomUUID().toString();
        req.setRequestId(mReqIdSubscribed);
        req.setObjectId(mBinderId);

        // The listener is registered before the request is sent so the reply to this id already
        // has a receiver. onResponse handles the reply to the subscribe request; onExecute handles
        // updates pushed after it.
        isdkClient.registerListener(mReqIdSubscribed, new NetworkDefs.SubscriptionListener(){
            @Override
            public void onExecute(final Response response, String reqId) {

                // An updated response carries data and a pending one is ignored. Any other status
                // is treated as the meet having ended.
                if (response.isUpdated()) {
                    if (response.getDatas() == null) {
                        Log.i(logTag, "onExecute response.getDatas() IS NULL!");

                        if (meetEventListener != null) {
                            // Example: if the last state message set mBoardState to
                            // "MEET_STATE_UPTODATE", an update with no data is dropped. If no
                            // state has arrived yet (null) or a different state was seen,
                            // onBoardStateNotReady fires.
                            if ("MEET_STATE_UPTODATE".equals(mBoardState)) {
                                // meet state is already up to date
                            } else {
                                meetEventListener.onBoardStateNotReady();
                            }
                        }
                        return;
                    }
                    handleSubscribedData(response.getDatas());
                }
                else if (response.isPending()) {
                }
                else {
                    Log.e(logTag, "onExecute response=" + response + " requestId=" + reqId);
                    if (meetEventListener != null) {
                        Log.e(logTag, "onExecute think it is session ended!");
                        meetEventListener.onMeetEnded();
                    }
                }
            }

            @Override
            public void onResponse(Response response, String requestId) {
                Log.d(logTag, "onResponse response=" + response + " requestId=" + requestId);
                // A successful reply may already contain state or events, so it goes through the
                // same handler as later updates. A failed reply is reported to the listener as the
                // meet ending.
                if (response.isSuccess()) {
                    handleSubscribedData(response.getDatas());
                }
                else {
                    Log.e(logTag, "onResponse response=" + response);
                    if (meetEventListener != null) {
                        Log.e(logTag, "onResponse think it is session ended!");
                        meetEventListener.onMeetEnded();
                    }
                }
            }
        });

        isdkClient.sendRequest(req);
    }

    /**
     * Unregisters locally before sending UNSUBSCRIBE_BOARD, so pushes still arriving no longer
     * reach the handler. The unsubscribe request gets its own id and goes through executeRequest;
     * its result is only logged.
     */
    public void unsubscribeEvents() {
        Log.w(logTag, "unsubscribeEvents");
        isdkClient.unregisterListener(mReqIdSubscribed);
        // Clearing the id lets cleanup skip a second unsubscribe.
        mReqIdSubscribed = null;

        Request req = new Request("UNSUBSCRIBE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mBinderId);
        isdkClient.executeRequest(req, new NetworkDefs.ResponseListener() {
            @Override
            public void onResponse(Response response, String peerName) {
                if (response.isSuccess()) {
                    Log.d(logTag, "unsubscribeEvents onReponse response=" + response);
                }
                else {
                    Log.e(logTag, "unsubscribeEvents onResponse response=" + response);
                }
            }
        });
    }

    /**
     * Unsubscribes only while a subscription id is held. It then drops all listeners and the
     * stored state, so anything dispatched afterward finds null listeners and is ignored.
     */
    public void cleanup() {
        Log.w(logTag, "cleanup mReqIdSubscribed=" + mReqIdSubscribed);
        if (mReqIdSubscribed != null)
            unsubscribeEvents();
        audioConfListener = null;
        pageSharingListener = null;
        meetEventListener = null;
        connectionListener = null;
        documentShareListener = null;
        recordingListener = null;
        videoListener = null;
        mBoardState = null;
    }

    /**
     * Null data is logged and ignored. A "state" key takes precedence: when it is present, any
     * "event" list in the same data is not processed.
     */
    private void handleSubscribedData(ResponseData dataResp) {
        Log.d(logTag, "onSubscribed dataResp = " + dataResp + " this=" + this);
        if (dataResp == null) {
            Log.e(logTag, "onSubscribed dataResp IS NULL!");
            return;
        }

        String boardState;
        if (dataResp.has("state")) {
            boardState = dataResp.getString("state");
            // Stored before the comparisons so onExecute can check it when a later update arrives
            // empty.
            mBoardState = boardState;
            Log.i(logTag, "onSubscribed: mBoardState= " + boardState );
            // BOARD_STATE_READY and BOARD_STATE_UPTODATE are only recorded. MEET_STATE_UPTODATE
            // also calls onBoardStateNotReady, and once it is stored an empty update no longer
            // does.
            if ("BOARD_STATE_READY".equals(boardState)) {

            }
            else if ("BOARD_STATE_UPTODATE".equals(boardState)) {

            }
            else if ("MEET_STATE_UPTODATE".equals(boardState)) {
                if (meetEventListener != null) {
                    meetEventListener.onBoardStateNotReady();
                }
            }
        }
        else if (dataResp.has("event")) {
            // Events are dispatched one at a time in list order, each only to the listeners its
            // case names.
            Collection<ResponseData> events = dataResp.getDataList("event");
            for (ResponseData anEvent : events) {
                String name = anEvent.getString("name");
                Log.d(logTag, "onSubscribed eventName= "+name + " this=" + this);


                // Names with no case are ignored. A switch on a String throws NullPointerException
                // when the value is null, so each event needs a name.
                switch (name) {
                    case "MEET_HOST_CHANGED": {
                        if (meetEventListener != null) {
                            meetEventListener.onHostChanged();
                        }
                        break;
                    }

                    case "MEET_PRESENTER_CHANGED": {
                        if (meetEventListener != null) {
                            meetEventListener.onPresenterChanged();
                        }
                        break;
                    }

                    case "MEET_LOCK_STATUS_CHANGED": {
                        if (meetEventListener != null) {
                            meetEventListener.onLockStatusChanged();
                        }
                        break;
                    }

                    case "MEET_ENDED": {
                        if (meetEventListener != null) {
                            meetEventListener.onMeetEnded();
                        }
                        break;
                    }

                    case "MEET_EXPIRED": {
                        if (meetEventListener != null) {
                            meetEventListener.onMeetExpired();
                        }
                        break;
                    }

                    case "MEET_TELEPHONY_CONF_READY": {
                        if (meetEventListener != null) {
                            meetEventListener.onTelephonyConfReady();
                        }
                        break;
                    }

                    // The fields are read only when a listener is set, and the timestamp value is
                    // passed as the time_ms argument.
                    case "MEET_VIDEO_STATUS_UPDATE": {
                        if (documentShareListener != null) {
                            String page_id = anEvent.getString("page_id");
                            int status = anEvent.getInt("status");
                            long elapsed_ms = anEvent.getLong("timestamp");
                            documentShareListener.onVideoStatusUpdated(page_id, status, elapsed_ms);
                        }
                        break;
                    }

                    case "MEET_LASER_POINT_MOVED": {
                        if (documentShareListener != null) {
                            String page_id = anEvent.getString("page_id");
                            // laser_px and laser_py are passed unchanged as the x and y of the
                            // pointer on page_id.
                            long lx = anEvent.getLong("laser_px");
                            long ly = anEvent.getLong("laser_py");
                            documentShareListener.onLaserPointMoved(page_id, lx, ly);
                        }
                        break;
                    }

                    case "MEET_LASER_POINT_CLEARED": {
                        if (documentShareListener != null) {
                            String page_id = anEvent.getString("page_id");
                            documentShareListener.onLaserPointCleared(page_id);
                        }
                        break;
                    }

                    // Besides the audio listener, this also signals onTelephonyConfReady. The
                    // video and DS conference start events do the same, so that callback can fire
                    // for four different event names.
                    case "MEET_AUDIO_CONF_STARTED": {
                        if (audioConfListener != null) {
                            audioConfListener.onAudioConfStarted();
                        }

                        if (meetEventListener != null) {
                            meetEventListener.onTelephonyConfReady();
                        }
                        break;
                    }

                    case "MEET_AUDIO_CONF_UPDATED": {
                        if (audioConfListener != null) {
                            audioConfListener.onAudioConfUpdated();
                        }
                        break;
                    }

                    case "MEET_AUDIO_CONF_ENDED": {
                        if (audioConfListener != null) {
                            audioConfListener.onAudioConfEnded();
                        }
                        break;
                    }

                    case "MEET_AUDIO_MUTED_BY_HOST": {
                        if (audioConfListener != null) {
                            audioConfListener.onAudioMutedByHost();
                        }
                        break;
                    }

                    case "MEET_AUDIO_UNMUTED_BY_HOST": {
                        if (audioConfListener != null) {
                            audioConfListener.onAudioUnmutedByHost();
                        }
                        break;
                    }

                    case "MEET_VIDEO_CONF_STARTED": {
                        if (videoListener != null) {
                            videoListener.onVideoConfStarted();
                        }

                        if (meetEventListener != null) {
                            meetEventListener.onTelephonyConfReady();
                        }
                        break;
                    }

                    // Video conference updates and ends are recognised but produce no callback.
                    case "MEET_VIDEO_CONF_UPDATED": {
                        break;
                    }

                    case "MEET_VIDEO_CONF_ENDED": {
                        break;
                    }

                    case "MEET_DS_CONF_STARTED": {
                        if (pageSharingListener != null) {
                            pageSharingListener.onDsConfStarted();
                        }

                        if (meetEventListener != null) {
                            meetEventListener.onTelephonyConfReady();
                        }
                        break;
                    }

                    case "MEET_DS_CONF_UPDATED": {
                        if (pageSharingListener != null) {
                            pageSharingListener.onDsConfUpdated();
                        }
                        break;
                    }

                    case "MEET_DS_CONF_ENDED": {
                        if (pageSharingListener != null) {
                            pageSharingListener.onDsConfEnded();
                        }
                        break;
                    }

                    // status is read as a long and narrowed to int, unlike the getInt reads
                    // elsewhere. Only 0, 10, 20 and 25 are mapped. Example: status 10 with page_id
                    // "p2" calls onPageChanged("p2"); 20 and 25 ignore the page id; any other
                    // value calls nothing.
                    case "MEET_DS_STATUS_UPDATED": {
                        if (pageSharingListener != null) {
                            int status = (int) anEvent.getLong("status");
                            String new_page_id = anEvent.getString("page_id");
                            // status codes of the shared page
                            switch (status) {
                                case 0:
                                    pageSharingListener.onPageShared(new_page_id);
                                    break;
                                case 10:
                                    pageSharingListener.onPageChanged(new_page_id);
                                    break;
                                case 20:
                                    pageSharingListener.onPageSwitched();
                                    break;
                                case 25:
                                    pageSharingListener.onPageUnshared();
                                    break;
                            }
                        }
                        break;
                    }

                    case "MEET_PAGE_SHARING_SWITCHED": {
                        if (documentShareListener != null) {
                            documentShareListener.onPageSharingSwitched();
                        }
                        break;
                    }

                    // Both listeners are told. pageSharingListener receives onPageShared with a
                    // null page id, so implementations of onPageShared must accept null.
                    case "MEET_PAGE_SHARING_STOPPED": {
                        if (documentShareListener != null) {
                            documentShareListener.onPageSharingStopped();
                        }

                        if (pageSharingListener != null) {
                            pageSharingListener.onPageShared(null);
                        }
                        break;
                    }

                    case "MEET_ELAPSED_TIME": {
                        // Read before the null check, unlike most cases, and widened to long for
                        // the callback. An int holds at most 2,147,483,647 ms, about 24.8 days.
                        int use_time_ms = anEvent.getInt("elapsed_time");
                        if (meetEventListener != null) {
                            meetEventListener.onElapsedTimeChanged(use_time_ms);
                        }
                        break;
                    }

                    // Connection events go only to the ConnectionListener.
                    case "MEET_DISCONNECTED": {
                        if (connectionListener != null) {
                            connectionListener.onDisconnected();
                        }
                        break;
                    }

                    case "MEET_RECONNECTED": {
                        if (connectionListener != null) {
                            connectionListener.onReconnected();
                        }
                        break;
                    }

                    case "MEET_TIMEOUT": {
                        if (connectionListener != null) {
                            connectionListener.onTimeout();
                        }
                        break;
                    }

                    case "MEET_RECORDING_UPDATE": {
                        // As with elapsed time, the status is read even when no recording listener
                        // is set.
                        int status = anEvent.getInt("status");
                        if (recordingListener != null) {
                            recordingListener.onRecordingStatusChanged(status);
                        }
                        break;
                    }

                    // Annotation events are recognised and consumed with no callback.
                    case "MEET_ANNOTATION_ENABLED": {
                        break;
                    }
                    case "MEET_ANNOTATION_DISABLED": {
                        break;
                    }
                }
            }// end for
        }
    }
}
