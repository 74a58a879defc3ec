package com.miralia.agent.trade;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An TradingHistory stores a temporal sequence of transactions on behalf
 * of an object. This object is necessary, since only agents and objects
 * typically maintains references to transactions themselves. Note that
 * not all agents must maintain transactions for every object. Objects and
 * agents wanting to maintai this functionality must create and maintain a
 * TradingHistory object themselves.
 *
 */

public class TradingHistory implements Serializable, Cloneable {

    /**
     * Kept in insertion order, oldest first.
     */
    Vector /* Transaction */ transactions = new Vector();

    /**
     * Returns a cloned instance of this history, with a copy of
     * the list of transactions (the transactions themselves are shared).
     */
    public Object clone() throws CloneNotSupportedException {
        TradingHistory tHistory = (TradingHistory) super.clone();
        // The vector is copied so later adds to one history are not seen by the other.
        tHistory.transactions = (Vector) transactions.clone();
        return tHistory;
    }

    /**
     * Adds a new transaction.
     * @param tTransaction a new transaction.
     */
    public void add(Transaction tTransaction) {
        transactions.addElement(tTransaction);
    }

    /**
     * Returns the first transaction (the most recently added one),
     * or <code>null</code> if no transactions have been added.
     * @return the first transaction.
     * @see #getLastTransaction
     */
    public Transaction getFirstTransaction() {
        try {
            // "First" means newest, so this reads the end of the vector; an empty history throws
            // NoSuchElementException, turned into null.
            return (Transaction) transactions.lastElement();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Returns the last transaction (the earliest added one),
     * or <code>null</code> if no transactions have been added.
     * @return the last transaction.
     */
    public Transaction getLastTransaction() {
        try {
            // "Last" means oldest, the front of the vector.
            return (Transaction) transactions.firstElement();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public Enumeration elements() {
        return transactions.elements();
    }

}
