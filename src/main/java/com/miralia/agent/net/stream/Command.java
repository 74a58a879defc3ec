package com.miralia.agent.net.stream;

/**
   Structure for commands that can be streamed to a stream.
   <p>
   The following fields are streamed:
   <ul>
   <li>command
   </ul>

   @invariant getCommand() &gt;= COMMAND_MIN && getCommand() &lt;= COMMAND_MAX

   @stereotype command
*/
public class Command { 
    public static final int COMMAND_MIN = 1;

    public static final int TRANSFER_AGENT     = 1;
    public static final int GET_INFO           = 2;
    public static final int REQUEST_AGENTS     = 3;
    public static final int TRANSFER_OBJECT    = 4;
    public static final int CLOSE_CONNECTION   = 5;

    public static final int COMMAND_MAX = 5;

    /**
       The command instruction.
    */
    private int command;    

    /**
       Sets the command instruction.

       @param  command    The command instruction.

       @precondition       command &gt;= COMMAND_MIN && command &lt;= COMMAND_MAX
       @postcondition      true
       @throws             IllegalArgumentException
    */
    public void setCommand(int command) {
	if (command < COMMAND_MIN || command > COMMAND_MAX) {
	    throw new IllegalArgumentException("Invalid command: " + command);
	} else {
	    this.command = command;
	}
    }

    /**
       Return the command instruction, which is guaranteed
       to be between the constants COMMAND_MIN and COMMAND_MAX.

       @precondition       true
       @postcondition      true
       @query
    */
    public int getCommand() {
	return command;
    }

    /**
       Return string representation of the command.

       @precondition        true
       @postcondition       true
    */
    public String toString() {
	return "Command[command=" + command + "]";
    }
}
