package com.miralia.agent;

import com.miralia.agent.resource.TransporterView;
import com.miralia.toolkit.MoveException;

/**
 * MobileAgent interface. Movement can throw a
 * <code>com.miralia.toolkit.MoveException</code>
 *
 */
public interface MobileAgent extends Agent {

	/**
	 * Request Move command to perform the actual move command.
	 * If the move is refused by the NetworkManager (which
	 * should provide information to the agent/user on why the
	 * move was refused) a <code>com.miralia.toolkit.MoveException</code>
	 * is thrown, must be caught by the calling method.
	 *
	 * Why? The Agent should possibly forsake it's previous actions
	 * because your move did not succeed.
	 */
    public abstract void moveTo(Location location) throws MoveException;

    /**
	 * Agents should not try and perform a move command themselves. They should always request
	 * that the NetworkManager perform the move. This increases security, and the likelyhood of the
	 * movement actually succeeding.
	 */
    public abstract void requestMove() throws Refusal;

    /**
	 * Send the Agent to it's Home room.
	 * The implementation determines the Home location.
	 */
    public abstract void goHome();

    /**
	 * returns the current room of the agent
	 */
    public abstract RoomView getCurrentRoom();

    /**
	 * implement program-depending code you want to be executed just
	 * before the move.
	 *
	 */
    public abstract void doBeforeMove();

    /**
	 * Handle a failed move.
	 *
	 * @param view Room view reference.
	 */
    public abstract void handleFailedMove( RoomView view );

    /**
	 * we want the agent to be able to access the transporter
	 */
    public abstract TransporterView getTransporter();



}  // End of: public interface MobileAgent
