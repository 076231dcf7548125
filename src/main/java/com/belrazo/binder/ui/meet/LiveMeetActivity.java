package com.belrazo.binder.ui.meet;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The meet's host: the live meet screen (LiveMeetFragment) and the pages it opens (details, participants), each
 * with its own bar rather than the window's.
 */
public class LiveMeetActivity extends MXStackActivity {
}
