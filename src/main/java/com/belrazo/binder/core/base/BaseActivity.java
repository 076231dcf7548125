package com.belrazo.binder.core.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity base that tints the status bar with the colour a subclass asks for.
 */
public class BaseActivity extends AppCompatActivity {

    /** 0 keeps the theme's colour. */
    protected int getTargetStatusBarColor() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = getTargetStatusBarColor();
        // A colour of 0, fully transparent, cannot be asked for, since 0 means keep the theme's
        // colour.
        if (color != 0) {
            getWindow().setStatusBarColor(color);
        }
    }
}
