package com.belrazo.binder.model.entity;

/**
 * A workflow item of a binder.
 */
public class BinderFlow extends ImageEntity {

    /** What the flow is about (a binder, for a meet's flow). */
    public BaseEntity getTarget() {
        return item("target", new BinderObject());
    }

    /** The flow's todo: a comment pinned to a page. */
    public PositionComment getTodo() {
        return item("todo", new PositionComment());
    }

    /** The file or page the flow is attached to. */
    public BaseEntity getAttachedItem() {
        return item("attached_item", new BinderFile());
    }

    private <T extends BaseEntity> T item(String key, T entity) {
        String id = getStringProperty(key);
        if (id == null || id.isEmpty()) {
            return null;
        }
        entity.setBinderId(storeObjectId());
        entity.setId(id);
        return entity;
    }
}
