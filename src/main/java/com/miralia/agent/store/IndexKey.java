package com.miralia.agent.store;

/**
 * Retrieval of agents in a repository takes place through associate
 * querying. Rather than specifying which agent one would like to obtain,
 * conditions must be specified under which the requested agents should
 * be returned.
 * <p>
 * Objects implementing this interface have the task to capture the
 * (matching) criteria for retrieval. The matching method is intentionally
 * left open to specific implementation choices; this interface just
 * specifies one operation that is common over all such retrieving
 * objects.
 * This operation has the task of producing a key (bytearray) with a
 * certain length and distribution. This key is used to file (index)
 * the corresponding agent(s).
 * </p>
 * @see FileRepository
 */
public interface IndexKey {

  /** Returns the index array for this object */
  public byte [] getIndexKey();
}
