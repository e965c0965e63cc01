/*
 * Immutable holder of an agent's id, display name and type, such as the values AgentManager gives
 * for this phone.
 */
package com.baidu.wearable.agent;

/** A client registered with the fit service. */
public class Agent {

    private final String id;
    private final String displayName;
    private final String type;

    public Agent(String id, String displayName, String type) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }
}
