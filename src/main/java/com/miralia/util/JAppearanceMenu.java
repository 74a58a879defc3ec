package com.miralia.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A menu to switch the look and feel of a frame.
 */
public class JAppearanceMenu extends JMenu {

    JFrame master;

    JRadioButtonMenuItem windowsItem;
    JRadioButtonMenuItem motifItem;
    JRadioButtonMenuItem metalItem;

    /**
     * Switches to the look and feel named by type and updates the frame.
     */
    void setState(String type) {
        try {
            // The class name is built from the item text, e.g. "Metal" gives
            // javax.swing.plaf.metal.MetalLookAndFeel and "Motif" gives
            // com.sun.java.swing.plaf.motif.MotifLookAndFeel, so item labels must match that
            // pattern. On failure the error is only printed and the tree is refreshed anyway.
            UIManager.setLookAndFeel((type.equals("Metal") ? "javax.swing.plaf." : "com.sun.java.swing.plaf.")
                    + type.toLowerCase() + "." + type + "LookAndFeel");
        } catch (Exception e) {
            System.err.println(e);
        }
        // Existing components keep their old UI delegates until this refresh.
        SwingUtilities.updateComponentTreeUI(master);
    }

    /**
     * Applies the look and feel named by the selected item.
     */
    class AppearanceItemListener implements ItemListener {
        /**
         * Item events also fire on deselection, so one switch calls setState for both the old and
         * the new item.
         */
        public void itemStateChanged(ItemEvent e) {
            String type =
                    ((JRadioButtonMenuItem) e.getSource()).getText();
            setState(type);
        }
    }

    public JAppearanceMenu(JFrame master) {
        super("Appearance");
        setMnemonic('p');
        // Must be set before metalItem.setSelected below, because that selection fires the
        // listener, which updates master.
        this.master = master;

        windowsItem = new JRadioButtonMenuItem("Windows");
        windowsItem.setMnemonic('w');
        motifItem = new JRadioButtonMenuItem("Motif");
        motifItem.setMnemonic('f');
        metalItem = new JRadioButtonMenuItem("Metal");
        metalItem.setMnemonic('m');
        ButtonGroup bgroup = new ButtonGroup();
        AppearanceItemListener appearanceItemListener = new AppearanceItemListener();
        windowsItem.addItemListener(appearanceItemListener);
        motifItem.addItemListener(appearanceItemListener);
        metalItem.addItemListener(appearanceItemListener);
        add(windowsItem);
        add(motifItem);
        add(metalItem);
        bgroup.add(windowsItem);
        bgroup.add(motifItem);
        bgroup.add(metalItem);
        // The listeners are already attached, so this applies Metal to master during construction.
        metalItem.setSelected(true);
    }
}
