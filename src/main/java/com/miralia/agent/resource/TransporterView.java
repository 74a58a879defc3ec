/*
 * Resource view that adds sending an agent to a destination Location.
 */
package com.miralia.agent.resource;

import com.miralia.agent.Agent;
import com.miralia.agent.Location;

import java.io.IOException;

public interface TransporterView extends ResourceView {
public void send(Agent agent, Location dest) throws IOException;
}
