package com.belrazo.binder.core.agents;

import com.belrazo.util.Log;

/**
 * Usage events of the desktop agents, written to the app's log.
 */
public final class AgentTracker {

    private AgentTracker() {
    }

    public static void track(int event) {
        // Only writes the event code to the log under "usage"; nothing else is done with it.
        Log.i("usage", "agent event {}", event);
    }
}
