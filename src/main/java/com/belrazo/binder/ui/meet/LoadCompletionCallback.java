package com.belrazo.binder.ui.meet;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.ResultCallback;

/**
 * Callback for the property update issued once the meet binder has loaded; whichever way it ends,
 * the interactor is cleaned up, and a failure is told to the load failure listener.
 */
class LoadCompletionCallback implements ResultCallback<Void> {
    final MeetBinderLoadListener binderListener;

    LoadCompletionCallback(MeetBinderLoadListener meetBinderLoadListener) {
        this.binderListener = meetBinderLoadListener;
    }

    @Override
    public void onCompleted(Void result) {
        MeetBinderLoadListener meetBinderLoadListener = this.binderListener;
        // The call starts only after the property write succeeds; the options were already filled
        // in by the listener.
        meetBinderLoadListener.meetManager.startMeetCall(meetBinderLoadListener.meetParams, null, false, meetBinderLoadListener.loadFailureListener, meetBinderLoadListener.startResultListener);
        BinderInteractor binderInteractor = this.binderListener.interactor;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        BinderInteractor binderInteractor = this.binderListener.interactor;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        if (this.binderListener.loadFailureListener != null) {
            this.binderListener.loadFailureListener.onError(errorCode, message);
        }
    }
}
