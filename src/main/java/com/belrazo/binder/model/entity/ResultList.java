/*
 * Wraps the list it is given as is, and getItems hands back that same list.
 */
package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * The entities a request made.
 */
public class ResultList {
    private final List<BaseEntity> items;

    public ResultList(List<BaseEntity> items) {
        this.items = items;
    }

    public List<BaseEntity> getItems() {
        return items;
    }
}
