/*
 * Check box with a third, partial state, kept in the client property "TriState" and shown through
 * three drawn icons that replace the look-and-feel icon. A click moves CHECKED to UNCHECKED, and
 * UNCHECKED or PARTIAL to CHECKED, so only code can set PARTIAL. The overridden addActionListener
 * keeps listeners in its own list, which setState notifies on every call, whether the call comes
 * from a click or from code. The superclass's own listener list holds only the click handler
 * installed in the constructor.
 */
package com.welrania.utils.swing;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/*
 * Clients with arbitrary content model require:
 * putClientProperty("TriState", State.CHECKED/State.UNCHECKED/State.PARTIAL)
 */
public class TristateCheckBox extends JCheckBox {

	public enum State { CHECKED, UNCHECKED, PARTIAL }

	// icons for the states
	public static final Icon ICON_UNCHECKED = new UncheckedIcon();
	public static final Icon ICON_CHECKED   = new CheckedIcon();
	public static final Icon ICON_PARTIAL   = new PartialIcon();

	/**
	 * Copy-on-write list, so a listener may add or remove listeners while notifyListeners is
	 * iterating.
	 */
	private final CopyOnWriteArrayList<ActionListener> actionListeners = new CopyOnWriteArrayList<ActionListener>();

	public TristateCheckBox(String text) {
		this(text, State.UNCHECKED);
	}

	public TristateCheckBox(String text, State state) {
		super(text, state == State.CHECKED);
		setState(state);
		// Registered through super because addActionListener is overridden; this handler turns
		// each click into a setState call.
		super.addActionListener(e -> {
			switch (getState()) {
				case CHECKED: {
					setState(State.UNCHECKED);
					// Keeps the underlying button selection in step with the state just set.
					TristateCheckBox.super.setSelected(false);
					break;
				}
				case UNCHECKED:
				case PARTIAL: {
					setState(State.CHECKED);
					TristateCheckBox.super.setSelected(true);
					break;
				}
			}
			repaint();
		});
	}

	@Override
	public boolean isSelected() {
		// True when either the button model is selected or the stored state is CHECKED; PARTIAL
		// reads as not selected.
		if (super.isSelected()) return true;
		return getState() == State.CHECKED;
	}

	@Override
	public void setSelected(boolean b) {
		// Sets the model, the icon and the stored state together, so a direct setSelected call
		// leaves no partial state behind.
		super.setSelected(b);
		super.setIcon(b ? ICON_CHECKED : ICON_UNCHECKED);
		putClientProperty("TriState", b ? State.CHECKED : State.UNCHECKED);
	}
	
	public State getState() {
		State state = (State) getClientProperty("TriState");
		// A box whose property was never set reads as UNCHECKED.
		if (state == null) return State.UNCHECKED;
		return state;
	}
	
	public void setState(State state) {
		// setSelected first writes CHECKED or UNCHECKED; the next line then overwrites it, which
		// is how PARTIAL is kept.
		setSelected(state == State.CHECKED);
		putClientProperty("TriState", state);
		// Listeners run before the icon changes below, so they see the new state while the old
		// icon is still set.
		notifyListeners();
		switch (getState()) {
			case CHECKED:
				super.setIcon(ICON_CHECKED);
				break;
			case UNCHECKED:
				super.setIcon(ICON_UNCHECKED);
				break;
			case PARTIAL:
				super.setIcon(ICON_PARTIAL);
				break;
		}
	}

	@Override
	public void addActionListener(ActionListener listener) {
		this.actionListeners.add(listener);
	}

	@Override
	public void removeActionListener(ActionListener listener) {
		this.actionListeners.remove(listener);
	}

	private void notifyListeners() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		for (ActionListener l : actionListeners) {
			l.actionPerformed(e);
		}
	}

	private static class UncheckedIcon implements Icon {
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Always redraw background of component
			float haloWidth = 3;
			// A wide stroke is drawn first in the background colour, then a thin stroke in the
			// foreground colour on the same path, so the outline stands out from whatever lies
			// under it.
			float lineWidth = 1;
			Graphics2D g2 = (Graphics2D) g;
			SwingUtils.enableAntiAliasing(g2);
			g2.setStroke(new BasicStroke(haloWidth));
			g2.setColor(c.getBackground());
			// The coordinates are fixed: a 14 by 14 rounded square from (1,1) with 6 pixel corner
			// arcs, inside the 16 by 16 size reported below.
			g2.drawRoundRect(1, 1, 14, 14, 6, 6);
			g2.setStroke(new BasicStroke(lineWidth));
			g2.setColor(c.getForeground());
			g2.drawRoundRect(1, 1, 14, 14, 6, 6);
		}
		@Override
		public int getIconWidth() {
			return 16;
		}
		@Override
		public int getIconHeight() {
			return 16;
		}
	}

	private static class CheckedIcon implements Icon {
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			float haloWidth = 3;
			float lineWidth = 1;
			Graphics2D g2 = (Graphics2D) g;
			SwingUtils.enableAntiAliasing(g2);
			g2.setStroke(new BasicStroke(haloWidth));
			g2.setColor(c.getBackground());
			g2.drawRoundRect(1, 1, 14, 14, 6, 6);
			// The cross runs from (5,5) to (11,11) and from (5,11) to (11,5), so both strokes meet
			// at (8,8), the centre of the box.
			g2.drawLine(5, 5, 11, 11);
			g2.drawLine(5, 11, 11, 5);
			g2.setStroke(new BasicStroke(lineWidth));
			g2.setColor(c.getForeground());
			g2.drawRoundRect(1, 1, 14, 14, 6, 6);
			g2.drawLine(5, 5, 11, 11);
			g2.drawLine(5, 11, 11, 5);
		}
		@Override
		public int getIconWidth() {
			return 16;
		}
		@Override
		public int getIconHeight() {
			return 16;
		}
	}

	private static class PartialIcon implements Icon {
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			float haloWidth = 3;
			float lineWidth = 1;
			Graphics2D g2 = (Graphics2D) g;
			SwingUtils.enableAntiAliasing(g2);
			g2.setStroke(new BasicStroke(haloWidth));
			g2.setColor(c.getBackground());
			g2.drawRoundRect(1, 1, 14, 14, 6, 6);
			// A single horizontal bar on the middle row, y = 8, from x = 5 to 11 marks the partial
			// state.
			g2.drawLine(5, 8, 11, 8);
			g2.setStroke(new BasicStroke(lineWidth));
			g2.setColor(c.getForeground());
			g2.drawRoundRect(1, 1, 14, 14, 6, 6);
			g2.drawLine(5, 8, 11, 8);
		}
		@Override
		public int getIconWidth() {
			return 16;
		}
		@Override
		public int getIconHeight() {
			return 16;
		}
	}
}
