/*
 * Hosts a single fragment whose class name, arguments and tag arrive as intent extras built by
 * createIntent. onCreate creates the fragment by reflection on first launch, or finds the restored
 * one after recreation, then installs the action bar for it. The back key goes to a BaseFragment
 * first and falls back to the default behaviour.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.base.activity.BinderActivity;
import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * A screen that holds one fragment, named by class in its intent with the fragment's arguments. The back key is
 * the fragment's first (a BaseFragment's onBackPressed). A fragment with a bar of its own has it in the action bar.
 */
public class MXStackActivity extends BinderActivity {
    private static final String EXTRA_FRAGMENT = "fragment";
    private static final String EXTRA_ARGS = "args";
    private static final String EXTRA_TAG = "tag";

    public static Intent createIntent(Context context, Class<?> host, String fragment, Bundle args, String tag) {
        // A null args bundle becomes an empty Bundle, so the hosted fragment always receives a
        // non-null arguments bundle.
        return new Intent(context, host).putExtra(EXTRA_FRAGMENT, fragment)
                .putExtra(EXTRA_ARGS, args == null ? new Bundle() : args).putExtra(EXTRA_TAG, tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment into
        // android.R.id.content; looking it up here prevents a second copy being added.
        Fragment fragment = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            try {
                // The class must have a no-argument constructor; a missing class or constructor is
                // rethrown with the requested name.
                fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT))
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No screen " + getIntent().getStringExtra(EXTRA_FRAGMENT), e);
            }
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, getIntent().getStringExtra(EXTRA_TAG)).commit();
        }
        // This runs for both a new and a restored fragment, so the bar is installed again after
        // every recreation.
        ActionBarView.install(this, fragment);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A BaseFragment that returns true has handled the key; a null fragment or any other
        // fragment type gets the default back behaviour.
        if (!(fragment instanceof BaseFragment && ((BaseFragment<?>) fragment).onBackPressed())) {
            super.onBackPressed();
        }
    }
}
