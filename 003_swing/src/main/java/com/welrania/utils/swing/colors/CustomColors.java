/*
 * Keeps an ordered list of colors wrapped in ColorEntry objects, plus a counter raised by every
 * add, remove or entry change, so holders can compare getChangeCount values to tell whether
 * anything changed since they last looked.
 */
package com.welrania.utils.swing.colors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class CustomColors {
	public class ColorEntry {
		private Color color;
		
		public ColorEntry(Color color) {
			this.color = color;
		}

		public Color getColor() {
			return color;
		}

		public void change(Color newColor) {
			this.color = newColor;
			changeCount++;
		}
	}
	
	private final List<ColorEntry> colors = new ArrayList<ColorEntry>();
	private long changeCount = 0;
	
	public ColorEntry add(Color color) {
		ColorEntry entry = new ColorEntry(color);
		colors.add(entry);
		changeCount++;
		return entry;
	}
	
	/**
	 * ColorEntry does not override equals, so removal matches by identity, and the counter rises
	 * even when the entry was not in the list.
	 */
	public void remove(ColorEntry color) {
		colors.remove(color);
		changeCount++;
	}

	public List<ColorEntry> getColors() {
		return colors;
	}

	public long getChangeCount() {
		return changeCount;
	}
	
	public int size() {
		return colors.size();
	}
}
