package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.base.activity.BinderActivity;

/**
 * Hosts one fragment, named by class in the intent (EXTRA_FRAGMENT), with the intent's extras as its arguments.
 */
public class MXStackActivity extends BinderActivity {
    public static final String EXTRA_FRAGMENT = "fragment_class";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT)).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
