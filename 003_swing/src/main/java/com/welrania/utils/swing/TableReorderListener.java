package com.welrania.utils.swing;

import javax.swing.JTable;

/**
 * This listener will be notified when the user reordered the entries of a JTable.
 */
public interface TableReorderListener {

	/**
	 * Called after the user moved the rows at oldPositions to newPosition. list is the table.
	 */
	public void tableEntriesReordered(int[] oldPositions, int newPosition, JTable list);

}
