package com.belrazo.sdk.meet.model;

/**
 * A meet as the SDK hands it to a host app.
 */
public interface Meet {
}
