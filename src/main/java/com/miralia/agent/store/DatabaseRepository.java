package com.miralia.agent.store;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentSummary;
import com.miralia.agent.UniverseConstants;
import com.miralia.agent.classmanager.JarClassLoader;
import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.agent.net.stream.TATPDataInputStream;
import com.miralia.agent.net.stream.TATPDataOutputStream;
import com.miralia.util.FileOperation;
import com.miralia.util.LogTopic;
import com.miralia.util.MiraliaResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Database Repository stores agents and their search indices in a JDBC database.
 */

public class DatabaseRepository implements RepositoryOfAgents {
	private static LogTopic debug = new LogTopic("DatabaseRepository");
	static Hashtable instanceMap = new Hashtable();

	private static DatabaseRepository instance;

	private final static String AGENTMAPINDEX = "AgentMap";
	private static String databaseName;

	// Error messages:
	private final static String errorDatabaseNotInitialized = "Database not initialized.";
	private final static String errorDatabaseRollback = "Database could not rollback.";
	private final static String errorDoubleStore =
		"Double store: Agent can only be stored once, until it is removed";
	private final static String errorMultipleMaps = "Agent unique ID maps to multiple records, error!";


	private static Connection conn = null;

	// Arrival times of the agents, keyed by their unique identifier.
	static Hashtable agentTimeTable = new Hashtable();

	/**
	 * Position equals nibble value, so hexDigits[10] is 'A'.
	 */
	private static final String hexDigitsS = "0123456789ABCDEF";
	private static final char[] hexDigits = hexDigitsS.toCharArray();

