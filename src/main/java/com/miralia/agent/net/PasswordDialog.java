package com.miralia.agent.net;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * This class implements a password dialog to enter the password to
 * open a password-protected private key.
 *
 */
public class PasswordDialog extends JFrame implements ActionListener {

protected void initComponents() {

	panel = new JPanel();
	panel.setBorder( BorderFactory.createEmptyBorder( 5,5,5,5 ) );

	password = new JPasswordField();
	password.addActionListener( this );

	text = new JLabel( "Please enter the password to unlock the network server private key" );

	okayButton = new JButton( "OK" );
	okayButton.addActionListener( this );
}

protected void layoutComponents() {
	panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

	Box box = new Box( BoxLayout.X_AXIS );
	box.add( Box.createHorizontalGlue() );
	box.add( text );
	box.add( Box.createHorizontalGlue() );
	panel.add( box );

	panel.add( password );

	box = new Box( BoxLayout.X_AXIS );
	box.add( Box.createHorizontalGlue() );
	box.add( okayButton );
	box.add( Box.createHorizontalGlue() );
	panel.add( box );

	setContentPane( panel );
	setResizable( false );
}


protected void center( JFrame frame ) {
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension frameSize = getSize();
	Point center = new Point();

	center.x = ( screenSize.width  - frameSize.width  ) / 2;
	center.y = ( screenSize.height - frameSize.height ) / 2;

	setLocation( center );
}

// -------------------------------------------------------------------------

/**
 * Called when the user clicks Okay or presses return in the password field;
 * wakes up the thread waiting in getPassword()
 */
public void actionPerformed( ActionEvent e ) {
	synchronized( this ) {
		done = true;
		notifyAll();
	}
}

public String getPassword() {
	if ( SwingUtilities.isEventDispatchThread() )
		throw new RuntimeException( "Cannot call PasswordDialog.getPassword() from awt event dispatch thread." );

	try {
		synchronized( this ) {
			if ( !showWindow ) {
				try {
					BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
					return in.readLine();
				}
				catch( IOException ie ) {
					throw new RuntimeException( ie.toString() );
				}
			} else {
				if ( !done )
					for( ;; ) {
						try {
							wait();
							break;
						}
						catch( InterruptedException ie ) {
						}
					}

				return password.getText();
			}
		}
	}
	finally {
		dispose();
	}
}

// -------------------------------------------------------------------------

static public void main( String[] args ) {
	String password = new PasswordDialog().getPassword();

	System.out.println( "Passwd: " + password );

	System.exit( 0 );
}

public PasswordDialog() {
	this( false );
}

public PasswordDialog( boolean forceGui ) {
	System.err.println( "***** PASSWORD DIALOG *******" );
	showWindow = forceGui;

	if ( forceGui ) {
		initComponents();
		layoutComponents();
		setTitle( "Private key password entry" );

		// Don't let the user close the window
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );

		pack();

		center( this );
		setVisible( true );
	} else {
		System.out.println( "Please enter the Private key password: " );
	}
}

// -------------------------------------------------------------------------

/**
 * Displays a text label
 */
JLabel		text;

/**
 * Aligns the password field and the Okay button
 */
JPanel		panel;

/**
 * The password entry field
 */
JPasswordField	password;

/**
 * The button to accept the password
 */
JButton		okayButton;

/**
 * Set to true when the user has pressed Okay
 */
boolean		done = false;

/**
 * True when we're supposed to show a window instead of letting the
 * user type in the password on the command line.
 */
boolean		showWindow;

}
