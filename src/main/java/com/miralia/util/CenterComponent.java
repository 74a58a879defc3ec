package com.miralia.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Utility class for centering components.<br>
 *
 * @see Toolkit#getScreenSize
 * @see Component#setLocation
 */
public class CenterComponent
{
	private static LogTopic debug = Log.topic( "CenterComponent" );

    /**
     * Center the component on the screen.
     *
     * @param comp The component to be centered
     */
    public static void centerOnScreen( Component comp ) {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension compDim = comp.getSize();

        int x, y;
        // Integer division centres the component, e.g. a 1024 wide screen and 400 wide component
        // give x = 312. A component larger than the screen gets a negative offset.
        x = (screenDim.width - compDim.width) / 2;
        y = (screenDim.height - compDim.height) / 2;
        comp.setLocation( x, y );
	}

    /**
     * Place the component on a random position on the screen.
     *
     * @param comp The component to be placed
     */
    public static void centerRandomOnScreen( Component comp ) {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension compDim = comp.getSize();

        int x, y;
        // The bound is the space left beside the component, e.g. 1024 - 400 = 624.
        x = Random.Integer( screenDim.width - compDim.width );
        y = Random.Integer( screenDim.height - compDim.height );
        comp.setLocation( x, y );
	}
}
