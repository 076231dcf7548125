/*
 * Entity whose getters read the binder id, name, order number and two sequence counters from
 * stored properties through BaseEntity.
 */
package com.belrazo.binder.model.entity;

public class Binder extends BaseEntity {

    /**
     * A plain field, not a stored property, so it stays null until setOwner is called.
     */
    private Binder3 owner;


    public void setOwner(Binder3 owner) {
        this.owner = owner;
    }

    public Binder3 getOwner() {
        return this.owner;
    }

    public String getBinderId() {
        return getStringProperty("binder");
    }

    public String getName() {
        return super.getStringProperty("name");
    }

    public String getOrderNum() {
        return super.getStringProperty("order_num");
    }

    public long getPictureSequence() {
        return super.getLongProperty("picture_sequence");
    }


    public long getSequence() {
        return super.getLongProperty("sequence");
    }

}
