package com.belrazo.binder.base.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the signed-in screens (binders and what they open).
 */
public class BinderActivity extends AppCompatActivity {
}
