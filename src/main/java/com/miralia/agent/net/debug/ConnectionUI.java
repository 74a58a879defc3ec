/*
 * Builds a debug window that shows a ConnectionManager's connections in a table, with an Update
 * button beneath it.
 */
package com.miralia.agent.net.debug;

import com.miralia.agent.net.ConnectionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConnectionUI extends JFrame {
    ConnectionUITableModel tmodel;

    public ConnectionUI(ConnectionManager cmgr) {
        tmodel = new ConnectionUITableModel(cmgr);
        JTable table = new JTable(tmodel);
        JScrollPane scrollPane = new JScrollPane(table);
        JButton update = new JButton("Update");
        update.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The model gets no notice when connections change, so this event is what makes
                // the table read every cell from the manager again.
                tmodel.fireTableDataChanged();
            }
        });
        getContentPane().add("Center", scrollPane);
        getContentPane().add("South", update);
        pack();
    }
}
