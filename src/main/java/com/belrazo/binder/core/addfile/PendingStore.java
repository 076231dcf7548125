package com.belrazo.binder.core.addfile;

import android.os.Bundle;
import android.view.View;

/**
 * The actions of the add menus (add a file, a photo, a todo...).
 */
public final class PendingStore {

    private PendingStore() {
    }

    /** Takes an add-menu action: its code, the view tapped and the menu's arguments ("REQUEST_FROM"...). */
    public interface Listener {
        void onAction(View.OnClickListener clickListener, int actionCode, View view, Bundle args);
    }
}
