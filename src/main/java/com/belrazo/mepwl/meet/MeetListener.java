package com.belrazo.mepwl.meet;

/**
 * The app's listener for meetings, registered with the SDK client.
 */
public class MeetListener {
}
