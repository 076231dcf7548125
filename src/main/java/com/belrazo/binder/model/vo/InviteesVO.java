package com.belrazo.binder.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The people to invite into a binder, by user id.
 */
public class InviteesVO {
    private List<String> userIds = new ArrayList<>();

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
