/*
 * Presents the slots of a ConnectionManager as table rows, working out every cell when it is asked
 * for, from the connection at that row index, rather than keeping its own copy.
 */
package com.miralia.agent.net.debug;

import com.miralia.agent.net.Connection;
import com.miralia.agent.net.ConnectionManager;

import javax.swing.table.AbstractTableModel;

public class ConnectionUITableModel extends AbstractTableModel {
    ConnectionManager cmgr;
    private String[] columnNames = {"NR", "A/P", "Remote host", "State"};

    private Class[] columnClasses = { Integer.class,
				      Character.class,
				      String.class,
				      String.class };

    public int getRowCount() {
	// Counts every slot up to the manager's maximum, not only the busy ones.
	return cmgr.getMaxConnections();
    }

    public int getColumnCount() {
	// Guards against the two arrays having different lengths.
	return Math.min(columnNames.length, columnClasses.length);
    }

    public Object getValueAt(int row, int column) {
	switch (column) {
	case 0:
	    // Displayed numbers start at 1 while slot indices start at 0.
	    return new Integer(row + 1);
	case 1:
	    return cmgr.getConnection(row).isActiveConnection() ? new Character('A') : new Character('P');
	case 2: {
	    Connection c = cmgr.getConnection(row);
	    return "" + c.getRemoteAddress() + ":" + c.getRemotePort();
	}
	case 3: {
	    Connection c = cmgr.getConnection(row);
	    // Busy connections show Transfering or Idle; the others show Unassigned when initializable
	    // and Terminating otherwise.
	    if (c.isBusy()) {
		return c.isTransfering() ? "Transfering" : "Idle";
	    } else {
		return c.isInitializable() ? "Unassigned" : "Terminating";
	    }
	}
	default:
	    return null;
	}
    }

    public String getColumnName(int col) {
	return columnNames[col];
    }

    public Class getColumnClass(int col) {
	return columnClasses[col];
    }

    public ConnectionUITableModel(ConnectionManager cmgr) {
	super();
	this.cmgr = cmgr;
    }
}
