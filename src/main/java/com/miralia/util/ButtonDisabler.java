/*
 * Keeps a set of buttons enabled only while a list selection model has something selected,
 * rechecking on every selection change. The constructor sets only the starting state and does not
 * add itself to the model, so it reacts to changes only once registered as a listener.
 */
package com.miralia.util;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ButtonDisabler implements ListSelectionListener
{
	ListSelectionModel selectionModel;
	JButton[] buttons;

	public void valueChanged( ListSelectionEvent e )
	{
		setEnabled( isEnabled() );
	}

	private void setEnabled( boolean enabled )
	{
		for( int i = 0; i < buttons.length; i++ )
			buttons[ i ].setEnabled( enabled );
	}

	/**
	 * Protected so a subclass can replace the rule; valueChanged applies its result to every
	 * button.
	 */
	protected boolean isEnabled()
	{
		return !selectionModel.isSelectionEmpty();
	}

	public ButtonDisabler( ListSelectionModel selectionModel, JButton theButton, boolean enableNow )
	{
		this( selectionModel, new JButton[] { theButton }, enableNow );
	}

	public ButtonDisabler( ListSelectionModel selectionModel, JButton[] theButtons, boolean enableNow )
	{
		this.selectionModel = selectionModel;
		this.buttons = theButtons;
		setEnabled( enableNow );
	}
}
