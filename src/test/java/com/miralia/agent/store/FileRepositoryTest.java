/*
 * Checks FileRepository's rules on a repository in a temporary folder per test. Agents are stored
 * under an index key and a room name, kept once until removed, and read back whole, as summaries
 * or as bytes. Agent files are found in the folder's stored-agents subfolder and damaged by hand.
 * This shows that a bad file is counted, dropped or left out while the other agents come back.
 */
package com.miralia.agent.store;

import static org.junit.jupiter.api.Assertions.*;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentSummary;
import com.miralia.agent.OwnerID;
import com.miralia.agent.StoreTestSupport;
import com.miralia.agent.VisitingAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules FileRepository keeps agents by.
 */
public class FileRepositoryTest
{
	@Test
	public void anAgentIsStoredOnceUntilItIsRemoved(@TempDir File dir) throws Exception
	{
		FileRepository repository = FileRepository.getInstance(dir);
		OwnerID owner = StoreTestSupport.newOwner("owner");
		Agent agent = StoreTestSupport.newAgent(owner, "once");

		repository.store(agent, owner, "Frozen");
		// A second store of an agent that is still stored throws and leaves one summary.
		assertThrows(IllegalStateException.class, () -> repository.store(agent, owner, "Frozen"));
		assertEquals(Arrays.asList(new AgentSummary(agent)), repository.retrieveSummaries(owner, "Frozen"));

		repository.remove(agent, owner, "Frozen");
		assertEquals(0, repository.retrieveSummaries(owner, "Frozen").size());
		// After remove, the same agent may be stored again.
		repository.store(agent, owner, "Frozen");
		assertEquals(1, repository.retrieve(owner, "Frozen").size());
	}

	@Test
	public void anUnreadableAgentIsCountedAndDroppedWhileTheOthersComeBack(@TempDir File dir) throws Exception
	{
		FileRepository repository = FileRepository.getInstance(dir);
		OwnerID owner = StoreTestSupport.newOwner("owner");
		Agent broken = StoreTestSupport.newAgent(owner, "broken");
		Agent whole = StoreTestSupport.newAgent(owner, "whole");
		repository.store(broken, owner, "Frozen");
		// Only the broken agent is stored so far, so the one file in stored-agents is its file.
		File brokenFile = new File(dir, "stored-agents").listFiles()[0];
		try (FileOutputStream out = new FileOutputStream(brokenFile)) {
			out.write(new byte[] {1, 2, 3});
		}
		// Stored after the damage, so the good agent's file stays intact.
		repository.store(whole, owner, "Frozen");

		Vector back = repository.retrieve(owner, "Frozen");
		assertEquals(Arrays.asList(whole), back);
		// The ErrorVector counts the unreadable agent it dropped.
		assertEquals(1, ((FileRepository.ErrorVector) back).getErrorEntries());
		assertFalse(brokenFile.exists());
		// The first retrieve deleted the broken file, so a second retrieve finds no error.
		assertEquals(0, ((FileRepository.ErrorVector) repository.retrieve(owner, "Frozen")).getErrorEntries());
	}

	@Test
	public void keysThatShareAnIndexFileButDifferInLengthFindOnlyTheirOwnAgents(@TempDir File dir) throws Exception
	{
		FileRepository repository = FileRepository.getInstance(dir);
		OwnerID owner = StoreTestSupport.newOwner("owner");
		Agent shortKeyed = StoreTestSupport.newAgent(owner, "short");
		Agent longKeyed = StoreTestSupport.newAgent(owner, "long");
		// The shorter key is a prefix of the longer one, whose extra byte is zero.
		SimpleIndexKey shortKey = new SimpleIndexKey(new byte[] {1, 2});
		SimpleIndexKey longKey = new SimpleIndexKey(new byte[] {1, 2, 0});
		repository.store(shortKeyed, shortKey, "Frozen");
		repository.store(longKeyed, longKey, "Frozen");

		assertEquals(Arrays.asList(new AgentSummary(shortKeyed)), repository.retrieveSummaries(shortKey, "Frozen"));
		assertEquals(Arrays.asList(new AgentSummary(longKeyed)), repository.retrieveSummaries(longKey, "Frozen"));
	}

	@Test
	public void anAgentCutShortIsLeftOutOfTheBytesOfTheOthers(@TempDir File dir) throws Exception
	{
		FileRepository repository = FileRepository.getInstance(dir);
		OwnerID owner = StoreTestSupport.newOwner("owner");
		Agent cut = StoreTestSupport.newAgent(owner, "cut");
		Agent whole = StoreTestSupport.newAgent(owner, "whole");
		repository.store(cut, owner, "Frozen");
		// Again the only file is the cut agent's; ten bytes are cut from its end.
		try (RandomAccessFile file = new RandomAccessFile(new File(dir, "stored-agents").listFiles()[0], "rw")) {
			file.setLength(file.length() - 10);
		}
		repository.store(whole, owner, "Frozen");

		Vector back = repository.retrieveAsBytes(owner, "Frozen");
		// One whole agent gives these three entries, the second being its summary; the cut agent
		// adds none.
		assertEquals(3, back.size());
		assertEquals(new AgentSummary(whole), back.get(1));
	}

	@Test
	public void aSaveThatCannotWriteTheAgentKeepsTheStoredOne(@TempDir File dir) throws Exception
	{
		FileRepository repository = FileRepository.getInstance(dir);
		OwnerID owner = StoreTestSupport.newOwner("owner");
		Agent agent = StoreTestSupport.newAgent(owner, "kept");
		repository.store(agent, owner, "Frozen");
		// The same agent, but of a class that no agent jar holds.
		Agent notFromAJar = new VisitingAgent(agent.getAgentID(), 0) {
			protected void runAgent() {}
			public void requestMove() {}
		};

		// save refuses an agent that it cannot write.
		assertThrows(IllegalArgumentException.class, () -> repository.save(notFromAJar));
		Vector back = repository.retrieve(owner, "Frozen");
		assertEquals(Arrays.asList(agent), back);
		// The stored agent reads back whole, with no error counted.
		assertEquals(0, ((FileRepository.ErrorVector) back).getErrorEntries());
	}
}
