package com.belrazo.binder.model.entity;

/**
 * A team the signed-in user belongs to: an item of the user's own object.
 */
public class Team extends BaseEntity {

    public String getTeamId() {
        // The team id is the item id in the user's object.
        return getId();
    }
}
