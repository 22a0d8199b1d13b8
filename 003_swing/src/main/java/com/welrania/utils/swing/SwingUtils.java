package com.welrania.utils.swing;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class SwingUtils {

	private SwingUtils() {
	}

	public static void enableAntiAliasing(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/**
	 * The frame the component sits in, also through dialogs and windows owned by it; a component
	 * in no frame gets Swing's shared hidden root frame, so the result is never null.
	 */
	public static Frame getOwningFrame(JComponent component) {
		Window window = SwingUtilities.getWindowAncestor(component);
		while (window != null && !(window instanceof Frame)) {
			window = window.getOwner();
		}
		return window != null ? (Frame) window : JOptionPane.getRootFrame();
	}
}
