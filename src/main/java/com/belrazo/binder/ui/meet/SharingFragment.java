package com.belrazo.binder.ui.meet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.common.framework.R;

/**
 * The sharing panel's bar over what is shared: who presents the screen, or the shared file's name; a tap shows or
 * hides the meet's controls. The meet's shared pages are not annotated: the annotation calls change nothing and the
 * annotation controller is never busy.
 */
public class SharingFragment extends AbsSharingFragment {
    private TextView title;
    private int thumbsMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = new TextView(getActivity());
        title.setTextColor(Color.WHITE);
        // 0x55000000 is black at alpha 0x55 (85 of 255, about a third), so the shared page shows
        // through the bar.
        title.setBackgroundColor(0x55000000);
        title.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSharingSingleTap();
            }
        });
        // Refreshed before returning, so the first frame already shows the right title.
        refresh();
        return title;
    }

    public void refresh() {
        SessionRoster presenter = MeetManager.getInstance().getPresenter();
        BinderFile file = MeetManager.getInstance().getSharedFile();
        if (title != null) {
            // Empty until a presenter exists and sharing has started. After that it shows the
            // shared file's name, or "<presenter> is sharing the screen" when no file is shared.
            title.setText(presenter == null || !MeetManager.getInstance().isSharingStarted() ? ""
                    : file != null ? file.getName() : getString(R.string.x_is_sharing_the_screen, presenter.getName()));
        }
    }

    /**
     * The bottom padding keeps the text clear of the thumbnail strip. It is 0 until
     * setThumbsMargin is called. It is skipped before the view exists.
     */
    public void refreshLayout() {
        if (title != null) {
            title.setPadding(0, 0, 0, thumbsMargin);
            title.requestLayout();
        }
    }

    public void setThumbsMargin(int margin) {
        thumbsMargin = margin;
        refreshLayout();
    }

    public void setRestored(boolean restored) {
        refresh();
    }

    /** Where the shared page is on the screen: [x, y]. */
    public void getPageLocation(int[] location) {
        // Before onCreateView the array is left unchanged, so callers should not rely on it being
        // filled.
        if (title != null) {
            title.getLocationOnScreen(location);
        }
    }

    /**
     * The fragment is its own annotation controller. The annotation calls below do nothing, and
     * isBusy is always false.
     */
    public SharingFragment getAnnotationController() {
        return this;
    }

    public boolean isBusy() {
        return false;
    }

    public void addImageAnnotation(String path) {
    }

    public void onSignatureAdded() {
    }

    public void updateBubbleTag(BubbleTagData data) {
    }

    public void deleteSelected() {
    }

    public void finishSelection() {
    }

    public void bringToFront() {
    }

    public void editSelected() {
    }

    public void setUndoEnabled(boolean enabled) {
    }

    public void setRedoEnabled(boolean enabled) {
    }
}
