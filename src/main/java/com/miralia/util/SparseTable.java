package com.miralia.util;

import java.util.Hashtable;

/**
 * Maps arbitrary row and column keys to values. A row gets a SparseArray only once one of its
 * entries is set.
 */
public class SparseTable {
private static Object DEFAULTVALUE = null;

    // Hashtable which maps indices (rows) on SparseArrays (columns).
private Hashtable index2row;

    // Value returned for entries that are not set in the table.
private Object defaultValue = DEFAULTVALUE;

    // Nr of rows, and nr of columns for each of the SparseArrays.
private int nrOfRows;
private int nrOfCols;

/**
 * A row with no entries gives the table default. For a stored row, the lookup is left to that
 * row's SparseArray.
 */
public Object getEntry(Object row, Object col)
{
	SparseArray subArray;
	subArray = (SparseArray) index2row.get( row );
	if ( subArray == null ) {
		return defaultValue;
	}
	return subArray.getEntry (col);

} // end getEntry


public void setEntry (Object row, Object col, Object value)
{
    SparseArray subArray;
    subArray = (SparseArray) index2row.get (row);
    if (subArray == null) {
        // A new row gets the default in force now. A later setDefault only changes the field here
        // and is not passed to existing rows.
        subArray = new SparseArray( nrOfCols, getDefault() );
    }
    subArray.setEntry (col, value);
    // For an existing row this re-puts the same object. For a new row it is what stores it.
    index2row.put (row, subArray);

} // end setEntry



public void setDefault (Object value)
{
	defaultValue = value;
} // end setDefault


public Object getDefault ()
{
	return defaultValue;
} // end getDefault


public SparseTable (int nrOfRows, int nrOfCols)
{
	this (nrOfRows, nrOfCols, DEFAULTVALUE);
} // end SparseTable


public SparseTable (int nrOfRows, int nrOfCols, Object defaultValue)
{
	// nrOfRows only sets the initial Hashtable capacity. It does not limit which row keys can be
	// stored.
	index2row = new Hashtable (nrOfRows);
	this.nrOfRows=nrOfRows;
	this.nrOfCols=nrOfCols;
	this.defaultValue = defaultValue;

} // end SparseTable



public SparseTable (int nrOfRows, int nrOfCols, Object defaultValue, Object[][] entries)
{
	this (nrOfRows, nrOfCols, defaultValue);
	Object[] aEntry;
	// Each entry is a {row, col, value} triple; others are skipped.
	for (int i=0; i<entries.length; i++) {
		aEntry = entries[i];
		if (aEntry.length==3) {
			setEntry( aEntry[0], aEntry[1], aEntry[2] );
		}
	}
} // end SparseTable

} // end class SparseTable
