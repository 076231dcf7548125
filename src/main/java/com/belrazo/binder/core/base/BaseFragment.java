package com.belrazo.binder.core.base;

import com.belrazo.binder.ui.util.permission.PermissionHelper;

/**
 * The fragment base under its older name, with the screen's presenter P and its permission requests.
 */
public class BaseFragment<P> extends com.belrazo.binder.base.fragment.BaseFragment {
    protected P presenter;
    /**
     * Created along with the fragment, so it exists before any permission request is made.
     */
    protected final PermissionHelper mPermissionHelper = PermissionHelper.create(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands every permission result to the helper that made the requests.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The back key, before the screen closes: true when the fragment used it. */
    public boolean onBackPressed() {
        return false;
    }
}
