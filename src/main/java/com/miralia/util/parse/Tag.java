package com.miralia.util.parse;

import com.miralia.util.SimpleMap;
import com.miralia.util.TreeNode;

import java.util.Enumeration;

public class Tag extends TreeNode
{
	/**
	 * Same fallback name the parser uses when no tag name is found.
	 */
	String name = "unknown";
	String text;
	SimpleMap attributes = new SimpleMap();
	
	public Tag() {
	}

	// add without duplication polymorphism
	public Tag add(Tag t) {
		return (Tag) super.add(t);
	}
	
	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	
	public void setText(String text) { this.text = text; }
	public String getText() { return text; }
	
	public void 	putAttribute(Object key, Object value) { attributes.put(key, value); }
	public Object getAttribute(Object key)									{ return attributes.get(key); }

	/* back from original tag, this tag closes */
	public Tag close(String tag) {	
		if (previous == null) return null;
		return ((Tag) previous).close(tag, sibling);
	}
	
	/* up tree, from original tag, this tag *might* close */
	private Tag close(String tag, TreeNode siblTag) {	
		if (name.equalsIgnoreCase(tag) && child == null) {
			// we found the open tag and it is closed, yeah!
			child = sibling;
			sibling = siblTag;
			return this;
		}
		// else check up
		if (previous != null) return ((Tag) previous).close(tag, siblTag);
		return null;
	}
	
	public Tag findNextTag(String s) {
		Tag tag = (Tag) next();
		if (tag == null) return null;
		return tag.findTag(s);
	}
	
	/**
	 * Case-insensitive search starting at this tag and moving by next(); null if none matches.
	 * findNextTag starts after this tag.
	 */
	public Tag findTag(String s) {
		if (name.equalsIgnoreCase(s))     return this;
		Tag tag = (Tag) next();
		if (tag == null) return null;
		return tag.findTag(s);		
	}
	
	/* this Tag has backpointer as parent */
	public boolean isClosing() { 
		if (isLeaf()) {
			Tag parent = (Tag) parent();
			if (parent == null) return false; // oeps?!
			if (parent.getName().equalsIgnoreCase(name)) {
				return true; // closing tag found
			}
		}
		return false;
	}
		
	public String toString() {
		StringBuffer tagBuf = new StringBuffer();
		tagBuf.append("<");
		// A '/' is printed only for a last-in-row tag whose parent shares its name; attribute
		// values are printed as stored, with no quotes added.
		if (sibling == null) {
			//no siblings, so this is the last of a row
			Tag parent = (Tag) parent();
			if (parent != null && parent.getName().equalsIgnoreCase(name)) {
				tagBuf.append('/');
			}
		}
		tagBuf.append(name);
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			Object attr = keys.nextElement();
			tagBuf.append(new StringBuffer(" ").append(attr.toString()).toString());
			Object val = attributes.get(attr);
			if (val != null) {
				tagBuf.append(new StringBuffer("=").append(val.toString()).toString());
			}
		}
		tagBuf.append(">");
		return tagBuf.toString();
	}

}
