/*
 * Keeps keys and values in two parallel vectors matched by position. put appends without checking
 * for an existing key, so get returns the value of the earliest matching key.
 */
package com.miralia.util;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * Simple version of Map,using Vectors directly... not very memory-savvy if there are many
 * objects stored.
 */

public class SimpleMap {
  Vector keys, values;

  public SimpleMap() {
    keys = new Vector(5);
    values = new Vector(5);
  }

  public void put(Object key, Object value) {
    keys.addElement(key);
    values.addElement(value);
  }

  /**
   * Looks for an equals match first. A String key that has no such match falls back to a
   * case-insensitive comparison with each key's toString, so get("NAME") finds the key "name".
   */
  public Object get(Object key) {
    int index = keys.indexOf(key);
    if (index < 0) {
      return (key instanceof String) ? getStringIndexed((String) key) : null;
    } else {
      return values.elementAt(index);
    }
  }

  public Object getStringIndexed(String key) {
    for (int i = 0; i < keys.size(); i++) {
      if (key.equalsIgnoreCase(keys.elementAt(i).toString())) {
        return values.elementAt(i);
      }
    }
    return null;
  }

  public Enumeration keys() {
    return keys.elements();
  }
}
