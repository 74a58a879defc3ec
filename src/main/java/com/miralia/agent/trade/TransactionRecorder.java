package com.miralia.agent.trade;

/**
 * A TransactionRecorder may record the history of an
 * object. It maintains a Collection of Transactions
 * objects describing each transaction.
 *
 * This interface should be implemented by objects wishing
 * to record trading transactions.
 *
 */

public interface TransactionRecorder {

    /**
     * Records a given transaction.
     * Implementations may use this as history data,
     * and reason on this at a later time.
     * @param tTransaction The Transaction being recorded.
     */
    public void addTransaction(Transaction tTransaction);

    /**
     * Retrieves the trading history of the object.
     * @return The trading history of the object.
     */
    public TradingHistory getTradeHistory();
	
}
