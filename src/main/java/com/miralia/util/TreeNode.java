package com.miralia.util;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * The abstact base class for all TreeNodes. Is kept as simple as
 * possible to maximize performance.
 */
public abstract class TreeNode implements Serializable {

	/** The next TreeNode that shares the same owner with this TreeNode. */
	protected TreeNode sibling = null;

	/** The TreeNode before this one: the parent for a first child,
	 * otherwise the preceding sibling. */
	protected TreeNode previous = null;

	/** The first child of this TreeNode. The other children are contained
	 * in the siblings of this TreeNode. */
	protected TreeNode child = null;

	/** The content of this TreeNode. */
	private Object content = null;

	/** Set the content of this TreeNode. */
	public void setContent (Object newContent) {
		content = newContent;
	} // end setContent

	/** Retrieve the content of this TreeNode. */
	public Object getContent() {
		return content;
	} // end getContent


	/** Add an sibling TreeNode. Only possible as long as the sibling
	 * was not yet added to the tree. */
	public TreeNode add (TreeNode newSibling)
	{
		// Replaces any current sibling link. newSibling keeps its own children and siblings, so a
		// whole chain can be attached.
		sibling = newSibling;
		sibling.previous = this;
		return newSibling;
	} // end add


	/**
	 * Add a Child.
	 * Returns the new Child
	 */
	public TreeNode addChild (TreeNode newChild)
	{
		// Replaces any current first child. The new child keeps its siblings, which become this
		// node's further children.
		child = newChild;
		child.previous = this;
		return newChild;
	} // end addChild


	/** Remove this TreeNode and its children from the tree. */
	public void remove ()
	{
		if (previous!=null) {
			// previous is either the parent, when this is a first child, or the preceding sibling;
			// the matching link is bridged to sibling. This node keeps its children.
			if (previous.child==this) previous.child = sibling;
			else previous.sibling = sibling;
		}
		if (sibling!=null) sibling.previous = previous;
		previous = null;
		sibling = null;
	} // end remove


	/**
	 * Get the next Sibling (NULL in case there is none)
	 */
	public TreeNode sibling ()
	{
		return sibling;
	} // end sibling


	/**
	 * Get the first Child (NULL in case there is none)
	 */
	public TreeNode child()
	{
		return child;
	} // end child


	/**
	 * Get the previous element in the tree.
	 */
	public TreeNode previous ()
	{
		return previous;
	} // end previous


	/** Get the parent node. Might have to traverse the entire tree
	 to find the appropriate node! */
	public TreeNode parent ()
	{

		// Parents can only be found by traversing the lefts
		// and ups.

		if (previous==null) return null;
		// A node is a first child exactly when its previous points to it as child. Otherwise walk
		// left through siblings.
		if (previous.child==this) return previous;

		return previous.parent();
	} // end parent


	/** Get the node that is visited after this node. */
	public TreeNode next ()
	{

		// Find the next one by first looking downwards,
		// than sideways and finally up.

		if (child!=null) return child;

		// Order: first child, then next sibling, then the nearest ancestor's sibling.
		if (sibling!=null) return sibling;

		TreeNode par;
		par = parent();
		// Climbs until an ancestor has a next sibling; null at the end of the walk.
		while (par!=null && par.sibling==null)
			par = par.parent();
		return par==null ? null : par.sibling;

	} // end next


	/** Obtain the first Node of the Tree this Node is part of. */
	public TreeNode first ()
	{
			// Follows previous links back to the node without one.
			if (previous==null) return this;
			return previous.first();
	} // end first


	/** Is this TreeNode a Leaf (no children and no siblings). */
	public boolean isLeaf ()
	{
			// Here a leaf also has no following sibling.
			return (child==null && sibling==null);
	} // end isLeaf


	/** Size. The total number of children and siblings (but
	 * not parents!). */
	public int size()
	{
			// Counts this node, its descendants, and all following siblings with their subtrees. A
			// root with two children gives 3.
			return ( child==null ? 0 : child.size() )
				+ ( sibling==null ? 0 : sibling.size() ) + 1;
	} // end size


	/** Contains a certain Content. */
	public boolean contains (Object s)
	{
			return (indexOfContent(s)!=-1);
	} // end contains


	/** Get the n'th (sibling) entry of the tree. */
	public TreeNode elementAt( int index )
	{
			TreeNode t = this;
			// index counts next() steps, so elementAt(0) is this node.
			for (int n=0; n<index; ++n) {
				t = t.next();
			}
			return t;
	} // end elementAt


	/** Get the (sibling) index of an Object. */
	public int indexOfContent (Object s)
	{
		// null never matches; other values are compared with s.equals on each node's content.
		if (s==null) return -1;
		int result = -1;
		int index = 0;
		// Stops at this node's sibling, so the search covers this node and what next() reaches
		// before it. The index is the position in that order.
		for (TreeNode i=this; i!=null && i!=sibling(); i=i.next()) {
			if (s.equals( i.content )) {
				result = index;
				break;
			}
			index++;
		}
		return result;
	} // end indexOf


	/** Print all Nodes of the Tree. Mainly used for debugging purposes. */
	public void printAll(String indent)
	{
			System.out.println( toString() );
			TreeNode t = next();
			if (t!=null) {
				// The indent string is printed on its own line between nodes. The recursion depth
				// equals the number of nodes visited.
				System.out.println( indent );
				t.printAll( indent );
			}
	} // end printAll


	/** Returns an Enumeration for all nodes of this tree. */
	public Enumeration elements()
	{
		return new Enumerator( this );

	} // end elements


	/**
	 * Enumeration inner class for TreeNode.
	 * Implementation of iterator for the TreeNode class.
	 */
	private class Enumerator implements Enumeration {
		TreeNode current;
		TreeNode stopNode;

		/** More Elements available? */
		public boolean hasMoreElements () {
			return current!=null;
		} // end hasMoreElements

		/** Get the next Element */
		public Object nextElement () {
			TreeNode t = current;
			current = current.next();
			// Ending at the start node's sibling limits the enumeration to the start node and what
			// next() reaches before that sibling. Without a sibling, it ends when next() returns
			// null.
			if (current==stopNode) current = null;
			return t;
		} // end nextElement


		/** And the constructor. */
		Enumerator(TreeNode aNode) {
			current = aNode;
			stopNode = aNode.sibling();
		}

	} // end class Enumerator


} // end abstract class TreeNode
