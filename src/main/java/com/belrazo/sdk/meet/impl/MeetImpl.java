package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A meet (a binder) as the SDK hands it to a host app.
 */
public class MeetImpl {
    private final UserBinder meet;

    public MeetImpl(UserBinder meet) {
        // Keeps the given binder itself, not a copy.
        this.meet = meet;
    }
}
