package com.miralia.agent.store;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentSummary;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * A store of agents addressed by named indexes, each mapping byte keys to stored agents. One agent
 * can be filed under several indexes at once.
 */
public interface RepositoryOfAgents {

  /**
   * Stores an agent and associates it with the given indexes and their
   * corresponding keys.
   * The indexNames and keys arrays should be of equal length.
   */
  public void store(Agent a, IndexKey [] keys, String [] indexNames)
          throws IOException;

  /**
   * Saves the given agent in this repository.
   * Agent must already have been stored.
   * Only the agents data is updated, not its indexes.
   * Unique identification of the agent is taken care of by the agent itself.
   */
  public void save(Agent a) throws IOException;

  /**
   * Single-key form of store with arrays.
   */
  public void store(Agent a, IndexKey key, String indexName)
          throws IOException;

  /** Returns a Vector of Agent objects that match the given key */
  public Vector retrieve(IndexKey key, String indexName)
          throws IOException;

  /**
   * Returns a Vector of AgentSummary's that match the given key.
   */
  public Vector retrieveSummaries(IndexKey theKey, String indexname)
          throws IOException;

  /**
   * Returns the agents (as a serialized form, which cannot yet be
   * deserialized into an Agent) that match the given key.
   */
  public Vector retrieveAsBytes(IndexKey key, String indexName)
          throws IOException;

  /**
   * keys and indexNames are paired by position. The agent leaves each named index and the
   * repository.
   */
  public void remove(Agent a, IndexKey [] keys, String [] indexNames)
          throws IOException;

  public void remove(Agent a, IndexKey key, String indexName)
          throws IOException;

  public void remove(AgentSummary a, IndexKey key, String indexName)
          throws IOException;

  /**
   * Returns all index keys that index for the given index name.
   */
  public Vector getKeys(String indexName) throws IOException;

  /**
   * Time the agent was first stored or read, in milliseconds. FileRepository returns -1 when it
   * has none.
   */
  public long getArrivalTime(Agent agent) throws IOException;

  /**
   * Removes agents that arrived before d and returns their summaries.
   */
  public Vector removeAgentsOlderThan(Date d, String [] indexesToClean) throws IOException;

}
