package com.welrania.utils.swing.lists;

import com.welrania.utils.swing.function.Getter;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Draws each value like the default renderer, with the text that the getter names it by.
 */
public class NameListCellRenderer<T> extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;
	private final Getter<String, T> namer;

	public NameListCellRenderer(Getter<String, T> namer) {
		this.namer = namer;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		return super.getListCellRendererComponent(list, value == null ? "" : this.namer.get((T) value), index, isSelected, cellHasFocus);
	}
}
