package com.welrania.utils.swing.colors;

import com.welrania.utils.swing.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A strip of one colour fading out from left to right, with a marker at the transparency value
 * in percent (0 opaque, 100 transparent). The user drags the marker or uses the arrow keys. A
 * ChangeEvent fires on every change of the value, setValue included; an ActionEvent only when the
 * user finishes: on mouse release and on each arrow key.
 */
public class TransparencySlider extends JComponent {

	private static final long serialVersionUID = 1L;
	private static final int INSET = 4;

	private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
	private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<>();
	private double value;
	private int rgb;

	public TransparencySlider(double value, int rgb) {
		this.value = clamp(value);
		this.rgb = rgb & 0xFFFFFF;
		setFocusable(true);
		setPreferredSize(new Dimension(100, 20));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				setValue(valueAt(e.getX()));
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				setValue(valueAt(e.getX()));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				setValue(valueAt(e.getX()));
				fireAction();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int step = e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_UP ? 1
						: e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_DOWN ? -1 : 0;
				if (step != 0) {
					setValue(Math.round(getValue()) + step);
					fireAction();
				}
			}
		});
	}

	private static double clamp(double value) {
		return Math.max(0, Math.min(100, value));
	}

	private double valueAt(int x) {
		return 100.0 * (x - INSET) / Math.max(1, getWidth() - 2 * INSET);
	}

	public double getValue() {
		return this.value;
	}

	/**
	 * Clamped to 0..100; fires a ChangeEvent when the value changes.
	 */
	public void setValue(double value) {
		value = clamp(value);
		if (value != this.value) {
			this.value = value;
			repaint();
			ChangeEvent event = new ChangeEvent(this);
			for (ChangeListener l : this.changeListeners) {
				l.stateChanged(event);
			}
		}
	}

	/**
	 * The colour of the strip; only the low 24 bits are used.
	 */
	public void setColor(int rgb) {
		this.rgb = rgb & 0xFFFFFF;
		repaint();
	}

	public void addChangeListener(ChangeListener listener) {
		this.changeListeners.add(listener);
	}

	public void addActionListener(ActionListener listener) {
		this.actionListeners.add(listener);
	}

	private void fireAction() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "transparency");
		for (ActionListener l : this.actionListeners) {
			l.actionPerformed(event);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		SwingUtils.enableAntiAliasing(g2);
		int w = getWidth() - 2 * INSET;
		int h = getHeight() - 2 * INSET;
		Color color = new Color(this.rgb);
		g2.setPaint(new GradientPaint(INSET, 0, color, INSET + w, 0, new Color(this.rgb, true)));
		g2.fillRect(INSET, INSET, w, h);
		g2.setColor(Color.GRAY);
		g2.drawRect(INSET, INSET, w, h);
		int x = INSET + (int) Math.round(w * this.value / 100);
		g2.setColor(hasFocus() ? Color.BLUE : Color.DARK_GRAY);
		g2.fillRect(x - 2, 1, 4, getHeight() - 2);
		g2.dispose();
	}
}
