package com.belrazo.binder.ui.pageview.annotation.bubble;

/**
 * Edits a text bubble tag.
 */
public class TextBubbleFragment extends BubbleTagFragment {
}
