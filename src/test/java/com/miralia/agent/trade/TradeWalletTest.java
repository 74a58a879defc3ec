/*
 * Tests Wallet, which holds personal, received and deleted TradableObjectSets plus a Vector of
 * refused contents. Received data is turned away when its content is already personal (compared
 * regardless of case) or listed as refused. A move from received to personal fires events for both
 * sets. The deleted set keeps only the newest entries up to TradableObjectSet.DEFAULT_MAXIMUM.
 */
package com.miralia.agent.trade;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * Tests the Wallet's personal, received, refused and deleted data.
 */
class TradeWalletTest {

	@Test
	void walletTurnsAwayHeldAndRefusedAndMovesReceivedToPersonal() {
		Wallet wallet = new Wallet();
		assertTrue(wallet.addPersonalData(new TradableObject("map", null, 0.5f)));
		Vector refused = new Vector();
		refused.addElement("spam");
		wallet.setRefusedData(refused);

		assertFalse(wallet.addReceivedData(new TradableObject("MAP", null, 0.5f)));
		assertFalse(wallet.addReceivedData(new TradableObject("spam", null, 0.5f)));
		assertTrue(wallet.addReceivedData(new TradableObject("chart", null, 0.5f)));
		assertTrue(wallet.addReceivedData(new TradableObject("globe", null, 0.5f)));
		Vector heard = new Vector();
		wallet.addPropertyChangeListener(e -> heard.addElement(e.getPropertyName()));
		// Index 0 of the received data is chart, the first accepted; the move fires personalData
		// and then receivedData, leaving globe received and two personal entries.
		wallet.moveReceivedToPersonal(0);
		assertEquals(Arrays.asList("personalData", "receivedData"), heard);

		assertEquals(1, wallet.getReceivedData().getSize());
		assertEquals(2, wallet.getPersonalData().getSize());
		assertNotNull(wallet.getPersonalData().getTradableObjectOf("chart"));
		// In this file a true flag takes the index from the personal data (map at 0) and false
		// from the received data.
		assertTrue(wallet.moveToDeletedData(0, true));
		assertNotNull(wallet.getDeletedData().getTradableObjectOf("map"));
		assertEquals(1, wallet.getPersonalData().getSize());
	}

	@Test
	void deletedDataKeepsTheNewestUpToTheMaximum() {
		Wallet wallet = new Wallet();
		for (int i = 0; i < TradableObjectSet.DEFAULT_MAXIMUM + 5; i++) {
			wallet.addReceivedData(new TradableObject("item" + i, null, 0.5f));
			wallet.moveToDeletedData(0, false);
		}
		TradableObjectSet deleted = wallet.getDeletedData();
		assertEquals(TradableObjectSet.DEFAULT_MAXIMUM, deleted.getSize());
		// Each pass receives one item and deletes it at once, giving DEFAULT_MAXIMUM + 5
		// deletions. The five oldest, item0 to item4, are dropped, so item5 sits at index 0; all
		// ratings are equal, so age alone decides.
		assertEquals("item5", deleted.getTradableObject(0).getContent());
		assertNull(deleted.getTradableObjectOf("item4"));
	}
}
