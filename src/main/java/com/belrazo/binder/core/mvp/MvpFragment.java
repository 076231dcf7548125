package com.belrazo.binder.core.mvp;

import com.belrazo.binder.base.fragment.BaseFragment;

/** The fragment base under its mvp name. */
public class MvpFragment extends BaseFragment {
}
