package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder2;

import org.parceler.Parcel;

/**
 * A binder handed to a screen (argument "BinderObjectVO") by its id.
 */
@Parcel
public class BinderObjectVO {
    String binderId;

    public void setBinder(Binder2 binder) {
        binderId = binder.getBinderId();
    }

    public Binder2 getBinder() {
        Binder2 binder = new Binder2();
        // The binder id goes back as the object id, not as the binder id.
        binder.setObjectId(binderId);
        return binder;
    }
}
