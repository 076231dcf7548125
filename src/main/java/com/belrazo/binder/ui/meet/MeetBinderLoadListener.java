/*
 * Reacts to a meet binder's load and starts the meet once the binder is ready. Three callbacks
 * act. A load failure and a binder error both clean up the interactor, and a load failure also
 * passes its code and message to the load failure listener. A completed load starts the meet. When
 * the options ask for audio or video, they are filled from the binder and a call flag property is
 * written first; LoadCompletionCallback then starts the call and does the cleanup.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.MeetBinder;
import com.belrazo.meetsdk.provider.MeetProvider;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MeetBinderLoadListener implements BinderInteractor.BinderInteractorListener {
    /**
     * Checked for null before cleanup in the failure paths; LoadCompletionCallback also reads it.
     */
    final BinderInteractor interactor;
    final MeetManager meetManager;
    /**
     * The caller's own options object. In the audio or video path, its name, binder id and auto
     * recording fields are overwritten in place before it is handed on.
     */
    final MeetProvider.StartOptions meetParams;
    final MeetBinder binder;
    /**
     * Checked for null before it is called, both here and in LoadCompletionCallback.
     */
    final MeetManager.MeetLoadFailureListener loadFailureListener;
    /**
     * Used only by LoadCompletionCallback, which passes it to startMeetCall.
     */
    final MeetManager.MeetStartResultListener startResultListener;

    MeetBinderLoadListener(MeetManager meetManager, BinderInteractor binderInteractor, MeetProvider.StartOptions startOptions, MeetBinder meetBinder, MeetManager.MeetLoadFailureListener meetLoadFailureListener, MeetManager.MeetStartResultListener meetStartResultListener) {
        this.meetManager = meetManager;
        this.interactor = binderInteractor;
        this.meetParams = startOptions;
        this.binder = meetBinder;
        this.loadFailureListener = meetLoadFailureListener;
        this.startResultListener = meetStartResultListener;
    }

    /**
     * This and the other empty callbacks take no action while the meet waits to start.
     */
    @Override
    public void onBinderLoadStateChanged(BinderInteractor.BinderLoadListener binderLoadListener) {
    }

    @Override
    public void onActorsAdded(List<Actor> list) {
    }

    @Override
    public void onActorsUpdated(List<Actor> list) {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onActorsDeleted(List<Actor> list) {
    }

    @Override
    public void onActorChanged(Actor actor, long timestamp) {
    }

    @Override
    public void onBinderUpdateFailed(int errorCode, String message) {
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {
        Log.e("LiveMeetManager", "startScheduledMeet(), meet binder load failed, error code is " + errorCode + ", error message is " + message);
        // Cleanup runs before the listener call, so it has already happened even if the listener
        // throws.
        BinderInteractor binderInteractor = this.interactor;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        MeetManager.MeetLoadFailureListener meetLoadFailureListener = this.loadFailureListener;
        if (meetLoadFailureListener != null) {
            meetLoadFailureListener.onError(errorCode, message);
        }
    }

    @Override
    public void onBinderSynced() {
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderClosed() {
    }

    @Override
    public void onBinderReset() {
    }

    @Override
    public void onBinderError(int errorCode, String message) {
        // Unlike a load failure, a binder error only cleans up; no listener hears of it.
        BinderInteractor binderInteractor = this.interactor;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
    }

    // Binder is ready: the meet is started as a call when the options ask for one, otherwise with fresh options
    @Override
    public void onBinderLoaded(boolean loaded) {
        Log.i("LiveMeetManager", "startScheduledMeet(), auto record enabled? " + this.interactor.isAutoRecordEnabled());
        MeetProvider.StartOptions options = this.meetParams;
        // A null options object, or one with neither flag set, takes the fresh-options path;
        // startAudio false with startVideo true still goes the call way.
        if (options != null && (options.startAudio || options.startVideo)) {
            Log.i("LiveMeetManager", "startScheduledMeet: start audio call");
            MeetProvider.StartOptions callOptions = this.meetParams;
            callOptions.name = this.binder.getName();
            callOptions.binderId = this.binder.getBinderId();
            callOptions.autoRecording = this.interactor.isAutoRecordEnabled();
            // The call starts only once this property update answers, so this path returns without
            // cleanup; LoadCompletionCallback does the cleanup whether the update succeeds or
            // fails.
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("API_MXCallFlag", Boolean.TRUE.toString());
            this.interactor.updateProperties(hashMap, new LoadCompletionCallback(this));
            return;
        }
        // Nothing from the caller's options carries over; only name, binder id and auto recording
        // are set on a new object.
        MeetProvider.StartOptions newOptions = new MeetProvider.StartOptions();
        newOptions.name = this.binder.getName();
        newOptions.binderId = this.binder.getBinderId();
        newOptions.autoRecording = this.interactor.isAutoRecordEnabled();
        this.meetManager.startMeet(newOptions, null, this.loadFailureListener, null);
        // Nothing else waits on the binder in this path, so cleanup follows straight after
        // startMeet.
        this.interactor.cleanup();
    }
}
