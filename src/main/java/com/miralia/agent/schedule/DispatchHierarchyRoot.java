/*
 * Root of an agent's event-class tree, holding Object as its class and a null target, so every
 * event class lies below it and a lookup that ends at the root means no listener. Its Class-based
 * methods wrap the arguments in a new leaf node and synchronise on the root, so edits made through
 * them are serialised.
 */
package com.miralia.agent.schedule;

/**
 * Root-node of a class-hierarchy.
 * Its dispatch class is 'Object', so every other class lies below it.
 */

class DispatchHierarchyRoot extends DispatchHierarchyNode {

    public synchronized void addNode(Class destcls, Object o) 
	throws DuplicateNodeException {
      DispatchHierarchyNode disphiernode = new DispatchHierarchyNode(destcls, o);
      this.addNode(disphiernode);
    }

    public synchronized void replaceNode(Class destcls, Object o) {
        DispatchHierarchyNode disphiernode = new DispatchHierarchyNode(destcls, o);
        this.replaceNode(disphiernode);
    }

    public synchronized void removeNode(Class destcls) {
        DispatchHierarchyNode disphiernode = new DispatchHierarchyNode(destcls, null);
        this.removeNode(disphiernode);
    }

    public DispatchHierarchyRoot() {
	super(Object.class, null);
    }
}
