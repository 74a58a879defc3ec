package com.miralia.agent.schedule;

/**
 * Should be thrown when trying to add a node for class C, while there already
 * is an element for class C.
 */
public class DuplicateNodeException extends Exception {

  /**
   * DispatchHierarchyNode passes the duplicated class's toString as the message.
   */
  public DuplicateNodeException(String s) {
    super(s);
  }

  public DuplicateNodeException() {
    super();
  }
}
