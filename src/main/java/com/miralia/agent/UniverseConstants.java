/*
 * Supplies framework-wide names and settings through one shared instance. Each accessor looks up a
 * property key and falls back to a built-in default, so the standard names work when no properties
 * file is found. getInstance builds the instance lazily, and the superclass constructor loads it
 * from a fixed relative path. main builds a separate instance and prints the resolved values.
 */
package com.miralia.agent;

import com.miralia.util.PropertiesConstants;

import java.io.Serializable;

/**
 * Built-in defaults, such that a properties file doesn't have to be
 * found for the standard things to work.
 */

public class UniverseConstants extends PropertiesConstants implements Serializable {

    /**
     * Path passed to the PropertiesConstants constructor when an instance is built.
     */
    private static String constantsFile = "data/univcons.txt";
    /**
     * Created by getInstance on its first call; main makes its own instance and leaves this one
     * untouched.
     */
    private static UniverseConstants instance = null;

    // Defaults
    private static final String BUTLER = "Butler";
    /**
     * Each default below is returned only when its property key is absent; the key names
     * themselves appear in the accessors.
     */
    private static final String RESOURCE_FACENT = "ResourceFacent";
    private static final String TRANSPORTER = "Transporter";
    private static final String AGENTCREATOR = "AgentCreator";
    private static final String AGENTCLONER = "CloneMachine";
    private static final String ROADMAP = "RoadMap";
    private static final String LOOKUP = "LookupResource";

    private static final String DEFAULT_PLATFORM = "RootPlatform";
    private static final String HOME_PLATFORM = "HomePlatform";
    private static final String DEFAULT_ROOM = "FirstRoom";
    private static final String HOME_ROOM = "HomeRoom";
    private static final String FREEZE_ROOM = "FreezingRoom";

    /**
     * Fallback for getVersion, which Room.init places in the Butler's AgentID.
     */
    private static final String VERSION = "Wilma";

    /**
     * Fallback for both getDefaultServerPortNumber and getServerPortNumber, which read different
     * keys.
     */
    private static final int  DEFAULT_SERVER_PORTNUMBER = 20436;
    private static final int CONNECTIONS_MAX = 20;
    /**
     * In seconds; getConnectionTimeout converts it to milliseconds.
     */
    private static final int CONNECTION_TIMEOUT = 120;

    private static final String AGENT_PROTOCOL = "atp";

    private static final int MAX_AGENT_THREADS = 500;
    
    private static final String DATABASE_TYPE = "instantDB";
    private static final String DATABASE_CONNECTION_NAME = "testdb.prp";

    /**
     * Public, so these defaults can be read without an instance.
     */
    public final static String ADMINISTRATOR_EMAIL = "administrator@mail.example";
    public final static String MAIL_HOST_SERVER = "mailhost.example";

    public static UniverseConstants getInstance() {
	// The first call creates the instance, and later calls return that same object.
	if (instance == null) instance = new UniverseConstants();
	return instance;
    }

    // Accessors:

    public String getButlerName() {
	// Room.init uses this name for the Butler's ID and as the key from which the alias is copied.
	return getProperty("ButlerName", BUTLER);
    }

    public String getResourceFacentName() {
	// Room.init stores the Butler under this key as well, so lookups by either name reach the same
	// facent.
	return getProperty("ResourceFacentName", RESOURCE_FACENT);
    }

    public String getTransporterName() {
	// Room registers the Transporter under this name, and Room.getTransporter reads it again on
	// each lookup, so both must see the same value.
	return getProperty("TransporterName", TRANSPORTER);
    }

    public String getAgentCreatorName() {
	return getProperty("AgentCreatorName", AGENTCREATOR);
    }

    public String getAgentClonerName() {
	return getProperty("AgentClonerName", AGENTCLONER);
    }

    public String getRoadMapName() {
	return getProperty("RoadMapName", ROADMAP);
    }

    public String getLookupResourceName() {
	// The key here is "LookupResource", without the "Name" suffix the other name keys use.
	return getProperty("LookupResource", LOOKUP);
    }

    public String getDefaultPlatformName() {
	return getProperty("DefaultPlatformName", DEFAULT_PLATFORM);
    }
    
    public String getHomePlatformName() {
	return getProperty("HomePlatformName", HOME_PLATFORM);
    }

    public String getDefaultRoomName() {
	return getProperty("DefaultRoomName", DEFAULT_ROOM);
    }

