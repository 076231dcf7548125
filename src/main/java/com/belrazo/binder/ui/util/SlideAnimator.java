package com.belrazo.binder.ui.util;

import android.view.View;

/**
 * Slides a bar in or out along its height.
 */
public final class SlideAnimator {

    private SlideAnimator() {
    }

    /** Moves the view to the vertical offset, then gives it the visibility (a view shown is visible from the start). */
    public static void slide(final View view, int translation, final int endVisibility) {
        // Made visible before the animation so the slide in can be seen; a hide takes effect only
        // when the slide ends.
        if (endVisibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(translation).withEndAction(() -> view.setVisibility(endVisibility));
    }
}
