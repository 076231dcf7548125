package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.meet.roster.VideoWindowMode;
import com.belrazo.binder.ui.meet.roster.view.VideoLayout;

/**
 * The video panel: holds the meet's video area (MeetManager's VideoLayout); a tap on it shows or hides the
 * controls of the meet screen that holds the panel.
 */
public class VideoFragment extends Fragment {
    private FrameLayout container;

    public interface Listener {
        void onToggleControls();

        void onVideoMuteChanged();

        void onVideoStatusChanged();

        void onVideoJoined();

        void onVideoLeft();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(getActivity());
        container.setOnClickListener(v -> {
            // Only a parent fragment that implements Listener hears the tap. Otherwise the tap is
            // dropped.
            if (getParentFragment() instanceof Listener) {
                ((Listener) getParentFragment()).onToggleControls();
            }
        });
        refreshVideo();
        return container;
    }

    @Override
    public void onDestroyView() {
        VideoLayout video = MeetManager.getInstance().getVideoRosterLayout();
        // The shared video area is released only if this panel still holds it, because another
        // panel may have taken it since.
        if (video != null && video.getParent() == container) {
            video.setOwnerView(null);
        }
        super.onDestroyView();
    }

    /** Puts the video area in the panel (once the meet's video joined). */
    public void refreshVideo() {
        VideoLayout video = MeetManager.getInstance().getVideoRosterLayout();
        // Does nothing until the video has joined or the view exists. The parent check stops
        // repeated refreshes from re-parenting the area.
        if (video != null && container != null && video.getParent() != container) {
            video.setOwnerView(container);
            // Normal mode: the full video area, not the thumbnails used beside shared content.
            video.setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    public void setRestored(boolean restored) {
        refreshVideo();
    }
}
