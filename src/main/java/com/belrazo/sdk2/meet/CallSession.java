package com.belrazo.sdk2.meet;

/**
 * A running audio call.
 */
public interface CallSession {
}
