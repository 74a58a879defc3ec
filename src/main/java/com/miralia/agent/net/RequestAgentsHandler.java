package com.miralia.agent.net;

import com.miralia.agent.Agent;
import com.miralia.agent.Location;
import com.miralia.agent.OwnerID;

import java.io.IOException;
import java.util.Vector;

/**
 * Implemented by the party that handles requests for agents.
 */
public interface RequestAgentsHandler {

Vector handleRequestAgents( Location source, OwnerID ownerID ) throws IOException;


void putBackAgent( Location destination, Agent agent ) throws IOException;

}
