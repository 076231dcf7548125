package com.belrazo.binder.common.event;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * An action to run in a binder screen: the binder screen switches to the binder and runs it.
 */
public class BinderActionEvent {

    public enum BinderActionType {
        CREATE_WHITEBOARD
    }

    /**
     * Folder and title are optional and stay null until set.
     */
    private final BinderActionType actionType;
    private final UserBinder binder;
    private BinderEntity folder;
    private String title;

    /** sourceBinderId: the binder the action was asked in; the action runs in binder. */
    public BinderActionEvent(BinderActionType actionType, String sourceBinderId, UserBinder binder) {
        this.actionType = actionType;
        this.binder = binder;
    }

    public BinderActionType getActionType() {
        return actionType;
    }

    /** The binders handed to actions are the user's entries (Binder3). */
    public Binder3 getBinder() {
        // A binder that is not a Binder3 throws ClassCastException here.
        return (Binder3) binder;
    }

    public BinderEntity getFolder() {
        return folder;
    }

    public void setEntity(BinderEntity folder) {
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
