package com.welrania.utils.swing.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * An icon of a logical size whose image has factor times as many pixels in each direction, for
 * HiDPI screens: the image is painted scaled into the logical size.
 */
public class ScaledImageIcon implements Icon {

	private final BufferedImage image;
	private final int width;
	private final int height;

	public ScaledImageIcon(BufferedImage image, int width, int height, int factor) {
		this.image = image;
		this.width = width;
		this.height = height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.drawImage(this.image, x, y, this.width, this.height, c);
	}

	@Override
	public int getIconWidth() {
		return this.width;
	}

	@Override
	public int getIconHeight() {
		return this.height;
	}
}
