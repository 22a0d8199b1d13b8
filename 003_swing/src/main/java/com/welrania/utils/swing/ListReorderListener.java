package com.welrania.utils.swing;

import javax.swing.JList;

/**
 * This listener will be notified when the user reordered the entries of a JList.
 */
public interface ListReorderListener {

	/**
	 * Called after the user moved the entries at oldPositions to newPosition.
	 */
	public void listEntriesReordered(int[] oldPositions, int newPosition, JList list);

}
