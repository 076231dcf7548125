package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The signing screen's host: it holds SignFragment as MXStackActivity holds its fragment.
 */
public class MXSignActivity extends MXStackActivity {
}
