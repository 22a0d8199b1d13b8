/*
 * Draws a button whose face is split into an icon area and a narrow strip on the right holding a
 * small downward triangle; pressing in that strip opens the given menu's popup below the button.
 * The inner mouse handler keeps the button model's rollover and pressed flags in step with the
 * pointer and repaints. paintComponent reads those flags, plus whether the popup is showing, to
 * choose the background and border. The triangle strip is 14 pixels wide, and getPreferredSize
 * widens the button by 12 pixels to make room for it.
 */
package com.welrania.utils.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;

/**
 * JButton with an additional triangle for a popup menu.
 */
public class JSplitIconButton extends JButton {

	private static final long serialVersionUID = -5075636662819167448L;

	/**
	 * May be null; painting and pressing then skip every popup check, and the button acts as a
	 * plain icon button.
	 */
	private JMenu menu;

	/**
	 * Creates a button with an icon and a popup menu.
	 *
	 * @param icon the icon to display on the button
	 * @param menu the menu to show
	 */
	public JSplitIconButton(Icon icon, JMenu menu) {
		super(icon);
		this.menu = menu;
		// Sets a fresh DefaultButtonModel; the handler registered next sets its rollover and
		// pressed flags itself.
		this.model = new DefaultButtonModel();

		SplitIconMouseHandler mh = new SplitIconMouseHandler();
		addMouseListener(mh);
		addMouseMotionListener(mh);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// extra space for the triangle
		d.width += 12;
		return d;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// While the popup is open the button is drawn as hovered and pressed, so it stays
		// highlighted after the pointer leaves it.
		boolean menuShowing = menu != null && menu.getPopupMenu().isShowing();
		boolean rollover = menuShowing || getModel().isRollover();
		boolean selected = getModel().isSelected();
		boolean pressed = menuShowing || (rollover && getModel().isPressed());
		boolean hasBorder = selected || rollover;
		boolean hasBackground = selected || pressed;
		int arcSize = 5;

        // enable antialiasing
		SwingUtils.enableAntiAliasing((Graphics2D) g);

		Insets insets = new Insets(0, 0, 0, 0);
		int x = insets.left;
		int y = insets.top;
		int h = getHeight() - insets.top - insets.bottom;
		int w = getWidth() - insets.right - insets.left;
		// Right strip of 14 pixels for the triangle; w1 is where the divider line goes and the
		// width the icon is centred in, e.g. 26 for a 40 pixel wide button.
		int w2 = 14;
		int w1 = w - w2;

		if (hasBackground) {
			g.setColor(Colors.darker(getBackground(), 0.85));
		} else {
			g.setColor(getBackground());
		}
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, arcSize, arcSize);

		if (hasBorder) {
			if (rollover && !selected) {
				g.setColor(Colors.lighter(getBackground(), 0.7));
				g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, arcSize, arcSize);
			}
			g.setColor(Colors.darker(getBackground(), 0.7));
			g.drawRoundRect(x, y, w - 1, h - 1, arcSize, arcSize);
			g.drawLine(x + w1, y, x + w1, y + h - 1);
		}

		Icon icon = getIcon();
		// Centres the icon in the left part only, e.g. a 16 pixel icon in w1 = 26 starts at x = 5.
		icon.paintIcon(this, g, x + (w1 - icon.getIconWidth()) / 2, y + (h - icon.getIconHeight()) / 2);

		g.setColor(Color.BLACK);
		// For w = 40 and h = 24 this gives xx = 36 and yy = 16, so the triangle has a base from
		// (29,12) to (36,12) and its apex at (32,16).
		int xx = (x + w) - 4;
		int yy = y + h / 2 + 4;
		g.fillPolygon(new int[]{xx - 7, xx, xx - 4}, new int[]{yy - 4, yy - 4, yy}, 3);
	}


	private class SplitIconMouseHandler extends MouseAdapter {

		@Override
		public void mouseEntered(MouseEvent event) {
			checkRollover(event);
		}

		@Override
		public void mouseExited(MouseEvent event) {
			checkRollover(event);
		}

		@Override
		public void mouseMoved(MouseEvent event) {
			checkRollover(event);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Any press inside marks the model pressed; a press in the triangle strip also opens
			// the popup just under the button's bottom edge.
			if (isInside(e)) {
				getModel().setPressed(true);
				repaint();
				if (isInsideTriangle(e) && menu != null) {
					menu.getPopupMenu().show(JSplitIconButton.this, 1, getHeight() - 1);
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			getModel().setPressed(false);
			repaint();
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (isInside(e) && !isInsideTriangle(e)) {
				doClick();
				fireActionPerformed(new ActionEvent(this, e.getID(), e.paramString(), e.getWhen(), e.getModifiers()));
			}
			super.mouseClicked(e);
		}

		private void checkRollover(MouseEvent event) {
			boolean inside = isInside(event);
			// Repaints only when the rollover flag flips, so moves within the button don't repaint
			// each time.
			if (inside != getModel().isRollover()) {
				getModel().setRollover(inside);
				repaint();
			}
		}

		/**
		 * Strict comparisons leave out the one-pixel edge; a 40 by 24 button accepts x from 1 to
		 * 38 and y from 1 to 22.
		 */
		private boolean isInside(MouseEvent event) {
			int x = event.getX(), y = event.getY();
			int h = getHeight() - 1;
			int w = getWidth() - 1;
			return x > 0 && x < w && y > 0 && y < h;
		}

		private boolean isInsideTriangle(MouseEvent event) {
			int x = event.getX(), y = event.getY();
			int h = getHeight() - 1;
			int w = getWidth() - 1;
			// For a 40 pixel wide button w is 39, so x must lie from 25 to 38; y stays 3 pixels
			// clear of the top and bottom.
			return x > w - (14 + 1) && x < w && y > 2 && y < h - 2;
		}
	}
}
