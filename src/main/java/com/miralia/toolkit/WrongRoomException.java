package com.miralia.toolkit;

import com.miralia.agent.Room;

public class WrongRoomException extends EnvironmentException
{
	/** refers to "the object"        */
	protected Object subject;
	/** refers to the expected room   */
	protected Room intendedRoom;
	/** refers to the room specified  */
	protected Room specifiedRoom;

	/** @return the expected room     */
	public Room getIntendedRoom()
	{
		return intendedRoom;
	}
	/** @return the room specified    */
	public Room getSpecifiedRoom()
	{
		return specifiedRoom;
	}
	/** @return the object under test */
	public Object getSubject()
	{
		return subject;
	}

	/**	Creates a new WrongRoomException.
	 */
	public WrongRoomException
	(	Object subject,
		Room intendedRoom,
		Room specifiedRoom)
	{
		// Both rooms must be non-null, because getName() is called on each while building the
		// message; a null subject just prints as null. The fields are set only after super().
		super(	new StringBuffer()
										.append("Tried to add ")
										.append(subject)
										.append(" to ")
										.append(specifiedRoom.getName())
										.append(" instead of ")
										.append(intendedRoom.getName())
										.toString());
		this.subject = subject;
		this.intendedRoom = intendedRoom;
		this.specifiedRoom = specifiedRoom;
	}
}
