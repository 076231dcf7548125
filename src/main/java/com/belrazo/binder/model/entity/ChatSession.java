package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A todo of a binder: an item listed under "todos", with its note, assignee (a member's user id), due date,
 * reminder, flag, completion and attached files; its comments are its items listed under "feeds".
 */
public class ChatSession extends BinderTodo {

    /** The binder the todo is in. */
    public String getBoardId() {
        return getBinderId();
    }

    public boolean isFlagged() {
        return getBooleanProperty("is_flagged");
    }

    public String getNote() {
        return getStringProperty("note");
    }

    /** The member the todo is assigned to; null when it is not assigned. */
    public Actor getAssignee() {
        // Null only when "assignee" is null; an empty id still gives a member.
        return member("assignee");
    }

    public long getDueDate() {
        return getLongProperty("due_date");
    }

    public long getReminder() {
        return getLongProperty("reminder");
    }

    public long getCreatedTime() {
        return getLongProperty("created_time");
    }

    public Actor getCreator() {
        return member("creator");
    }

    /** The files attached: the todo's "attachments", ids of files of the binder. */
    public List<BinderFile> getAttachments() {
        List<BinderFile> files = new ArrayList<>();
        List<String> ids = getStringList("attachments");
        // A missing list gives no files; a repeated id gives the same file twice.
        for (int i = 0; ids != null && i < ids.size(); i++) {
            String id = ids.get(i);
            BinderFile file = new BinderFile();
            file.setBinderId(getBinderId());
            file.setId(id);
            files.add(file);
        }
        return files;
    }
}
