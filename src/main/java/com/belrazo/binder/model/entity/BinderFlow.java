package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A workflow item of a binder (listed under "flows"): the conversation around an object of the binder (its
 * "object_type" and "flow_object" id: a todo, a transaction, or the meet a meet's binder is), with the flow's own todo state when its todo is on.
 * Its messages are the items listed under "feeds" of its base object.
 */
public class BinderFlow extends ImageEntity {

    public String getBoardId() {
        return getBinderId();
    }

    public String getDescription() {
        return getStringProperty("description");
    }

    public boolean isFlagged() {
        return getBooleanProperty("is_flagged");
    }

    public boolean isBookmarked() {
        return getBooleanProperty("is_bookmarked");
    }

    public boolean hasTodo() {
        return getBooleanProperty("has_todo");
    }

    public boolean isCompleted() {
        return getBooleanProperty("is_completed");
    }

    public Actor getAssignee() {
        return member("assignee");
    }

    public Actor getCreator() {
        return member("creator");
    }

    public long getCreatedTime() {
        return getLongProperty("created_time");
    }

    public long getDueDate() {
        return getLongProperty("due_date");
    }

    public long getRemindTime() {
        return getLongProperty("remind_time");
    }

    /** The binder's feed that announced the flow; null when there is none. */
    public Feed getFeed() {
        String id = getStringProperty("feed");
        // Only null means no feed; an empty id still yields a Feed.
        return id == null ? null : Feed.create(id, getBinderId());
    }

    /** The object the flow is about, or null. */
    public BaseEntity getFlowObject() {
        String id = getStringProperty("flow_object"), type = getStringProperty("object_type");
        // Without an id there is no object, whatever the type says.
        if (id == null) {
            return null;
        }
        BaseEntity object = "transaction".equals(type) ? new BinderTransaction()
                : "todo".equals(type) ? new ChatSession() : "meet".equals(type) ? new Binder3() : new BinderEntity();
        object.setBinderId(getBinderId());
        object.setId(id);
        return object;
    }

    /** The members of the flow's binder. */
    public List<Actor> getMembers() {
        BinderObject binder = new BinderObject();
        // Members are read through the binder's own object of the same id.
        binder.setBinderId(getBinderId());
        return binder.getMembers();
    }

    /** The flow is about a meet going on now, which its members may join. */
    public boolean isJoinable() {
        BaseEntity object = getFlowObject();
        // Of the types built above only the meet's Binder3 is a UserBinder, so only meet flows can
        // be joinable.
        return object instanceof UserBinder && ((UserBinder) object).isJoinable();
    }

    /** What the flow's messages are about: its object, or the flow itself when it has none. */
    @SuppressWarnings("unchecked")
    public <T extends BaseEntity> T getBaseObject() {
        BaseEntity object = getFlowObject();
        // Unchecked: the caller's T must fit the object actually built, or the flow itself when
        // there is none, else the caller gets a ClassCastException.
        return (T) (object != null ? object : this);
    }

    /** What the flow is about: its object. */
    public BaseEntity getTarget() {
        return getFlowObject();
    }

    /** The flow's todo: a comment pinned to a page. */
    public PositionComment getTodo() {
        return item("todo", new PositionComment());
    }

    /** The file or page the flow is attached to. */
    public BaseEntity getAttachedItem() {
        return item("attached_item", new BinderFile());
    }

    /**
     * The caller builds the entity up front; it is dropped when the key holds no id.
     */
    private <T extends BaseEntity> T item(String key, T entity) {
        String id = getStringProperty(key);
        if (id == null || id.isEmpty()) {
            return null;
        }
        // Keyed by the flow's store object, while the flow object and members use the binder id.
        entity.setBinderId(storeObjectId());
        entity.setId(id);
        return entity;
    }
}
