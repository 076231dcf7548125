/*
 * Base of the meet's sharing panel. It holds three callbacks for its subclasses to call, each set
 * from outside through its own setter. Listener carries what the panel reports to the meet screen.
 * PanelListener carries what the panel asks or tells about the page being annotated. The third
 * listener's type belongs to LiveMeetFragmentContainer.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.AnnotationType;

/**
 * The meet's sharing panel and what it tells the meet screen.
 */
public abstract class AbsSharingFragment extends Fragment {
    /**
     * Each of the three fields stays null until its setter is called, and nothing here gives a
     * default, so code calling them must allow for null.
     */
    protected Listener listener;
    protected PanelListener panelListener;
    protected LiveMeetFragmentContainer.Listener containerListener;

    public interface Listener {
        void onSharingSingleTap();

        void onSignatureRequested();

        void openImagePicker();

        void showSelectContextMenu(RectF rect, AnnotationType type, boolean isMultiSelect);

        void hideContextMenu();

        void showBubbleTag(Object tagData);

        void editBubbleTag(Object tagData);

        void showBubblePlayIndicator(boolean show, RectF rect);

        void setUndoRedoEnabled(boolean undo, boolean redo);

        void onWhiteboardRequested();

        void onContentError(int errorCode, String message);

        void onFileShareFinished();

        void onSharingStopped();

        void onPanelReady();

        void onSizeUpdate(int width, int height);

        void onDetailError(int errorCode, String message);
    }

    public interface PanelListener {
        BinderPage getCurrentPage();

        void onSnapClick();

        void onAnnotationFinished();

        void onAnnotationStarted();

        void onAnnotationEditing();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public void setContainerListener(LiveMeetFragmentContainer.Listener listener) {
        containerListener = listener;
    }
}
