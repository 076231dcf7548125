package com.belrazo.binder.data.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.ResourceList;

import java.util.List;

/**
 * One todo on the server: its details, comments and attachments, and the changes to them.
 */
public interface TodoInteractor {

    /**
     * Reports arrive only between subscribe and cleanup.
     */
    interface OnTodoChangeListener {
        void onDeleted();

        void onAttachmentsCreated(List<ResourceList> attachments);

        void onAttachmentsUpdated(List<ResourceList> attachments);

        void onAttachmentsDeleted(List<ResourceList> attachments);

        /** The todo, or one of its comments, changed. */
        void onTodoSaved();
    }

    void init(ChatSession todo, OnTodoChangeListener listener);

    /** Follows the todo's changes until cleanup. */
    void subscribe(Object options);

    void cleanup();

    void retrieveComments(ResultCallback<List<Feed>> callback);

    /** Attaches files of the binder. */
    void createAttachments(List<BaseEntity> files, ResultCallback<Void> callback);

    void deleteComment(Post comment, ResultCallback<Void> callback);

    /** A comment: its text and mentions, or a reminder (the id it is about and its time). */
    void createComment(String text, List<String> mentions, String id, long time, ResultCallback<Post> callback);

    void updateComment(Post comment, String text, List<String> mentions, ResultCallback<Void> callback);

    void updateName(String name, ResultCallback<Void> callback);

    /**
     * Null clears the note.
     */
    void updateNote(String note, ResultCallback<Void> callback);

    void setFlagged(boolean flagged, ResultCallback<Void> callback);

    void setReminder(long time, ResultCallback<Void> callback);

    void setCompleted(boolean completed, ResultCallback<Void> callback);

    void setDueDate(long time, ResultCallback<Void> callback);

    /**
     * A subscribed listener hears onDeleted when the removal shows up.
     */
    void deleteTodo(ResultCallback<Void> callback);

    void copyTo(Binder3 target, ResultCallback<Void> callback);

    void deleteAttachment(ResourceList attachment, ResultCallback<Void> callback);

    /**
     * Null removes the assignee.
     */
    void assignTo(BaseUser user, ResultCallback<Void> callback);
}
