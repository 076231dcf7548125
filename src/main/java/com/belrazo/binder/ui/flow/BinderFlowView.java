/*
 * Calls a flow presenter makes on its screen: whole-flow and list refreshes, feed additions,
 * updates and deletions, member and chat-user lists, file-import progress, upload errors, and the
 * flow or binder going away.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.core.base.BaseView;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

/**
 * What a flow presenter tells its screen.
 */
public interface BinderFlowView extends BaseView {

    /** The flow has loaded (or changed). */
    void setFlow(BinderFlow flow);

    /**
     * Hands over the full feed list, where the onFeeds calls below carry only the feeds that
     * changed.
     */
    void setListData(List<Feed> feeds);

    void onFeedsAdded(List<Feed> feeds);

    void onFeedsUpdated(List<Feed> feeds);

    void onFeedsDeleted(List<Feed> feeds);

    void refreshList();

    void refreshHeader();

    void refreshAttachments();

    void setFlagged(boolean flagged);

    void onPropertiesLoaded();

    void setMembers(List<Actor> members);

    void setChatUsers(List<ChatUser> users);

    void onFileCreated(BinderFile file);

    void showImportingDialog();

    void hideImportingDialog();

    void onUploadError(int errorCode, String message);

    void onFlowDeleted();

    void onBinderDeleted();

    void onClose();
}
