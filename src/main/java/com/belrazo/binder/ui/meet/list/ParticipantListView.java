/*
 * Screen contract through which a presenter pushes session info entries for display.
 */
package com.belrazo.binder.ui.meet.list;

import com.belrazo.binder.common.mvp.BaseView;
import com.belrazo.meetsdk.MeetSdk;

import java.util.List;

public interface ParticipantListView extends BaseView {
    void setListItems(List<MeetSdk.SessionInfo> sessionInfo);
}
