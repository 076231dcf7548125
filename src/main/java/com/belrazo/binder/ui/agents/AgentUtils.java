/*
 * Maps an agent's numeric status to active (100) or pending (0, 10, 20, 30). A null agent, or any
 * other status, counts as neither.
 */
package com.belrazo.binder.ui.agents;

import com.belrazo.binder.model.entity.Agent;

public class AgentUtils {

    public static boolean isStatusActive(Agent agent) {
        if (agent == null) {
            return false;
        } else {
            int status = agent.getStatus();
            return 100 == status;
        }
    }

    public static boolean isStatusPending(Agent agent) {
        if (agent == null) {
            return false;
        } else {
            int status = agent.getStatus();
            return 20 == status || 30 == status || 10 == status || 0 == status;
        }
    }

}
