/*
 * Maps arbitrary index objects to values in a Hashtable. Any index that has no entry reads as a
 * configurable default, and every time the default is returned a message is written to an error
 * log topic.
 */
package com.miralia.util;

import java.util.Hashtable;

public class SparseArray {
  // Default used when none is given
  private static final Object DEFAULT_VALUE = new Object();

  private Object defaultValue;

  private Hashtable index2value;

  private LogTopic error = Log.topic("SparseArray ERROR");

  public void setEntry(Object index, Object value) {
    index2value.put(index, value);
  }

  public Object getEntry(Object index) {
    Object value = index2value.get(index);
    // A stored value that is the same object as the default also triggers the error message, just
    // as an absent index does.
    value = value == null ? defaultValue : value;
    if (value == defaultValue)
      error
              .println("returning default value "
                      + defaultValue
                      + "... Sure that this is OK?");
    return value;
  }

  public void setDefault(Object value) {
    this.defaultValue = value;
  }

  public Object getDefault() {
    return defaultValue;
  }

  public SparseArray(int size) {
    this(size, DEFAULT_VALUE);
  }

  public SparseArray(int size, Object defaultValue) {
    index2value = new Hashtable();
    setDefault(defaultValue);
  }

  /**
   * Each row is an {index, value} pair; rows that do not have exactly two elements are skipped.
   */
  public SparseArray(int size, Object defaultValue, Object[][] entries) {
    this(size, defaultValue);
    for (int i = 0; i < entries.length; i++) {
      Object[] pairs = entries[i];
      if (pairs.length == 2)
        setEntry(pairs[0], pairs[1]);
    }
  }
}
