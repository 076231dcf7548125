package com.belrazo.binder.auth;

import com.belrazo.sdk.common.ApiCallback;

/**
 * The binder layer's name for {@link ApiCallback}.
 */
public interface ResultCallback<T> extends ApiCallback<T> {
}
