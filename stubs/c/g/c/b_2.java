/*
 * Stand-in for an obfuscated log-level type of the SDK, passed to MepSdk.setLogLevel.
 */
package c.g.c;

public enum b_2 {
    /** Also logs the client's traffic (request names and ids). */
    DEBUG,
    INFO
}
