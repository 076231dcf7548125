package com.belrazo.binder.core.base;

/**
 * The fragment base under its older name.
 */
public class BaseFragment extends com.belrazo.binder.base.fragment.BaseFragment {
}
