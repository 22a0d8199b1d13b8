package com.welrania.utils.swing;

import java.awt.Color;

public final class Colors {

	private Colors() {
	}

	/**
	 * Each colour channel multiplied by factor (0 to 1); alpha is kept.
	 */
	public static Color darker(Color color, double factor) {
		return new Color((int) (color.getRed() * factor), (int) (color.getGreen() * factor),
				(int) (color.getBlue() * factor), color.getAlpha());
	}

	/**
	 * Each colour channel moved towards white, keeping factor (0 to 1) of its distance to 255;
	 * alpha is kept.
	 */
	public static Color lighter(Color color, double factor) {
		return new Color(255 - (int) ((255 - color.getRed()) * factor), 255 - (int) ((255 - color.getGreen()) * factor),
				255 - (int) ((255 - color.getBlue()) * factor), color.getAlpha());
	}
}
