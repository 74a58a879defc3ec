package com.miralia.agent.resource;

import com.miralia.agent.Agent;
import com.miralia.agent.Location;
import com.miralia.agent.Room;
import com.miralia.agent.UniverseConstants;
import com.miralia.agent.schedule.AgentScheduleManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * This class implements a simple method reference transport service
 */

public class Transporter extends Resource {
	private boolean autoRevive = true;

	/**
	 * This proxy exposes send, which the base ResourceProxy does not.
	 */
	private TransporterView myView = new TransporterProxy(this);

	public ResourceView getView() {
		return myView;
	}

	/**
	 * Returns a string representation of this Transporter
	 *@return    The name and Room string of this Transporter
	 */
	public String toString() {
		// Throws NullPointerException if the transporter has no room.
		return ("Resource '" + this.getName() + "' in " + this.getRoom().getName());
	}

	/**
	 * Accepts an Agent, after it will have been transmitted through the
	 * network, and adds it to the Room
	 *@param	agent	The Agent sent
	 */
	public void accept(Agent agent) {
		// if autorevive is on, perform the agent's after-deserialization initialization here, and
		// schedule the agent once it is in the room
		if (autoRevive) {
			try {
				agent.initializeAfterSerialization(getRoom().getView());
			} catch (Throwable e) {
				e.printStackTrace();
				System.err.println("... Not starting agent " + agent);
				return;
			}
		}
		// The agent joins the room before it runs, so a move it makes at once starts from here.
		this.room.addAgent(agent);
		if (autoRevive)
			AgentScheduleManager.scheduleAgent(agent);
	}

	/**
	 * Sends the given Agent to a remote Location.
	 * If this planet is the host of that Location, then just put the Agent in the
	 * Room specified in the Location, otherwise forward it to the Server.
	 * The Server will send it onwards to the remote Room.
	 *@param	agent	The agent to be sent
	 *@param	loc	The (virtual) Location to be sent to
	 */
	public void send(Agent agent, Location loc) throws IOException {
		// A same-platform handover does not remove the agent here. A remote send removes it only
		// after sendAgentThroughServer returns without an exception.
		if (isOnThisPlatform(loc)) {
			room.getPlatform().sendAgentToLocalRoom(agent, loc.getRoomName());
		} else {
			room.getPlatform().sendAgentThroughServer(agent, loc);
			// Remove the sent agent
			room.removeAgent(agent);
		}
	}

	/**
	 * Tells whether the Location is on this Platform: its host is an address of this machine,
	 * however written, and its port is the Platform's (no port means the default server port).
	 */
	private boolean isOnThisPlatform(Location loc) {
		int port = room.getPlatform().getPort();
		if (loc.getPort() != port && (loc.getPort() != -1 || port != UniverseConstants.getInstance().getServerPortNumber()))
			return false;
		try {
			InetAddress address = InetAddress.getByName(loc.getHostName());
			return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 *@param	name	The name of this Transporter
	 *@param	room	The room this Transporter belongs to
	 */
	public Transporter(String name, Room room) {
		super(name, room);
	}

	public Transporter(String name, Room room, boolean autoRevive) {
		this(name, room);
		this.autoRevive = autoRevive;
	}
}
