/*
 * Runs the freezing room's job and DatabaseRepository's own rules on instantDB files under a
 * temporary home, and on a PostgreSQL server started by TestPostgreSQL. useDatabase sets the
 * database type and connection name in UniverseConstants before a test first gets the repository.
 * closeRepository runs after each test and wherever a test needs a new connection: it closes the
 * single repository and clears it, so the next getInstance makes a new one. main is run in a JVM
 * of its own, with the temporary folder as user.home.
 */
package com.miralia.agent.store;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.Agent;
import com.miralia.agent.FreezingRoom;
import com.miralia.agent.FreezingRoomTest;
import com.miralia.agent.OwnerID;
import com.miralia.agent.Platform;
import com.miralia.agent.StoreTestSupport;
import com.miralia.agent.UniverseConstants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DatabaseRepository as the repository of a FreezingRoom, on both database types, and its main.
 */
public class DatabaseRepositoryTest
{
	@Test
	public void freezingRoomKeepsAgentsInTheInstantDBDatabase(@TempDir File home) throws Exception
	{
		StoreTestSupport.setHome(home);
		useDatabase("instantDB", "testdb.prp");
		freezingJob();
		// The instantDB files lie under home/miralia/<version>/Database and are named after the
		// connection name.
		assertTrue(new File(home, "miralia/" + UniverseConstants.getInstance().getVersion() + "/Database/testdb.db").isFile());
	}

	@Test
	public void freezingRoomKeepsAgentsInPostgreSQL(@TempDir File home) throws Exception
	{
		StoreTestSupport.setHome(home);
		TestPostgreSQL server = new TestPostgreSQL();
		try {
			useDatabase("postgreSQL", server.connectionName());
			freezingJob();
		} finally {
			// The connection is closed before the server stops; the second close after the test
			// finds no repository and does nothing.
			closeRepository();
			server.stop();
		}
	}

	@Test
	public void aStoreWhoseIndexIsRefusedLeavesNothingSoItCanBeTriedAgain(@TempDir File home) throws Exception
	{
		StoreTestSupport.setHome(home);
		useDatabase("instantDB", "testdb.prp");
		DatabaseRepository repository = DatabaseRepository.getInstance();
		OwnerID owner = StoreTestSupport.newOwner("owner");
		Agent agent = StoreTestSupport.newAgent(owner, "retried");

		// The store under "Frozen room" throws. The same agent then stores under "Frozen" and
		// comes back alone, so the failed store left nothing behind for it.
		assertThrows(IOException.class, () -> repository.store(agent, owner, "Frozen room"));
		repository.store(agent, owner, "Frozen");
		assertEquals(Arrays.asList(agent), repository.retrieve(owner, "Frozen"));
	}

	@Test
	public void aSavedAgentIsFoundAsSavedOverANewConnection(@TempDir File home) throws Exception
	{
		StoreTestSupport.setHome(home);
		useDatabase("instantDB", "testdb.prp");
		OwnerID owner = StoreTestSupport.newOwner("owner");
		Agent agent = StoreTestSupport.newAgent(owner, "stored");
		DatabaseRepository.getInstance().store(agent, owner, "Frozen");
		// The change is made after store, so only save can put it in the database.
		agent.getAgentID().setName("saved");
		DatabaseRepository.getInstance().save(agent);
		// The new connection must read the saved row rather than an object the old repository
		// held.
		closeRepository();

		Agent back = (Agent) DatabaseRepository.getInstance().retrieve(owner, "Frozen").get(0);
		assertEquals("saved", back.getAgentID().getName());
	}

	@Test
	public void theKeysOfAnIndexAreTheKeysItsAgentsWereStoredUnder(@TempDir File home) throws Exception
	{
		StoreTestSupport.setHome(home);
		useDatabase("instantDB", "testdb.prp");
		DatabaseRepository repository = DatabaseRepository.getInstance();
		OwnerID owner = StoreTestSupport.newOwner("owner");
		repository.store(StoreTestSupport.newAgent(owner, "first"), owner, "Frozen");
		repository.store(StoreTestSupport.newAgent(owner, "second"), owner, "Frozen");

		// Two agents of one owner give a single key, built from the owner's index key.
		assertEquals(Arrays.asList(new SimpleIndexKey(owner.getIndexKey())), repository.getKeys("Frozen"));
		assertEquals(2, repository.retrieveSummaries(owner, "Frozen").size());
	}

	@Test
	public void mainCreatesTheTablesAndDropsThemWithDrop(@TempDir File home) throws Exception
	{
		// The instantDB URL names the .prp file in the version's Database folder under home.
		String url = "jdbc:idb=" + new File(home, "miralia/" + UniverseConstants.getInstance().getVersion() + "/Database/testdb.prp");
		// main without arguments creates both tables; the queries below succeed only if the tables
		// exist.
		runMain(home);
		try (Connection c = new jdbc.idbDriver().connect(url, new Properties())) {
			c.createStatement().executeQuery("SELECT ID FROM AGENT").close();
			c.createStatement().executeQuery("SELECT AGENTID FROM AGENT_INDEX").close();
		}
		// With -drop, main removes both tables, so the same queries now throw.
		runMain(home, "-drop");
		try (Connection c = new jdbc.idbDriver().connect(url, new Properties())) {
			assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT ID FROM AGENT"));
			assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT AGENTID FROM AGENT_INDEX"));
		}
	}

	private static void useDatabase(String type, String connectionName)
	{
		UniverseConstants.getInstance().setProperty("DatabaseType", type);
		UniverseConstants.getInstance().setProperty("DatabaseConnectionName", connectionName);
	}

	/** The freezing room's job, then the agents left are found again over a new connection. */
	private void freezingJob() throws Exception
	{
		// A platform of its own with one port; the room is added before the job runs.
		Platform platform = new Platform("DatabaseRepositoryTest", false, new int[] {20502});
		FreezingRoom room = new FreezingRoom(platform, DatabaseRepository.getInstance());
		platform.addRoom(room);
		Set left = FreezingRoomTest.freezingJob(platform, room);
		// Clearing the repository here makes the second FreezingRoom use a new one over a new
		// connection, so it lists only what the database kept.
		closeRepository();
		FreezingRoom again = new FreezingRoom(platform, DatabaseRepository.getInstance());
		assertEquals(left, FreezingRoomTest.listed(again));
	}

	/** The repository is made once per program; the tests close it so that the next makes its own. */
	@AfterEach
	public void closeRepository() throws Exception
	{
		// The single instance sits in a private static field, so it is reached by reflection.
		Field instance = DatabaseRepository.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null)
			((DatabaseRepository) instance.get(null)).closeConnection();
		// Cleared so that the next getInstance makes a new repository and connection.
		instance.set(null, null);
	}

	/** Runs DatabaseRepository's main in a program of its own with the given home folder. */
	private static void runMain(File home, String... args) throws Exception
	{
		// Five fixed entries, then the args after the class name.
		String[] command = new String[5 + args.length];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-Duser.home=" + home;
		command[2] = "-cp";
		command[3] = System.getProperty("java.class.path");
		command[4] = DatabaseRepository.class.getName();
		System.arraycopy(args, 0, command, 5, args.length);
		Process p = new ProcessBuilder(command).directory(home).redirectErrorStream(true)
			.redirectOutput(new File(home, "main.log")).start();
		// Asserts only that main ended within 60 seconds; its exit code and the output in main.log
		// are not checked.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
	}
}
