package com.miralia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Borderless startup window. getInstance returns whichever instance was constructed last.
 */
public class SplashScreen extends JWindow {
private static SplashScreen instance;
private ImageIcon splashimg = null;
private Image offscreenBuffer = null;
private boolean flashHack = false;
private JLabel splashLabel;
private JLabel progressBar;

/**
 * Shows the window with a wait cursor, which hideSplash puts back to the default.
 */
public void showSplash() {
	setVisible(true);
	this.toFront();
	this.pack();
	setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
} // end showSplash


public void hideSplash() {
	setCursor( Cursor.getDefaultCursor() );
	setVisible(false);
} // end hideSplash

public void showTopImage (String imageName) {
	ImageIcon imageIcon;
	imageIcon = MiraliaResource.getImageIcon (imageName);
	splashLabel.setIcon (imageIcon);
} // end showTopImage

public void showMessage (String theMessage) {
	// The single-image constructor never creates progressBar, so messages are ignored there.
	if (progressBar==null) return;
	// Dots are appended, so "Loading" is shown as "Loading...".
	progressBar.setText( theMessage + "..." );
} // end showMessage


public static SplashScreen getInstance() {
	return instance;
}


/**
 * Create a splashscreen displaying one image only.
 */
public SplashScreen( String imageName ) {

	splashLabel = MiraliaResource.getImageLabel( imageName );
	getContentPane().add (splashLabel);

	// Packing first gives the window its size before it is centred.
	pack();

	setBackground( java.awt.Color.black );
	splashLabel.setBackground( java.awt.Color.black );
	CenterComponent.centerOnScreen(this);
	instance = this;
} // end SplashScreen constructor



/**
 * Create a splashscreen displaying a top image and an image
 * which changes according to the situation.
 */
public SplashScreen(String topImageName, String botImageName, String initialMessage) {

	// This constructor registers the instance before building the window. The other constructor
	// does so at the end.
	instance = this;


	ImageIcon topImageIcon;
	ImageIcon botImageIcon;

	topImageIcon = MiraliaResource.getImageIcon (topImageName);
	botImageIcon = MiraliaResource.getImageIcon (botImageName);

	splashLabel = new JLabel( topImageIcon );
	progressBar = new JLabel( botImageIcon );


	getContentPane().setLayout(new BorderLayout());
	getContentPane().add( "Center", splashLabel );

	splashLabel.setVisible( true );
	splashLabel.repaint();


	// The image sits at the bottom left of the label, with the message text drawn centred over it.
	progressBar.setHorizontalAlignment( progressBar.LEFT );
	progressBar.setVerticalAlignment( progressBar.BOTTOM );
	progressBar.setHorizontalTextPosition( progressBar.CENTER );
	progressBar.setVerticalTextPosition( progressBar.CENTER );

	progressBar.setForeground( new java.awt.Color(20,20,20) );

	getContentPane().add( "South", progressBar );

	// Called only after progressBar exists, so the initial message is actually shown, and before
	// packing, so the window is centred with the message in it.
	showMessage(initialMessage);

	pack();
	setBackground( java.awt.Color.black );
	CenterComponent.centerOnScreen(this);

} // end SplashScreen constructor



}