    public String getHomeRoomName() {
	return getProperty("HomeRoomName", HOME_ROOM);
    }

    public String getFreezingRoomName() {
	return getProperty("FreezingRoomName", FREEZE_ROOM);
    }

    public String getVersion() {
	return getProperty("Version", VERSION);
    }

    public int getDefaultServerPortNumber() {
	return getIntProperty("DefaultServerPortNumber", DEFAULT_SERVER_PORTNUMBER);
    }

    public int getServerPortNumber() {
	// setServerPortNumber writes this key only; DefaultServerPortNumber keeps its own value.
	return getIntProperty("ServerPortNumber", DEFAULT_SERVER_PORTNUMBER);
    }

    public void setServerPortNumber(int n) {
	// The port is stored as a decimal string, e.g. 8080 becomes "8080", and is read back through
	// getIntProperty.
	setProperty("ServerPortNumber", String.valueOf(n));
    }

    public int getConnectionsMax() {
	return getIntProperty("ConnectionsMax", CONNECTIONS_MAX);
    }

    // configured in seconds, returned in milliseconds
    public long getConnectionTimeout() {
	// With the default of 120 this gives 1000 * 120 = 120000 ms; the product is computed as an int
	// before widening to long.
	return 1000 * getIntProperty("ConnectionTimeout", CONNECTION_TIMEOUT);
    }

    public String getAgentProtocol() {
	return getProperty("AgentProtocol", AGENT_PROTOCOL);
    }

    public int getMaxAgentThreads() {
	return getIntProperty("MaxAgentThreads", MAX_AGENT_THREADS);
    }

    /**
     * Returns a string describing the type of database used by the
     * framework. Default: "instantDB".
     */
    public String getDatabaseType() {
        return getProperty("DatabaseType", DATABASE_TYPE);
    }

    /**
     * Returns name of connection used by the database. This name is
     * database specific, such as the database pathname.
     */
    public String getDatabaseConnectionName() {
        return getProperty("DatabaseConnectionName",  DATABASE_CONNECTION_NAME);
    }

    /**
     * Returns the name of a file that is used for logging agent
     * arrivals, or null if none is configured.
     */
    public String getArrivalLogFile() {
        // There is no built-in default here, so callers receive null when the key is unset.
        return getProperty("ArrivalLogFile", null);
    }

    public String getAdministratorEMail() {
        return getProperty("AdministratorEMail", ADMINISTRATOR_EMAIL);
    }

    public String getMailHostServer() {
        return getProperty("MailHostServer", MAIL_HOST_SERVER);
    }

    /**
     * Prints the inherited exception field first, then a selection of resolved values; connection,
     * timeout and database settings are left out.
     */
    public static void main(String[] args) {
	UniverseConstants uc = new UniverseConstants();

	System.out.println("Exception: " + uc.exception);

	System.out.println("Butler = " + uc.getButlerName());
	System.out.println("ResourceFacent = " + uc.getResourceFacentName());
	System.out.println("Transporter = " + uc.getTransporterName());
	System.out.println("AgentCreator = " + uc.getAgentCreatorName());
	System.out.println("AgentCloner = " + uc.getAgentClonerName());
	System.out.println("RoadMap = " + uc.getRoadMapName());
	System.out.println("LookupResource = " + uc.getLookupResourceName());

	System.out.println("DefaultPlatform = " + uc.getDefaultPlatformName());
	System.out.println("HomePlatform = " + uc.getHomePlatformName());
	System.out.println("DefaultRoom = " + uc.getDefaultRoomName());
	System.out.println("HomeRoomName = " + uc.getHomeRoomName());
	System.out.println("FreezingRoom = " + uc.getFreezingRoomName());
	System.out.println("Version = " + uc.getVersion());

	System.out.println("ServerPortNumber = " + uc.getServerPortNumber());
	System.out.println("AgentProtocol = " + uc.getAgentProtocol());
	System.out.println("MaxAgentThreads = " + uc.getMaxAgentThreads());
	System.out.println("AdministratorEMail = " + uc.getAdministratorEMail());
	System.out.println("MailHostServer = " + uc.getMailHostServer());
    }

    /**
     * Protected, so code outside the package and its subclasses obtains an instance only through
     * getInstance.
     */
    protected UniverseConstants() {
	super(constantsFile);
    }
}
