/*
 * Draws a small white rounded box with a filled circle whose diameter is the chosen size, and
 * opens a SizeChooserMenu popup below itself when clicked. The popup owns the choice: its action
 * listener copies the popup's size back through setChosenSize, which repaints and re-fires the
 * event to this button's own listeners with the button as source. A nested mouse adapter tracks
 * hover to draw a dropdown arrow and toggles the popup on clicks inside the inner area.
 */
package com.welrania.utils.swing.colors;

import com.welrania.utils.swing.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class SizeButton extends JComponent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Circle color as packed ARGB, opaque black by default; unpacked by toColor when painting.
	 */
	private int argb = 0xFF000000;
	
	private float size = 1;
	private boolean showSlider = false;
	private final String name;

	private final CopyOnWriteArrayList<ActionListener> actionListeners = new CopyOnWriteArrayList<ActionListener>();

	private boolean isRollover = false;

	private SizeChooserMenu popup;

	public SizeButton(String name, float size, boolean showSlider, float maxSize)
	{
		super();

		this.name = name;
		this.size = size;
		this.showSlider = showSlider;

		// The popup gets the same name, slider flag and maximum size as this button.
		this.popup = new SizeChooserMenu(name, new SizeChooserMenu.DefaultSizePalette(), showSlider, maxSize);
		this.popup.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setChosenSize(popup.getChosenSize(), e);
			}
		});

		SizeButtonMouseAdaptor ma = new SizeButtonMouseAdaptor();
		this.addMouseListener(ma);
		this.addMouseMotionListener(ma);
	}

	public void addActionListener(ActionListener listener)
	{
		this.actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		this.actionListeners.remove(listener);
	}

	public void setColor(int argb)
	{
		this.argb = argb;
		repaint();
	}

	private void setChosenSize(float size, ActionEvent e)
	{
		this.size = size;
		repaint();
		// Copies id, command, time and modifiers but replaces the source, so listeners see this
		// button rather than the popup.
		ActionEvent e2 = new ActionEvent(this, e.getID(),
				e.getActionCommand(), e.getWhen(), e.getModifiers());
		// The copy-on-write list lets a listener add or remove listeners during this loop without
		// breaking the iteration.
		for (ActionListener l : actionListeners)
			l.actionPerformed(e2);
	}

	public float getChosenSize()
	{
		return size;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		boolean enabled = this.isEnabled();
		Insets insets = new Insets(0, 0, 0, 0);
		Border b = getBorder();
		if (b != null)
			insets = b.getBorderInsets(this);
		// With no border at the preferred 38x22 size this gives x=1, y=1, w=36, h=20, so the
		// circle is centered at (19, 11).
		int x = 1 + insets.left;
		int y = 1 + insets.top;
		int h = getHeight() - 2 - insets.top - insets.bottom;
		int w = getWidth() - 2 - insets.left - insets.right;
		Graphics2D g2 = (Graphics2D) g;

		SwingUtils.enableAntiAliasing(g2);
		g.setColor(Color.WHITE);
		g.fillRoundRect(x, y, w, h, 3, 3);

		// show color
		g.setColor(toColor(argb));
		SwingUtils.enableAntiAliasing(g2);
		g2.fill(new Ellipse2D.Float(x + w / 2f - size / 2f, y + h / 2f - size /2f, size, size));

		// show dropdown arrow...
		if (enabled && isRollover)
		{
			// For that 36x20 area xx=33 and yy=17, giving a downward triangle with corners
			// (23,12), (33,12) and (28,17).
			int xx = x + w - 4;
			int yy = y + h - 4;
			g.setColor(Color.BLACK);
			g.fillPolygon(new int[] { xx - 10, xx, xx - 5 },
					new int[] { yy - 5, yy - 5, yy }, 3);
		}

		if (enabled) g2.setColor(Color.GRAY); else g2.setColor(Color.LIGHT_GRAY);
		// border
		g2.drawRoundRect(x, y, w, h, 3, 3);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(38, 22);
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(15, 15);
	}

	private class SizeButtonMouseAdaptor extends MouseAdapter
	{
		public void mouseEntered(MouseEvent event)
		{
			checkRollover(event);
		}

		public void mouseExited(MouseEvent event)
		{
			checkRollover(event);
		}

		public void mouseMoved(MouseEvent event)
		{
			checkRollover(event);
		}

		private void checkRollover(MouseEvent event)
		{
			boolean inside = isInsideArea(event);
			if (inside != isRollover)
			{
				isRollover = inside;
				repaint();
			}
		}

		private boolean isInsideArea(MouseEvent event)
		{
			int x = event.getX();
			int y = event.getY();
			// The hit area keeps a 2-pixel band clear: at 38x22, w=37 and h=21, so a point counts
			// as inside only when 2 < x < 35 and 2 < y < 19.
			int h = SizeButton.this.getHeight() - 1;
			int w = SizeButton.this.getWidth() - 1;
			return x > 2 && x < w - 2 && y > 2 && y < h - 2;
		}

		public void mouseClicked(MouseEvent event)
		{
			if (!isEnabled())
				return;
			if (isInsideArea(event))
			{
				// A second click inside closes the open popup instead of reopening it.
				if (popup.getPopupMenu().isShowing())
				{
					popup.setPopupMenuVisible(false);
					popup.getPopupMenu().setVisible(false);
				}
				else
				{
					// Syncs the popup's highlighted cell and slider to the current size without
					// firing an action, then shows the popup at the button's lower left corner.
					popup.setSize(size);
					popup.getPopupMenu().show(SizeButton.this, 0, getHeight());
				}
			}
		}
	}

	private static Color toColor(int argb)
	{
		// Shifts out each byte of the ARGB int; 0xFF000000 gives alpha 255 and red, green and blue
		// 0, which is opaque black.
		int a = (argb >> 24) & 0xFF;
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;

		return new Color(r, g, b, a);
	}
}
