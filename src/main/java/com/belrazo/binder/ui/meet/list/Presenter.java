/*
 * The participant list's lifecycle against a ParticipantListView, plus a completion call that
 * carries no value.
 */
package com.belrazo.binder.ui.meet.list;

/**
 * The participant list's presenter.
 */
public interface Presenter {

    void attach(ParticipantListView view);

    void detach();

    void cleanup();

    void onComplete(Void result);
}
