package com.miralia.util.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * This panel can be added to a dialog to show the current system
 * properties as a tree.
 * <p>
 *
 * Moreover, this class can be used to show its contents from a menu item.
 *
 * @see #createMenuItem
 */
public class SystemInfoPanel extends JPanel  {
    private JTree tree;
/**
 * Creates a menu item which shows the system info in a dialog.
 * @param parent The calling frame for the resulting dialog
 * @param title The title of the dialog
 */
public static JMenuItem createMenuItem(final JFrame parent, final String title) {
    JMenuItem menuItem;
    menuItem = new JMenuItem(title);
    // The mnemonic is the first character of the title, so an empty title throws
    // StringIndexOutOfBoundsException.
    menuItem.setMnemonic(title.charAt(0));
    menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	// Posting the dialog lets the click handler return before the modal dialog blocks.
        	SwingUtilities.invokeLater(new DialogMessenger(parent,title));

        }
    });
    return menuItem;
}

    /**
 * Testing main method which shows the created GUI
 */
    public static void main(String[] args) {
        // Standalone frame for trying the panel; its close button only hides the window.
        JFrame f = new JFrame();
        f.setContentPane(new SystemInfoPanel());
        f.pack();
        f.setVisible(true);
    }


/**
 * Creates a new instance of SystemInfoPanel
 */
    public SystemInfoPanel() {
	
        // set up the model for system properties tree
        PropertyTreeModel model = new PropertyTreeModel("system", System.getProperties()); 
	// set up the tree for display
        tree = new JTree(model);
        // Handles on the top level let each first key segment be expanded.
        tree.setShowsRootHandles(true);

        // Draw angled lines between the nodes
        tree.putClientProperty("JTree.lineStyle", "Angled");

	// BorderLayout lets the scroll pane fill the whole panel.
	this.setLayout(new BorderLayout());
        this.add(new JScrollPane(tree), BorderLayout.CENTER);
    }

     
   /**
    * This runnable simply shows the system info panel in a message dialog
    */ 
   private static class DialogMessenger implements Runnable
   {
       JFrame parent;
       String title;
       
       public void run()
       {
           // A new panel is built on each call, so the dialog shows the system properties as they
           // are when it opens.
           JOptionPane.showMessageDialog(parent, new SystemInfoPanel(), title,  JOptionPane.PLAIN_MESSAGE); 
       }
       
       public DialogMessenger(JFrame parent, String title)
       {
           this.parent = parent;
           this.title = title;
       }
   }
        
}
