/*
 * Passes the system's permission results to a helper created with this fragment, so subclasses ask
 * for permissions through mPermissionHelper.
 */
package com.belrazo.binder.framework.mvp;

import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

/**
 * A fragment that asks for runtime permissions through its helper.
 */
public class PermissionFragment extends BaseFragment {
    protected final PermissionHelper mPermissionHelper = PermissionHelper.create(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this call the helper would never see a result.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
