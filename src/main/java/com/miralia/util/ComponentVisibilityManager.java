package com.miralia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Vector;

/**
 * Enables components to determine whether any of their parent windows/dialogs
 * are currently hidden.<br>
 * Windows are registered with the visibility manager using {@link #addWindow}.
 * The visibility manager in turn passes any visibility information on the
 * overlying windows to the contained {@link ComponentVisibilityInterest} components.
 * @see ComponentVisibilityInterest
 */
public class ComponentVisibilityManager
	implements ComponentListener, ContainerListener {
	/** The list of all initially registered windows and dialogs. */
	protected Vector windowList;

	/**
	 * Add the specified window to the list of windows for which we listen.
	 * @param win the window to add
	 */
	public void addWindow( Window win ) {
		windowList.addElement( win );
		win.addComponentListener( this );
		// Covers the tree as it is now. Children added later are wired up by componentAdded.
		installContainerListeners( win );
	}

	/**
	 * Remove the specified window from the list of windows for which we listen.
	 * @param win the window to remove
	 */
	public void removeWindow( Window win ) {
		windowList.removeElement( win );
		win.removeComponentListener( this );
		removeContainerListeners( win );
	}

	/**
	 * Install a listener on this container and any of it's subcontainers
	 * @param container the container to install the listener on
	 */
	private void installContainerListeners( Container container ) {
		container.addContainerListener( this );
		Component[] components = container.getComponents();
		for( int i = 0; i < components.length; i++ ) {
			Component c = components[ i ];
			if( c instanceof Container ) installContainerListeners( (Container) c );
		}
		// Every nested container gets component events, not just the window. Hiding or showing an
		// inner panel therefore also reaches the interested components inside it.
		container.addComponentListener( this );
	}

	/**
	 * Remove the listener and it's sub-container listeners from the supplied container
	 * @param container the container to remove the listener from
	 */
	private void removeContainerListeners( Container container ) {
		// Undoes installContainerListeners for the whole subtree.
		container.removeComponentListener( this );
		container.removeContainerListener( this );
		Component[] components = container.getComponents();
		for( int i = 0; i < components.length; i++ ) {
			Component c = components[ i ];
			if( c instanceof Container ) removeContainerListeners( (Container) c );
		}
	}

	// ContainerListener interface
	/**
	 * A component has been added to this container.<br>
	 * If it is an interested component, <code>setVisible(true)</code> will be called.
	 * @param e the ContainerEvent
	 */
	public void componentAdded( ContainerEvent e ) {
		Component source = e.getChild();
		// A newly added subtree is hooked up, so containers added inside it later are also
		// tracked.
		if( source instanceof Container ) installContainerListeners( (Container) source );

		// An interested component is set visible when added, whether or not its window is
		// currently shown.
		if( source instanceof ComponentVisibilityInterest )
			source.setVisible( true );
	}

	/**
	 * A component has been removed from this container.<br>
	 * If it is an interested component, <code>setVisible(false)</code> will be called.
	 * @param e the ContainerEvent
	 */
	public void componentRemoved( ContainerEvent e ) {
		Component source = e.getChild();
		// A removed subtree is unhooked, so its later events no longer reach this manager.
		if( source instanceof Container ) removeContainerListeners( (Container) source );

		if( source instanceof ComponentVisibilityInterest )
			source.setVisible( false );
	}

	// ComponentListener interface
	/**
	 * A (sub-)container has been hidden.<br>
	 * Recursively call setVisible(false) on all interested components in the
	 * (sub-)container
	 * @param e the ComponentEvent
	 */
	public void componentHidden( ComponentEvent e ) {
		// A source that is not a Container has no children to notify, so nothing happens.
		Component source = e.getComponent();
		if( source instanceof Container )
			setVisibleRecursive( (Container) source, false );
	}

	/**
	 * Recursively call setVisible() on all interested components in the
	 * (sub-)container
	 * @param container the container to start recursing on
	 * @param visible the parameter for setVisible()
	 */
	private void setVisibleRecursive( Container container, boolean visible ) {
		Component[] components = container.getComponents();
		for( int i = 0; i < components.length; i++ ) {
			// Both checks apply. An interested component that is also a Container gets setVisible,
			// and its children are visited too.
			if( components[ i ] instanceof ComponentVisibilityInterest )
				components[ i ].setVisible( visible );
			if( components[ i ] instanceof Container )
				setVisibleRecursive( (Container) components[ i ], visible );
		}
    }

    /**
     * A (sub-)container has been shown.<br>
     * Recursively call setVisible(true) on all interested components in the
     * (sub-)container
     * @param e the ComponentEvent
     */
    public void componentShown( ComponentEvent e ) {
        Component source = e.getComponent();
        if( source instanceof Container )
            setVisibleRecursive( (Container) source, true );
    }

	/** The source container has been moved. */
	public void componentMoved( ComponentEvent e ) {
	}

	/** The source container has been resized. */
	public void componentResized( ComponentEvent e ) {
	}

	/**
	 * Create a new manager for no components.
	 */
	public ComponentVisibilityManager() {
		// Holds windows in the order they were added. removeWindow drops the first equal entry.
		windowList = new Vector();
	}

	/**
	 * Create a new manager for the specified window.
	 */
	public ComponentVisibilityManager( Window win ) {
		this();
		addWindow( win );
	}
}
