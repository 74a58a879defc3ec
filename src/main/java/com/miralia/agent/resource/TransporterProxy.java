/*
 * View that forwards send to its Transporter. The constructor accepts only a Transporter, which
 * the cast in send relies on.
 */
package com.miralia.agent.resource;

import com.miralia.agent.Agent;
import com.miralia.agent.Location;

import java.io.IOException;

public class TransporterProxy extends ResourceProxy implements TransporterView {

public void send(Agent agent, Location dest) throws IOException {
	((Transporter)myResource).send(agent,dest);	
}

public TransporterProxy(Transporter t) {
	super(t);
}
}
