package com.miralia.agent.schedule;

/**
 * A node in a Hierarchy.
 * Every non-leaf node defines a inheritance relation.
 * Comparison is done on class level, not on an instance-level.
 */
class DispatchHierarchyNode {

    Class         dispatchClass;
    Object        target;
    int           no_subclasses;
    DispatchHierarchyNode[]  subclasses;

    /**
     * Returns the deepest node whose class equals or is a superclass of event, or null outside
     * this subtree. Example: with Object above A and query B extends A, it returns the A node.
     */
    public DispatchHierarchyNode findNode(Class event) {

	if (dispatchClass.equals(event)) {
	    return this;
	} else if (!dispatchClass.isAssignableFrom(event)) {
	    return null;
	} else {
	    // 'event' in subtree, search through child subtrees
	    DispatchHierarchyNode   temp;
	    for (int i=0; i<no_subclasses; i++) {
		if ((temp = subclasses[i].findNode(event)) != null) {
		    return temp;
		}
	    }
	    return this;
	}
    }

    public Object       getTarget() {
	return target;
    }

    public boolean removeNode(DispatchHierarchyNode remnode) {
	throw new RuntimeException("XXX: NOT YET IMPLEMENTED");
    }

    /**
     * Returns false if addnode is outside this subtree and throws on an exact duplicate. Otherwise
     * a child subtree gets it first, and if none takes it, it is placed here.
     */
    public boolean addNode(DispatchHierarchyNode addnode) throws DuplicateNodeException {
	if (addnode.no_subclasses != 0) {
	    throw new IllegalArgumentException("Only nodes with no children can be added.");
	}
	if (!dispatchClass.isAssignableFrom(addnode.dispatchClass)) {	// 'addnode' does not belong in this subtree, because 'addnode.dispatchClass' is not a subclass of 'dispatchClass'.
	    return false;
	}

	if (dispatchClass.equals(addnode.dispatchClass)) {	// 'addnode.dispatchClass' is the same as the present node's dispatchClass.
	    throw new DuplicateNodeException(addnode.dispatchClass.toString());
	} else {						// 'addnode.dispatchClass' is a subclass of this node's class, try the children first.
	    boolean happened=false;
	    int i=0;
	    while (!happened && (i<no_subclasses)) {
		happened = subclasses[i].addNode(addnode);
		i++;
	    }
	    // Example: Object has child B, where B extends A. Adding A moves B under the new A node.
	    if (!happened) {	// 'addnode.dispatchClass' lies between this and this' children.
		// We can now remove all its children that are assignable from 'addnode.dispatchClass'.
		// Each moves under 'addnode' whole, with its own children; children of one node are
		// never subclasses of each other, so none of them lies between.
		for (int j=0; j<no_subclasses; j++) {
		    if (addnode.dispatchClass.isAssignableFrom(subclasses[j].dispatchClass)) {
			addnode.addNodeToChildrenList(subclasses[j]);
			// j is decremented so the entry shifted into slot j is examined next.
			removeChild(j--);
			// removeChild only shifts entries, so the count is kept here.
			no_subclasses--;
		    }
		}
		addNodeToChildrenList(addnode);
		return true;
	    } else {
		return true;
	    }
	}
    }

    public boolean replaceNode(DispatchHierarchyNode repnode) {

	if (repnode.no_subclasses != 0) {
	    throw new IllegalArgumentException("Only nodes with no children can be added.");
	}
	if (!dispatchClass.isAssignableFrom(repnode.dispatchClass)) {	// 'repnode' does not belong in this subtree, because 'repnode.dispatchClass' is not a subclass of 'dispatchClass'.
	    return false;
	}

	// Same class: only the target changes, and existing children are kept.
	if (dispatchClass.equals(repnode.dispatchClass)) {	// 'repnode.dispatchClass' is the same as the present node's dispatchClass.
	    dispatchClass = repnode.dispatchClass;
	    target        = repnode.target;
	    return true;
	} else {						// 'repnode.dispatchClass' is a subclass of this node's class, add it below.
	    try {
		return addNode(repnode);
	    } catch (DuplicateNodeException e) {
		// The class has its node below already: only its target changes, as above.
		findNode(repnode.dispatchClass).target = repnode.target;
		return true;
	    }
	}
    }

    public void   print() {

	System.out.println("Dispatch-class="+dispatchClass.getName()+",target="+target);
	for (int i=0; i<no_subclasses; i++) {
	    System.out.println("Child-of="+dispatchClass.getName());
	    subclasses[i].print();
	}
    }

    /**
     * Add a childnode without any checking done!
     */
    private void addNodeToChildrenList(DispatchHierarchyNode child) {
	// Capacity doubles when full, e.g. 3 to 6 to 12.
	if (no_subclasses == subclasses.length) {	// Grow array
	    DispatchHierarchyNode[]   temp_subclasses = new DispatchHierarchyNode[subclasses.length*2];
	    System.arraycopy(subclasses, 0, temp_subclasses, 0, subclasses.length);
	    subclasses = temp_subclasses;
	}
	subclasses[no_subclasses++] = child;
    }


    private void  removeChild(int index) {
	// This is explicitly thread-unsafe.
	System.arraycopy(subclasses, index+1, subclasses, index, subclasses.length-index-1);
    }

    /**
     * Two nodes are equal when they are of the same class and have the
     * same 'dispatchClass'.
     */
    public boolean equals(Object o) {
	// The exact runtime class and dispatchClass decide equality; target is ignored.
	if ((o == null) || (o.getClass() != getClass())) {
	    return false;
	} else {
	    return ((DispatchHierarchyNode) o).dispatchClass.equals(dispatchClass);
	}
    }

    public int hashCode() {
	return dispatchClass.hashCode();
    }

    /**
     * Construct a new DispatchHierarchyNode.
     * @param dispClass the class events are dispatched on; must not be an interface.
     * @param tar the target receiving events of that class.
     */
    public DispatchHierarchyNode(Class dispClass, Object tar) throws IllegalArgumentException {

	// Interfaces are rejected because placement relies on classes forming a single-inheritance
	// tree.
	if (dispClass.isInterface()) {
	    throw new IllegalArgumentException("A DispatchHierarchy tree only supports single-inheritance, based on classes, and interfaces are forbidden.");
	}
	dispatchClass = dispClass;
	target        = tar;
	no_subclasses = 0;
	subclasses    = new DispatchHierarchyNode[3];		// Maybe find a better init value.
    }
}
