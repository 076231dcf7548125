package com.belrazo.sdk2.meet.model;

/**
 * Where a call is: ringing the peer (CONNECTING), answered (CONNECTED), or not answered or declined.
 */
public enum CallState {
    CONNECTING, CONNECTED, NO_ANSWER, DECLINED, ENDED
}
