package com.belrazo.sdk;

/**
 * Settings for the links the SDK opens; the app configures the SDK without any (null).
 */
public class LinkConfig {
}
