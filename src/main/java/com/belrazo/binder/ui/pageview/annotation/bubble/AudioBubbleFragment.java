package com.belrazo.binder.ui.pageview.annotation.bubble;

/**
 * Edits an audio bubble tag: there is no recorder here, so its text.
 */
public class AudioBubbleFragment extends BubbleTagFragment {
}