	/**
	 * Creates unique instance of Database Repository.
	 */
	synchronized public static DatabaseRepository getInstance() {
		// Failures of setup are only printed; the instance is still returned and, when no
		// connection was made, later calls throw "Database not initialized."
		if (instance == null) {
			instance = new DatabaseRepository();
			try {
				instance.initDatabase();
				instance.testDatabase();
			} catch (SQLException e) {
				try {
					instance.createDatabase();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
		}
		return instance;
	}

	private void initDatabase() throws SQLException {
		// Only "instantDB" and "postgreSQL" are recognized; any other type leaves the driver name
		// empty, Class.forName fails and an SQLException is thrown.
		databaseName = UniverseConstants.getInstance().getDatabaseType();
		String driver = new String();
		if (databaseName.equals("instantDB")) {
			driver = "jdbc.idbDriver";
		} else if (databaseName.equals("postgreSQL")) {
			driver = "postgresql.Driver";
		}

		conn = null;
		try {
			DriverManager.registerDriver(
				(Driver) Class.forName(driver).newInstance());
			String connLink = new String();
			if (databaseName.equals("instantDB")) {
				// create database directory, and copy from /data/database if necessary
				try {
					String filename = UniverseConstants.getInstance().getDatabaseConnectionName();
					File dbFile = MiraliaResource.getMiraliaFile("/Database/" + filename);
					// The seed directory is copied only when the database file does not exist yet,
					// so an existing database is never overwritten.
					if (!dbFile.exists()) {
						File dbSeedFile = new File(MiraliaResource.getResource("/data/database/" + filename).getFile());
						File dbSeedDir = dbSeedFile.getParentFile();
						if (dbSeedDir.isDirectory()) {
							FileOperation.copyDir(dbSeedDir, dbFile.getParentFile());
						}
					}
					connLink = "jdbc:idb=" + dbFile;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else if (databaseName.equals("postgreSQL")) {
				String name = UniverseConstants.getInstance().getDatabaseConnectionName();
				connLink = "jdbc:postgresql://" + name;
			}
			debug.println("connLink : " + connLink);
			// PostgreSQL connects as a fixed user with an empty password; the other type needs
			// only the URL.
			if (!databaseName.equals("postgreSQL")) {
				conn = DriverManager.getConnection(connLink);
			} else {
				conn = DriverManager.getConnection(connLink, "pgsql", "");
			}
			conn.setAutoCommit(false);

			// If the test query fails the tables are assumed missing and created.
			try {
				testDatabase();
			} catch (SQLException e) {
				try {
					conn.rollback();
					createDatabase();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a missing driver class, is rethrown as an SQLException, so
			// getInstance also falls back to createDatabase.
			throw new SQLException(e.getMessage());
		}
	}

	public void closeConnection() throws SQLException {
		if (conn != null && !conn.isClosed()) {
			conn.close();
		}
	}

	/**
	 * initDatabase and createDatabase can call each other; the column types depend on
	 * databaseName, and the schema is committed only after all six statements succeed.
	 */
	private void createDatabase() throws SQLException {
		if (conn == null) {
			initDatabase();
		}

		Statement stmt = conn.createStatement();

		try {
			String autoincrement = new String();
			String blobtype = new String();
			String longtype = new String();
			if (databaseName.equals("instantDB")) {		
				autoincrement = "AUTO INCREMENT";
				blobtype = "BINARY";
				longtype = "LONG";
			} else if (databaseName.equals("postgreSQL")) {
				autoincrement = "";
				blobtype = "OID";
				longtype = "INT8";
			}
			// ID is CHAR(800) to hold the URL-encoded identifier; SEARCHINDEX is CHAR(40) and
			// holds the index name.
			stmt.executeUpdate("CREATE TABLE AGENT (ID CHAR(800), AGENT "+blobtype+", ARRIVALTIME "+longtype+", IDNUMBER TEXT, AGENTNAME TEXT, OWNERID TEXT, OWNERNAME TEXT)");
			stmt.executeUpdate("CREATE TABLE AGENT_INDEX (AGENTID CHAR(800), SEARCHINDEX CHAR(40), OWNERID CHAR(800))");
			stmt.executeUpdate("CREATE INDEX I_AGENT ON AGENT(ID)");
			stmt.executeUpdate("CREATE INDEX I_AGENTINDEX_AGENTID ON AGENT_INDEX (AGENTID)");
			stmt.executeUpdate("CREATE INDEX I_AGENTINDEX_SEARCHINDEX ON AGENT_INDEX (SEARCHINDEX)");
			stmt.executeUpdate("CREATE INDEX I_AGENTINDEX_OWNERID ON AGENT_INDEX (OWNERID)");
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e2) {
				e.printStackTrace();
				throw e2;
			}
			e.printStackTrace();
			throw e;
		}
		conn.commit();    
	}

	/**
	 * Used only to raise an SQLException when the AGENT table is missing; the result is discarded.
	 */
	private void testDatabase() throws SQLException {
		debug.println("test database");
		Statement stmt = conn.createStatement();
		ResultSet rset = stmt.executeQuery("SELECT ID FROM AGENT WHERE ID='0'");
		debug.println("database ok");
	}

	/**
	 * Stores the given Agent in the database, and indexes it under each of the given keys.
	 *
	 * @param agent Agent to be stored.
	 * @param key IndexKeys related to the Agent.
	 * @param keyDescription Names of the indices, one for each key.
	 */
	synchronized public void store(
		Agent agent,
		IndexKey[] key,
		String[] keyDescription)
		throws IOException {
		if (conn == null) {
			throw new IOException(errorDatabaseNotInitialized);
		}

		String agentId =
			getUniqueAgentIdentifier(agent);
		boolean stored = false;

		try {
			// Check on double store.
			if (!isAgentNotStored(agentId)) {
				debug.println(errorDoubleStore);
				throw new IllegalStateException(errorDoubleStore);
			}

			// Store object in the database.
			String storedAgentId = storeAgent(agent);
			// The loop runs over keyDescription, so key needs at least as many entries or an
			// ArrayIndexOutOfBoundsException escapes.
			for (int i = 0; i < keyDescription.length; i++) {
				storeIndex(
					keyDescription[i],
					key[i],
					storedAgentId);
			}
			// The agent and its index entries are committed together.
			conn.commit();
			stored = true;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			throw new IOException(sqle.getMessage());
		} finally {
			// A store that fails leaves nothing behind, so it can be tried again.
			if (!stored) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Returns true when no agent with this identifier is stored yet.
	private boolean isAgentNotStored(String agentId) throws SQLException {
		if (conn != null) {
			PreparedStatement pstm = conn.prepareStatement("SELECT ID FROM AGENT WHERE ID = ?");
			pstm.setString(1, agentId);
			return !pstm.executeQuery().next();
		} else {
			throw new SQLException(errorDatabaseNotInitialized);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// SYNCHRONIZED methods to manipulate the database.
	/**
		* Stores the given Agent in the database and indexes it
		*
		* <PRE>
		*   - Store index.
		* </PRE>
		*
		* @see RepositoryOfAgents#store(Agent, IndexKey, String)
		*
		* @param agent Agent to be stored.
		* @param key IndexKey related to the Agent.
		* @param keyDescription Name of the IndexKey to be seen as a category within the database which offers
		* fast access.
		*/
	synchronized public void store(
		Agent agent,
		IndexKey key,
		String keyDescription)
		throws IOException {
		store(
			agent,
			new IndexKey[] { key },
			new String[] { keyDescription });
	}

	/**
			* Updates This Agent in the database. This Agent is already stored in the database but
			* now it has changed and needs to be updated.
			*
			* <PRE>
			*   - Check that the agent identifier does not map to multiple records.
			*   - Save it.
			* </PRE>
			*
			* @param agent Agent to be saved.
			*/
	public void save(Agent agent) throws IOException {

		if (conn == null) {
			throw new IOException(errorDatabaseNotInitialized);
		}

		String agentId =
			getUniqueAgentIdentifier(agent);

		try {
			Vector agentIDs =
				retrieveIndex(
					new SimpleIndexKey(agentId),
					AGENTMAPINDEX);
			// Aborts when more than one agent is indexed under the "AgentMap" index with this
			// identifier as key.
			if (agentIDs.size() > 1) {
				debug.println(errorMultipleMaps);
				throw new IllegalStateException(errorMultipleMaps);
			}

			AgentSummary summary = new AgentSummary(agent);
			// Updates by ID only; ARRIVALTIME and IDNUMBER keep their stored values, and a missing
			// row updates nothing without error.
			PreparedStatement pstm = conn.prepareStatement("UPDATE AGENT SET AGENT = ?, AGENTNAME = ?, OWNERID = ?, OWNERNAME = ? WHERE ID = ?");
			setAgentBytes(pstm, 1, convertAgentToByteArray(agent));
			pstm.setString(2, summary.getAgentName());
			pstm.setString(3, summary.getOwnerID());
			pstm.setString(4, summary.getOwnerName());
			pstm.setString(5, agentId);
			pstm.executeUpdate();
			pstm.close();
			conn.commit();

		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		}
	}

	/**
	 * Accepts letters and digits as defined by Character.isLetterOrDigit, underscore and dash; an
	 * empty name passes.
	 */
	private static boolean checkIndexNameChars(String key) {
		int l = key.length();

		for (int k = 0; k < l; k++) {
			char c = key.charAt(k);
			if ((c != '_') && (c != '-') && (!Character.isLetterOrDigit(c))) {
				return false;
			}
		}
		return true;
	}

	/**
		* Stores an index entry related to the stored Agent.
		*
		* <PRE>
		*   - Check the index name.
		*   - Add the agent identifier, index name and key to the index for fast access.
		* </PRE>
		*
		* @param indexname Name of the index.
		* @param ik Key which has to be stored in the database for fast access.
		* @param agentId Unique identifier of the stored agent.
		*/
	private void storeIndex(
		String indexname,
		IndexKey ik,
		String agentId)
		throws IOException {

		if (!checkIndexNameChars(indexname)) {
			throw new IOException(
				"Invalid index name (contains non alfa-numeric or dash or underscore character) : "
					+ indexname);
		}

		try {
			PreparedStatement pstm =
				conn.prepareStatement(
					"INSERT INTO AGENT_INDEX (AGENTID, SEARCHINDEX, OWNERID) VALUES(?, ?, ?)");
			pstm.setString(1, agentId);		//agentId..
			pstm.setString(2, indexname);
			// The OWNERID column receives the index key in hex, not an owner;
			// retrieveAgentIDIndex matches on this column, so both sides must encode the key the
			// same way.
			pstm.setString(3, bytearrayToString(ik.getIndexKey()));
			pstm.executeUpdate();
			pstm.close();

		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (SQLException sqlException) {
				throw new IOException(errorDatabaseRollback);
			}
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * The URL-encoded form is the key of the AGENT.ID column and of agentTimeTable; for example a
	 * space becomes "+" and "/" becomes "%2F".
	 */
	private static String getUniqueAgentIdentifier(Agent agent) {
		return URLEncoder.encode(agent.getID().getUniqueID());
	}

	private static String getUniqueAgentIdentifier(AgentSummary summary) {
		return URLEncoder.encode(summary.getUniqueID());
	}

	private static String getUniqueAgentIdentifier(String agentID) {
		return URLEncoder.encode(agentID);
	}

	private static String storeAgent(Agent agent) throws SQLException {
		String id = getUniqueAgentIdentifier(agent);

		// Get arrivaltime from table or add current time to the table.
		long arrivaltime;
		// The first store of an identifier in this process records the current time; later stores
		// reuse it, so re-storing does not reset the arrival time.
		if (agentTimeTable.get(id) == null) {
			arrivaltime = System.currentTimeMillis();
			agentTimeTable.put(id, new Long(arrivaltime));
		} else
			arrivaltime = ((Long) agentTimeTable.get(id)).longValue();

		byte[] agentAsBytes;
		try {
			agentAsBytes = convertAgentToByteArray(agent);
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		if (agentAsBytes == null) {
			throw new SQLException("Conversion agent to bytes failed: agentAsBytes == null.");
		}
		AgentSummary summary = new AgentSummary(agent);
		String agentId = summary.getAgentID();
		String agentName = summary.getAgentName();
		String ownerId = summary.getOwnerID();
		String ownerName = summary.getOwnerName();		
		PreparedStatement pstm = conn.prepareStatement("INSERT INTO AGENT (ID, AGENT, ARRIVALTIME, IDNUMBER, AGENTNAME, OWNERID, OWNERNAME) VALUES (?, ?, ?, ?, ?, ?, ?)");
		pstm.setString(1, id);
		setAgentBytes(pstm, 2, agentAsBytes);
		pstm.setLong(3, arrivaltime);
		pstm.setString(4, agentId);
		pstm.setString(5, agentName);
		pstm.setString(6, ownerId);
		pstm.setString(7, ownerName);	
		pstm.executeUpdate();
		pstm.close();

		return id;
	}

	/////////////////////////////////////////
	/** Retrieves the summaries of <EM>all</EM> agents specified by their related indexkey.
		*
		* @param key IndexKey which was stored along with the agent using one of the store methods.
		* @param keyDescription Description of the key, should be equal to the one used to store the agent.
		*
		* @return Vector with the summaries of the retrieved agent(s).
		*/
	public Vector retrieveSummaries(IndexKey key, String keyDescription)
		throws IOException {

		Vector result = new Vector();

		try {
			PreparedStatement pstm =
				conn.prepareStatement(
					"SELECT AGENT.ID, AGENT.IDNUMBER, AGENT.AGENTNAME, AGENT.OWNERID, AGENT.OWNERNAME FROM AGENT, AGENT_INDEX WHERE AGENT_INDEX.OWNERID = ? AND SEARCHINDEX = ? AND AGENT.ID = AGENT_INDEX.AGENTID");
			// As in retrieveAgentIDIndex, the key is compared with the stored index key.
			pstm.setString(1, bytearrayToString(key.getIndexKey()));
			pstm.setString(2, keyDescription);
			ResultSet rset = pstm.executeQuery();

			while (rset.next()) {
				result.add(
					new AgentSummary(
						rset.getString(2),
						URLDecoder.decode(rset.getString(1).trim()),
						rset.getString(3), 
						rset.getString(4), 
						rset.getString(5)));
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		return result;
	}

	/**
	 * agentId must be the URL-encoded form; a missing row gives an SQLException.
	 */
	private AgentSummary getAgentSummary(String agentId) throws SQLException {

		PreparedStatement pstm =
			conn.prepareStatement(
				"SELECT ID, IDNUMBER, AGENTNAME, OWNERID, OWNERNAME FROM AGENT WHERE ID = ?");
		pstm.setString(1, agentId);
		ResultSet rset = pstm.executeQuery();

		if (rset.next()) {
			try {
				return new AgentSummary(
					rset.getString(2),
					URLDecoder.decode(rset.getString(1).trim()),
					rset.getString(3), 
					rset.getString(4), 
					rset.getString(5));
			} catch (Exception e) {
				throw new SQLException(e.getMessage());
			}
		} else {
			throw new SQLException(
				"Could not found agentID "
					+ agentId
					+ ", while retrieving agent summary.");
		}
	}

	/**
			* Returns the arrival-time of a given agent in milliseconds since 1970
			*
			* @see RepositoryOfAgents#arrivalTime(Agent)
			*
			* @param agent The Agent to find arrival-time for
			* @return the arrival-time of a agent as an long value, or -1 if unknown
			*/
	public long arrivalTime(Agent agent) {
		// Returns -1 when the identifier was neither stored nor read since start, or after it was
		// removed.
		Long arrivaltime =
			((Long) agentTimeTable.get(getUniqueAgentIdentifier(agent)));
		return arrivaltime != null ? arrivaltime.longValue() : -1;
	}

	/**
		* @param agentId the identifier of the agent to retrieve.
		* @return the stored bytes of the agent
		* @exception SQLException when database error occurs or agentID is not found in table
		*/
	private byte[] getAgentBytesFromDatabase(String agentId)
		throws SQLException {

		if (conn != null) {
			PreparedStatement pstm = conn.prepareStatement("SELECT AGENT, ARRIVALTIME FROM AGENT WHERE ID = ?");
			pstm.setString(1, agentId);
			ResultSet rset = pstm.executeQuery();

			if (rset.next()) {
				// Reading an agent fills the arrival cache from the ARRIVALTIME column when
				// absent, so arrivalTime also works for agents stored in an earlier run once they
				// have been read.
				if (agentTimeTable.get(agentId) == null) {
					agentTimeTable.put(agentId,new Long(rset.getLong(2)));
				}
				return getAgentBytes(rset, 1);
			} else {
				throw new SQLException("Agent is not stored in the database.");
			}
		} else {
			throw new SQLException(errorDatabaseNotInitialized);
		}
	}

	/**
	 * PostgreSQL's AGENT column is an OID naming a large object, which the driver writes from the
	 * stream; the other type takes the bytes in the column itself.
	 */
	private static void setAgentBytes(PreparedStatement pstm, int index, byte[] bytes)
		throws SQLException {
		if (databaseName.equals("postgreSQL")) {
			pstm.setBlob(index, new ByteArrayInputStream(bytes));
		} else {
			pstm.setBytes(index, bytes);
		}
	}

	/**
	 * Reads what setAgentBytes wrote.
	 */
	private static byte[] getAgentBytes(ResultSet rset, int index) throws SQLException {
		if (databaseName.equals("postgreSQL")) {
			Blob blob = rset.getBlob(index);
			return blob.getBytes(1, (int) blob.length());
		}
		return rset.getBytes(index);
	}

	private Agent getAgentFromDatabase(String agentId)
		throws SQLException, ClassNotFoundException, ClassCastException, IOException {
		return convertByteArrayToAgent(getAgentBytesFromDatabase(agentId));
	}

	private static Agent convertByteArrayToAgent(byte[] bytes)
		throws ClassCastException, ClassNotFoundException, IOException {
		
		try {
			ByteArrayInputStream baIn = new ByteArrayInputStream(bytes);
			TATPDataInputStream tatpInput = new TATPDataInputStream(baIn);

			// The agent class is loaded by the classloader of the jar file it was written with.
			JarFileId id = tatpInput.readJarFileId();
			JarClassLoader classLoader = JarFileManager.getSystemJarFileManager().getClassLoader(id);
			if (classLoader == null) {
				throw new IOException("Could not find classloader for id: " + id);
			}
			return (Agent) tatpInput.readObject(classLoader);
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		}
		return null;

	}

	private static byte[] convertAgentToByteArray(Agent agent)
		throws IOException {

		ByteArrayOutputStream baOut = new ByteArrayOutputStream();
		TATPDataOutputStream tatpoutput = new TATPDataOutputStream(baOut);
		// Object should be loaded with a JarFileManager classloader.
		ClassLoader cl = agent.getClass().getClassLoader();
		// Only classes loaded by a JarClassLoader can be stored, because its JarFileId is written
		// first and is needed to find the class loader when reading the agent back; a null loader
		// is reported as "<system>".
		if (!(cl instanceof JarClassLoader)) {
			throw new IllegalArgumentException("Can only transfer objects with a class that is loaded by JarClassLoader, not with " + (cl != null ? cl.getClass().getName() : "<system>"));
		}
		JarFileManager.getSystemJarFileManager();
		tatpoutput.writeJarFileId(((JarClassLoader) cl).getJarFileId());
		tatpoutput.writeObject(agent);

		return baOut.toByteArray();
	}

	/**
			* Retrieves <EM>all</EM> agents specified by their related indexkey, without deserializing them.
			*
			* @param key IndexKey which was stored along with the agent using one of the store methods.
			* @param keyDescription Description of the key, should be equal to the one used to store the agent.
			*
			* @return Vector with, for each agent, its JarFileId, its summary and its object bytes.
			*/
	public Vector retrieveAsBytes(
		IndexKey key,
		String keyDescription)
		throws IOException {

		// The result is flat: three elements per agent, its JarFileId, its AgentSummary and its
		// object bytes, so the size is three times the number of agents read.
		Vector v = new Vector();
		try {
			Vector agentIDVector =
				retrieveAgentIDIndex(
					key,
					keyDescription);

			Enumeration aE = agentIDVector.elements();

			while (aE.hasMoreElements()) {

				String agentID = (String) aE.nextElement();
				try {
					byte[] agentBytes = getAgentBytesFromDatabase(agentID);

					TATPDataInputStream oin =
						new TATPDataInputStream(new ByteArrayInputStream(agentBytes));
					try {
						v.addElement(oin.readJarFileId());
						v.addElement(getAgentSummary(agentID));
						v.addElement(oin.readObjectBytes());

					} finally {
						oin.close();
					}
				} catch (SQLException sqle) {
					// An agent whose row cannot be read is skipped after an attempt to remove its
					// records; the remaining agents are still returned.
					sqle.printStackTrace();
					// Remove the entry to keep the database consistent
					try {
						remove(agentID, key, keyDescription);
					} catch (IOException ioe2) {
						// ignored
					}
					System.err.println(
						"Ignoring exception while getting agentbytes from database: " + sqle);
				}
			}

		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		}
		return v;
	}

	/**
		* Retrieves <EM>all</EM> agents specified by their related indexkey.
		*
		* @see RepositoryOfAgents#retrieve(IndexKey, String)
		* @param key IndexKey which was stored along with the agent using one of the store methods.
		* @param keyDescription Description of the key, should be equal to the one used to store the agent.
		*
		* @return Vector with retrieved agent(s).
		*/
	synchronized public Vector retrieve(IndexKey key, String keyDescription)
		throws IOException {

		// The error count of the returned ErrorVector stays zero here; any failure aborts the
		// whole retrieval with an IOException.
		ErrorVector v = new ErrorVector();
		try {

			Vector indexV = retrieveIndex(key, keyDescription);
			Enumeration iE = indexV.elements();
			while (iE.hasMoreElements()) {
				Agent agent = (Agent) iE.nextElement();
				v.addElement(agent);
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();

			throw new IOException(sqle.getMessage());
		}

		return v;
	}

	/**
	 * Counts the failed entry, tries to delete the agent's records and logs; a failing removal is
	 * ignored.
	 */
	private void handleDeserializationException(
		ErrorVector v,
		String agentID,
		IndexKey key,
		String keyDescription,
		Exception exception) {
		v.incErrorEntries();
		try {
			remove(agentID, key, keyDescription);
		} catch (IOException ioe2) {
			// ignored
		}

		System.err.println(
			"Ignoring exception while deserializing and/or reading agent from file: "
				+ exception);
	}

	/**
	* Retrieves the agents specified by their related indexkey.
	*
	* @param key IndexKey which was stored along with the agent using one of the store methods.
	* @param keyDescription Description of the key.
	*
	* @return Vector with the agents, empty if none are indexed under the key.
	*/
	private Vector retrieveIndex(
		IndexKey key,
		String keyDescription)
		throws SQLException {
		
		Vector agentIDs;
		Vector result = new Vector();

		try {
			// ClassNotFoundException and IOException are turned into SQLException so callers
			// handle a single exception type.
			agentIDs = retrieveAgentIDIndex(key, keyDescription);

			Enumeration iE = agentIDs.elements();

			while (iE.hasMoreElements()) {
				String agentID = (String) iE.nextElement();
				result.addElement(getAgentFromDatabase(agentID));
			}

		} catch (SQLException sqle) {
			throw sqle;
		} catch (ClassNotFoundException classNotFoundException) {
			throw new SQLException(classNotFoundException.getMessage());
		} catch (IOException inputOutputException) {
			throw new SQLException(inputOutputException.getMessage());
		}

		return result;
	}

	/**
		* Retrieves the identifiers of the agents specified by their related indexkey.
		*
		* @param key IndexKey which was stored along with the agent using one of the store methods.
		* @param keyDescription Description of the key.
		*
		* @return Vector with agent identifiers, empty if none are indexed under the key.
		*/
	private Vector retrieveAgentIDIndex(IndexKey key, String keyDescription)
		throws SQLException {
		if (conn == null) {
			throw new SQLException(errorDatabaseNotInitialized);
		}
				
		Vector result = new Vector();
		
		// Matches OWNERID, which storeIndex fills with the encoded index key, and SEARCHINDEX,
		// which must equal the index name exactly; the returned identifiers stay URL-encoded,
		// ready for lookups by AGENT.ID. Identifiers read from the CHAR(800) columns are trimmed
		// of the padding some databases add.
		PreparedStatement pstm = conn.prepareStatement("SELECT AGENTID FROM AGENT_INDEX WHERE OWNERID = ? AND SEARCHINDEX = ?");
		pstm.setString(1, bytearrayToString(key.getIndexKey()));
		pstm.setString(2, keyDescription);
		
		ResultSet rset = pstm.executeQuery();
		
		while(rset.next()){
			result.addElement(rset.getString(1).trim());	
		}
		
		return result;
	}

	/**
	 * Compares only the first size1 bytes; both arrays need at least size1 entries, and a size of
	 * zero gives true.
	 */
	private static boolean bytearrayCompare(byte[] o1, byte[] o2, int size1) {
		int i = 0;
		boolean b = true;
		for (; i < size1; i++)
			if (o1[i] != o2[i]) {
				b = false;
				break;
			}
		return b;
	}

    /**
    * Removes an agent and all its index entries from the database.
    *
    * @param agent Agent to remove.
    * @param keys IndexKeys of the agent.
    * @param keyDescription Names of the indices.
    */
	synchronized public void remove(Agent agent, IndexKey[] keys, String[] keyDescription)
	throws IOException {
				
		
		// The keys and keyDescription arguments are not consulted: every index row of the agent is
		// deleted, then the agent row, and both deletes commit together or roll back.
		String deleteIndex = "DELETE FROM AGENT_INDEX WHERE AGENTID = ?";
		String deleteAgent = "DELETE FROM AGENT WHERE ID = ?";
		
		String id = getUniqueAgentIdentifier(agent);
		// The arrival time entry is dropped before the database work, even if the deletes then
		// fail.
		agentTimeTable.remove(id);

		try {			
			if (conn == null) {
				throw new SQLException(errorDatabaseNotInitialized);
			}

			//first delete AgentIndex
			PreparedStatement pstm = conn.prepareStatement(deleteIndex);
			pstm.setString(1, id);	
			pstm.executeUpdate();
			
			//then delete the actual agent
			PreparedStatement pstm2 = conn.prepareStatement(deleteAgent);
			pstm2.setString(1, id);
			pstm2.executeUpdate();

			conn.commit();

		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException sqle) {
				throw new IOException(errorDatabaseRollback);
			}
			throw new IOException(e.getMessage());
		}
	}

	synchronized public void remove(String uid, IndexKey[] keys, String[] keyDescription)
		throws IOException {
		try {
			// Removing by identifier first loads and deserializes the whole agent, so uid must be
			// the encoded form and the agent's class must be loadable; a null from deserialization
			// becomes an IOException.
			Agent agent = getAgentFromDatabase(uid);
			if (agent == null) {
				throw new IOException("Could not find agent (" + uid + ") in the database.");
			} else {
				remove(agent, keys, keyDescription);
			}
		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		} catch (ClassNotFoundException classNotFoundException) {
			throw new IOException(classNotFoundException.getMessage());
		}
	}

  /**
  * Removes an agent from the database specified by the given key and description,
  * removes from one combination of them at a time
  *
  * <PRE>
  *   - Call remove().
  * </PRE>
  *
  * @param uid Unique identifier of the agent to remove.
  * @param key Key to remove the agent from the database.
  * @param keyDescription Description ocf the key to remove the agent from the database.
  */

	synchronized public void remove(
		String uid,
		IndexKey key,
		String keyDescription)
		throws IOException {
		remove(
			uid,
			new IndexKey[] { key },
			new String[] { keyDescription });
	}

	/**
			* Removes an agent from the database specified by the given key and description,
			* removes from one combination of them at a time
			*
			* <PRE>
			*   - Call remove().
			* </PRE>
			*
			* @param agent Agent to remove from the database.
			* @param key Key to remove the agent from the database.
			* @param keyDescription Description ocf the key to remove the agent from the database.
			*/
	synchronized public void remove(
		Agent agent,
		IndexKey key,
		String keyDescription)
		throws IOException {
		remove(
			agent,
			new IndexKey[] { key },
			new String[] { keyDescription });
	}

	synchronized public void remove(AgentSummary summary, IndexKey key, String keyDescription)
	throws IOException {
		remove(getUniqueAgentIdentifier(summary), key, keyDescription);
	}
	
	/**
	* Retrieves all keys for the given keyDescription from the database
	*
	* @param keyDescription Description of the key of which the keys have to be retrieved.
	*/
	synchronized public Vector getKeys(String keyDescription)
		throws IOException {

		Vector v;

		try {
			v = listIndex(keyDescription);
		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		}

		return v;
	}

  /**
	* Returns keys related to an index
	*
	* @param keyDescription Name of the index to list
	*
	* @return Vector containing all keys stored in the given index.
	*/
	private Vector listIndex(String keyDescription)
		throws SQLException {
		
		if (!checkIndexNameChars(keyDescription)) {
			throw new SQLException(
				"Invalid index name (contains non alfa-numeric or dash or underscore character) : "
					+ keyDescription);
		}
	
		Vector result = new Vector();
			
		if (conn == null) {
			throw new SQLException(errorDatabaseNotInitialized);
		}
					
		// One key per distinct index key stored under the name, turned back into bytes from the
		// hex that storeIndex wrote; no rows give an empty Vector.
		PreparedStatement pstm = conn.prepareStatement("SELECT DISTINCT OWNERID FROM AGENT_INDEX WHERE SEARCHINDEX = ?");
		pstm.setString(1, keyDescription);
		ResultSet rset = pstm.executeQuery();
		
		while (rset.next()) {   		
			String hexKey;
			try {
				hexKey = rset.getString(1).trim();
				debug.println("ListIndex(keys) Processing key: " + hexKey);
				result.addElement(new SimpleIndexKey(JarFileId.parseHexString("0x" + hexKey)));
			} catch (Exception e) {
				throw new SQLException(e.getMessage());
			}
		}
		return result;
	}

	/////////////////////////////////////////
	// Methods for handling indices.

	// Converts a byte array to a string of hexadecimal digits.
	///////////////////////////////////////////////////
	public static String bytearrayToString(byte[] a) {
		// Two digits per byte, high nibble first; the mask after the shift removes sign extension,
		// so {0x1F, (byte) 0xA0} gives "1FA0" and an empty array gives "".
		StringBuffer sb = new StringBuffer(a.length * 2);

		for (int i = 0; i < a.length; i++) {
			sb.append(hexDigits[(a[i] >> 4) & 0x0f]);
			sb.append(hexDigits[a[i] & 0x0f]);
		}

		return sb.toString();
	}

	/**
   * Returns the arrival-time of a given agent in milliseconds since 1970
   * passes on the call to {@link #arrivalTime(Agent)}
   *
   * @see RepositoryOfAgents#getArrivalTime(Agent)
   *
   * @param agent The Agent to find arrival-time for
   * @return the arrival-time of a agent as an long value
   */
  public long getArrivalTime(Agent agent)
    throws IOException
  {
    return arrivalTime(agent);
  }

    /**
     * used for testing
     */
    public void dropDatabase() throws SQLException {
		// Indexes are dropped before their tables; the first failing statement stops the rest and
		// nothing is committed.
		if(conn != null){
			Statement stmt = conn.createStatement();	   
			String dropAgentIndex = "DROP TABLE AGENT_INDEX";
			String dropAgent = "DROP TABLE AGENT";		
			String i_agent = "DROP INDEX I_AGENT";
			String i_agentindex_agentid = "DROP INDEX I_AGENTINDEX_AGENTID";
			String i_agentindex_searchindex = "DROP INDEX I_AGENTINDEX_SEARCHINDEX";
			String i_agentindex_ownerid = "DROP INDEX I_AGENTINDEX_OWNERID";
		
			stmt.executeUpdate(i_agent);
			stmt.executeUpdate(i_agentindex_agentid);
			stmt.executeUpdate(i_agentindex_searchindex);
			stmt.executeUpdate(i_agentindex_ownerid);
			stmt.executeUpdate(dropAgentIndex);
			stmt.executeUpdate(dropAgent);
			conn.commit();
		}
		else {
			throw new SQLException(errorDatabaseNotInitialized);
		}
	}
	
  /**
    * remove all agents older then a certain date.
    *
    * @return Vector with the summaries of the removed agents.
    */
	synchronized public Vector removeAgentsOlderThan(
		Date date,
		String[] keyDescriptions)
		throws IOException {
		
		if ( conn == null) {
			throw new IOException(errorDatabaseNotInitialized);
		}
		
		Vector result = new Vector();

		String deleteAgentIndex = "DELETE FROM AGENT_INDEX WHERE AGENTID = ?";
		String deleteAgent = "DELETE FROM AGENT WHERE ID = ?";
		// The cutoff is exclusive and compares milliseconds since 1970 with ARRIVALTIME;
		// keyDescriptions is not consulted.
		String selectAgentID = "SELECT ID FROM AGENT WHERE ARRIVALTIME < ? ";

		try {			
			PreparedStatement pstm = conn.prepareStatement(selectAgentID);
			pstm.setLong(1, date.getTime());
			ResultSet rset = pstm.executeQuery();
			
			while (rset.next()) {
				String agID = rset.getString(1).trim();
				// The summary is read before the rows are deleted, since it cannot be read
				// afterwards.
				result.addElement(getAgentSummary(agID)); 
				
				//first delete the actual agent
				PreparedStatement pstm2 = conn.prepareStatement(deleteAgent);
				pstm2.setString(1, agID);	
				pstm2.executeUpdate();
				
				//then delete AgentIndex
				PreparedStatement pstm3 = conn.prepareStatement(deleteAgentIndex);
				pstm3.setString(1, agID);	
				pstm3.executeUpdate();
			}
			conn.commit();
		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		}
		return result;
	}

	/**
	 * Private constructor
	 */
	private DatabaseRepository() {
	}

	public static void main(String[] args) {  
		new DatabaseRepository(args);
	}

	/**
	 * With "-drop" the tables and indexes are dropped and the program exits; otherwise it only
	 * initializes the singleton.
	 */
	private DatabaseRepository(String[] args) {
		debug.println("Start...");	

		DatabaseRepository db = getInstance();
		try {
			if (args.length > 0) {
				if (args[0].equals("-drop")) {					
					db.dropDatabase();	
					System.exit(0);	
				}
			}			
		} catch (Exception e) {
		  	e.printStackTrace();
		}
		
	}



	/**
	 * A Vector that also counts entries that could not be read.
	 */
	static public class ErrorVector extends Vector {
		int errorEntries;

		public int getErrorEntries() {
			return errorEntries;
		}

		public void setErrorEntries(int errorEntries) {
			this.errorEntries = errorEntries;
		}

		public void incErrorEntries() {
			errorEntries++;
		}
	}
}
