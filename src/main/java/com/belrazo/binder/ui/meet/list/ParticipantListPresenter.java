/*
 * Fills the attached participant list view with session info from the shared MeetManager
 * singleton, and drops the view reference on detach. The cleanup and completion callbacks do
 * nothing.
 */
package com.belrazo.binder.ui.meet.list;

import com.belrazo.binder.ui.meet.MeetManager;

public class ParticipantListPresenter implements Presenter {

    private ParticipantListView view;

    @Override
    public void attach(ParticipantListView view) {
        this.view = view;

        MeetManager meetMgr = MeetManager.getInstance();
        this.view.setListItems(meetMgr.getSessionInfoList());
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onComplete(Void result) {

    }
}
