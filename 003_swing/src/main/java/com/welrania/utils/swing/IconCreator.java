package com.welrania.utils.swing;

import com.welrania.utils.swing.icons.ScaledImageIcon;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class paints swing icons with the help of icon painters. The used painter does not have to take care of a
 * retina display. They can just paint the icon in its original resolution in the given graphics and the icon
 * creator takes care of retina display rendering.
 */
public final class IconCreator {


    private IconCreator() {

    }

    /**
     * This interface defines an icon painter. It gets a graphic context to render on, which is scaled for a hidpi
     * double resolution target where needed.
     */
    public interface IconPainter {

        void paint(Graphics2D g);

    }


    /**
     * The painter draws in width by height units. On a retina display the image has twice the
     * pixels in each dimension, e.g. 16x16 becomes 32x32, and is wrapped with its logical size and
     * factor.
     */
    public static Icon createIcon(final int width, final int height, final IconCreator.IconPainter painter) {
        final boolean isRetina = IsRetina.isRetina();
        final int factor = isRetina ? 2 : 1;
        final BufferedImage image;
        if (isRetina) {
            final GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
            // Translucent so that unpainted areas stay transparent.
            image = gc.createCompatibleImage(width * factor, height * factor, Transparency.TRANSLUCENT);
        } else {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
        final Graphics2D g = (Graphics2D) image.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Scaling keeps the painter's coordinates in logical units for both image sizes.
        g.scale(factor, factor);
        painter.paint(g);
        g.dispose();
        if (isRetina) {
            return new ScaledImageIcon(image, width, height, factor);
        } else {
            return new ImageIcon(image);
        }

    }

}
