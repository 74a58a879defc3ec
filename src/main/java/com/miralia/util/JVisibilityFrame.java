package com.miralia.util;

import javax.swing.JFrame;

/**
 * A frame that is managed in a universal visibility manager
 *
 */
public class JVisibilityFrame extends JFrame {
	/**
	 * One manager is shared by every JVisibilityFrame.
	 */
	static ComponentVisibilityManager manager= new ComponentVisibilityManager();

	public JVisibilityFrame() {
		// Each frame registers itself on construction.
		manager.addWindow(this);
	}
}
