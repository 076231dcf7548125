package com.belrazo.binder.ui.meet;

/**
 * What the panels of the meet screen ask of the screen that holds them.
 */
public interface LiveMeetFragmentContainer {

    /**
     * Implemented by the screen. Panels reach it through AbsSharingFragment's containerListener.
     */
    interface Listener {
        boolean isControlsVisible();

        void toggleControls();

        void switchToPanel(int index);

        void switchToFloating();

        void refreshSharingPanel();

        void setSharingButtonState(boolean isSharingScreenOrDocument);
    }
}
