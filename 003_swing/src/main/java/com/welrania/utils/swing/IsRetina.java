/*
 * Detects high-density displays, once for the whole process and per component. A static block sets
 * IS_RETINA at class load from a macOS desktop property equal to 2.0 or from the default screen's
 * transform scale, and isRetina() returns that cached value; isRetina(Component) instead reads the
 * scale of the screen the component is on. A scale above 1.33 counts as high-density: 1.5 or 2.0
 * does, 1.25 does not.
 */
package com.welrania.utils.swing;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Detection of retina/hidpi displays.
 */
public final class IsRetina {

    /**
     * Computed once when the class loads; later display changes don't update it.
     */
    private static boolean IS_RETINA;

    static {
        if (isRetinaMac()) {
            IS_RETINA = true;
        } else if (isRetinaOpenJDK()) {
            IS_RETINA = true;
        } else {
            IS_RETINA = false;
        }
    }

    private IsRetina() {
        // only static class
    }

    public static boolean isRetina() {
        return IS_RETINA;
    }

    private static boolean isRetinaMac() {
        boolean isRetina = false;
        try {
            final Object property = Toolkit.getDefaultToolkit().getDesktopProperty("apple.awt.contentScaleFactor");
            // A missing property, any other value or any exception counts as not high-density.
            isRetina = (property != null && property.equals(new Float(2.0)));
        } catch (final Exception e) {
            // ignore exception
        }
        return isRetina;
    }

    private static boolean isRetinaOpenJDK() {
        try {
            final GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
            final double scale = graphicsDevice.getDefaultConfiguration().getDefaultTransform().getScaleX();
            return (scale > 1.33);
        } catch(final Exception e) {
            return false;
        }
    }

    public static GraphicsDevice getCurrentDevice(final Component component) {
        final GraphicsConfiguration graphicsConfiguration = component.getGraphicsConfiguration();
        // A component without a configuration falls back to the default screen device.
        if(graphicsConfiguration == null) {
            // in the case that the given component is disposed
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        } else {
            return graphicsConfiguration.getDevice();
        }
    }

    public static GraphicsConfiguration getCurrentConfiguration(final Component component) {
        final GraphicsConfiguration graphicsConfiguration = component.getGraphicsConfiguration();
        if(graphicsConfiguration == null) {
            // in the case that the given component is disposed
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        } else {
            return graphicsConfiguration;
        }
    }

    private static double getDisplayScalingFactorJava9(final Component component) {
        return getCurrentConfiguration(component).getDefaultTransform().getScaleX();
    }

    /**
     * Unlike isRetina(), evaluated on every call, for the screen currently holding the component.
     */
    public static boolean isRetina(final Component c) {
        return getDisplayScalingFactorJava9(c) > 1.33;
    }

}
