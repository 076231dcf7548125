package com.belrazo.sdk.common.model;

/**
 * A user as the SDK hands it to a host app.
 */
public interface User {
}
