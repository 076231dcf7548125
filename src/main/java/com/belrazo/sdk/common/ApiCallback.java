package com.belrazo.sdk.common;

/**
 * The result of an asynchronous call, delivered on the main thread.
 */
public interface ApiCallback<T> {

    /**
     * For ApiCallback<Void>, result is always null.
     */
    void onCompleted(T result);

    void onError(int errorCode, String errorMessage);
}
