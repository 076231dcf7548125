package com.belrazo.binder.service.sender;

import android.app.Activity;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.files.FilesPresenter;

import java.util.List;

/**
 * Hands a file (or a stored resource) to the screen that opens it, as a bus event of the given type.
 */
public final class FileSender {
    /**
     * One instance holds one file for every caller, so a later setFile replaces the file an
     * earlier caller set.
     */
    private static final FileSender instance = new FileSender();
    private BaseEntity file;

    private FileSender() {
    }

    public static FileSender getInstance() {
        return instance;
    }

    public void setListener(com.belrazo.binder.ui.files.FileSendListener listener) {
    }

    /** Opens the file for the user, who saves it from there. */
    public void send() {
        // Opens the file with no items and no opened id, as event type 3.
        send(true, false, null, 3);
    }

    public void setFile(BaseEntity file) {
        this.file = file;
    }

    /** Forgets the file and who sends it (the meet's snapshot sends one at a time). */
    public void reset() {
        file = null;
    }

    /** The screen sending (its presenter and activity): the file opens from the current screen, so neither is kept. */
    public void setPresenter(FilesPresenter presenter) {
    }

    public void setActivity(Activity activity) {
    }

    /** Sends the first of the files. */
    public void setFiles(List<BinderFile> files) {
        // A null or empty list clears the file rather than keeping the previous one.
        file = files == null || files.isEmpty() ? null : files.get(0);
    }

    /** openedId: the page or item to open the file at. */
    public void send(boolean open, boolean hasItems, String openedId, int type) {
        // The event carries whatever file is held, null included, so setFile or setFiles comes
        // first.
        BinderEvent event = new BinderEvent(file, type);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putBoolean("open", open);
        extras.putBoolean("has_items", hasItems);
        extras.putString("opened_id", openedId);
        event.setExtras(extras);
        BinderEventBus.getInstance().post(event);
    }
}
