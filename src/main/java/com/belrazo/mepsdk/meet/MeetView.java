/*
 * Callbacks a meet presenter uses to update the screen: members, the owner, resources with
 * joinability, progress, errors, opened URLs and update results.
 */
package com.belrazo.mepsdk.meet;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.ui.flow.BinderFlowView;

import java.util.List;

public interface MeetView extends BinderFlowView {
    void setMembers(List<Actor> members);

    void openUrl(String url);

    void showOpenMemberError();

    void showUpdateProgress();

    void showMember(Actor owner);

    void showMeetMembers(List<FeedResource> members, boolean joined);

    void resetView();

    void showError(int code, String msg);

    void onMeetUpdated();
}
