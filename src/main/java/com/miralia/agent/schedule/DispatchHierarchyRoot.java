package com.miralia.agent.schedule;

/**
 * Root-node of a class-hierarchy.
 * Its dispatch class is 'Object', so every other class lies below it.
 */

class DispatchHierarchyRoot extends DispatchHierarchyNode {

    /**
     * Cached Object class, resolved on the first root construction.
     */
    private static Class objectClass;

    /**
     * These wrappers are synchronized on the root, so mutations of one agent's tree do not
     * interleave.
     */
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

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    public DispatchHierarchyRoot() {
	// Object is the root class, so findNode on a root never returns null, and callers treat a root
	// hit as "no listener".
	super((objectClass!=null)? objectClass : (objectClass = classForName("java.lang.Object")), null);
    }
}
