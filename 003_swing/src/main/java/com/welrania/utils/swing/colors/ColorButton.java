/*
 * A compact Swing control that paints the current ARGB color as a swatch on the left and a small
 * color wheel in a square cell at its right end. A single mouse adaptor tracks which of the two
 * regions the pointer is over, both for rollover hints and for clicks. A click on the swatch
 * toggles a ColorChooserMenu popup built from the palette and custom colors, and a click on the
 * wheel opens a JColorChooser dialog. Both routes end in the private setColor overload, which
 * stores the value, repaints and notifies the registered action listeners, while the public
 * setColor only stores and repaints. The popup is built lazily and rebuilt whenever the custom
 * color set reports a new change count.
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
import java.awt.image.BufferedImage;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Button that offers to pick a color. May offer to select directly from color used in our program,
 * or allow to select a custom (RGB) color. 
 * With optional transparency.
 */
public class ColorButton extends JComponent {

    private static final long serialVersionUID = 1L;
    
    /**
     * Packed as alpha in bits 24 to 31, then red, green and blue, the layout toColor and toInt
     * convert to and from; the default is opaque white.
     */
    private int argb = 0xFFFFFFFF;
    private boolean supportAlpha = false;
    private final String name;
    /**
     * A copy-on-write list lets a listener add or remove listeners while setColor is iterating,
     * because the loop walks a snapshot instead of throwing ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ActionListener> actionListeners = new CopyOnWriteArrayList<ActionListener>();
    /**
     * Set by the mouse adaptor and read by paintComponent; the two flags are independent because
     * the swatch and the wheel cell are hit-tested separately.
     */
    private boolean isRolloverArea = false;
    private boolean isRolloverWheel = false;
    private final ColorChooserMenu.ColorPalette palette;
    private final CustomColors customColors;
    /**
     * Change count of customColors when the popup was last built, or -1 when there are no custom
     * colors; getPopup compares against it to notice edits.
     */
    private long customColorsVersion = -1;
    private ColorChooserMenu popup = null;
    private ActionListener popupListener;
    
    /**
     * Rendered once at class load on a 50 by 50 grid and shared by every button; paintComponent
     * scales it to fit the button height.
     */
    private static BufferedImage image = createColorWheel(50);
    
    /**
     * @param name Name to be shown
     * @param argb Initial color value
     * @param supportAlpha Offer alpha setting to the user.
     */
    public ColorButton(String name, int argb, boolean supportAlpha) {
        // Uses the 63-color default palette and whatever ColorChooserMenu holds as default custom
        // colors at this moment, which is null until setDefaultCustomColors has been called.
        this(name, argb, ColorChooserMenu.Default63ColorPalette.INSTANCE, ColorChooserMenu.getDefaultCustomColors(), supportAlpha);
    }
    
    /**
     * @param name Name to be shown
     * @param argb Initial color value
     * @param palette Color palette
     * @param customColors {@link CustomColors} be offered to the user. May be null.
     * @param supportAlpha Offer alpha setting to the user.
     */
    public ColorButton(String name, int argb, ColorChooserMenu.ColorPalette palette, CustomColors customColors, boolean supportAlpha) {
        this.name = name;
        this.argb = argb;
        this.palette = palette;
        this.customColors = customColors;
        // Snapshot of the change count so that getPopup can tell whether the custom colors were
        // edited after construction.
        this.customColorsVersion = (customColors==null)? -1 : customColors.getChangeCount();
        this.supportAlpha = supportAlpha;
        // One adaptor is registered as both mouse and motion listener, since rollover must be
        // updated on every move as well as on enter and exit.
        ColorButtonMouseAdaptor ma = new ColorButtonMouseAdaptor();
        addMouseListener(ma);
        addMouseMotionListener(ma);
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        actionListeners.remove(listener);
    }
    
    // --------------------------------------------------------------- //
    // --------------------- GET & SET COLOR ------------------------- //
    // --------------------------------------------------------------- //
    
    /**
     * @return the currently selected color value
     */
    public int getColor() {
        return argb;
    }
    
    /**
     * Set passed color, without causing action events to be fired.
     * @param argb
     */
    public void setColor(int argb) {
        this.argb = argb;
        repaint();
    }
    
    /**
     * Used for popup and dialog selections only; the event is rebuilt with this button as source
     * so listeners never see the menu or the mouse adaptor, while id, command, time and modifiers
     * are kept.
     */
    private void setColor(int argb, ActionEvent e) {
        this.argb = argb;
        repaint();
        ActionEvent copy = new ActionEvent(this, 
                                           e.getID(),
                                           e.getActionCommand(),
                                           e.getWhen(), 
                                           e.getModifiers());
        for (ActionListener l : actionListeners) {
            l.actionPerformed(copy);
        }
    }
    
    // --------------------------------------------------------------- //
    // ---------------------------- POPUP ---------------------------- //
    // --------------------------------------------------------------- //

    private ColorChooserMenu getPopup() {
        // ColorChooserMenu lays out its panes once in its constructor, so a menu is reused only
        // while the custom colors still report the change count recorded when it was built.
        if ((popup == null) || 
            ((customColors != null) && 
             (customColorsVersion != customColors.getChangeCount()))) {
            // The old menu is detached first so that it can no longer call back into this button.
            if (popup != null) {
                popup.removeActionListener(popupListener);
            }
            popup = new ColorChooserMenu(this.name,
                                         this.palette,
                                         customColors,
                                         supportAlpha, // include alpha slider
                                         false, // no show recent colors
                                         false); // no option for "more"
            popupListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reads the popup field when the event arrives, which is the menu this
                    // listener was attached to, and takes its color including alpha.
                    ColorButton.this.setColor(popup.getColorARGB(), e);
                }
            };
            popup.addActionListener(popupListener);
            // Recording the new count lets the following calls reuse this menu until the custom
            // colors change again.
            customColorsVersion = (customColors==null)? -1 : customColors.getChangeCount();
        }
        return popup;
    }
    

    // --------------------------------------------------------------- //
    // --------------------- COLOR WHEEL IMAGES ---------------------- //
    // --------------------------------------------------------------- //
    
    /**
     * @param radius The width and height in pixels of the color wheel image.
     */
    private static BufferedImage createColorWheel(int radius) {
        // Each pixel inside the circle gets its hue from its angle around the centre, its
        // saturation from its distance to the centre and full brightness; pixels outside are left
        // fully transparent. The parameter is the side of the square, and radius2 is the circle's
        // real radius.
        BufferedImage image = new BufferedImage(radius, radius, BufferedImage.TYPE_INT_ARGB);
        float brightness = 1.0f;
        float saturation = 0.5f;
        float radius2 = (float)radius/2;
        float feather = 1.2f;
        
        int[] line = new int[radius]; // buffer
        for (int y = 0; y < radius; y++) {
            float dy = y - radius/2.0f;
            for (int x = 0; x < radius; x++) {
                float dx = x - radius/2.0f;
                // determine the angle in the wheel
                // note that atan(0, 0) is defined as 0.
                double theta = Math.atan2(dy, dx) - 4.5 * Math.PI / 3.0; // 270 degrees = (3/2)*PI
                if (theta < 0.0) {
                    theta += 2.0 * Math.PI;
                }
                // Angle has now been calculated to be between 0 and 2 PI.
                double r = Math.sqrt(dx*dx + dy*dy);
                
                if (r <= radius2) {
                    float hue = (float)(theta / (2.0 * Math.PI));
                    // Saturation rises from 0 at the centre to 1 at the rim and replaces the 0.5
                    // set above.
                    saturation =(float)(r/radius2);
                    line[x] = Color.HSBtoRGB(hue, saturation, brightness);
                    if (r > radius2 - feather) {
                        // Fades alpha across the outer 1.2 pixels for a smooth edge. Example with
                        // side 50: radius2 is 25, and a pixel at r 24.4 gets 255 minus 255 times
                        // 0.6 over 1.2, so alpha 127.
                        int a = (int)(0xFF - (0xFF * (r - radius2 + feather)/feather));
                        if (a < 0) a = 0;
                        if (a > 255) a = 255;
                        // HSBtoRGB returns alpha 0xFF, so masking with a shifted into the top byte
                        // plus 0xFFFFFF keeps the RGB bits and leaves exactly a as alpha.
                        line[x] = line[x] & (0xFFFFFF + (a<<24));
                    }
                } else {
                    line[x] = 0;
                }
            }
            // Writes the finished row from the reused buffer, so a single int array serves all
            // rows.
            image.getRaster().setDataElements(0, y, radius, 1, line);
        }
        return image;
    }
    

    // --------------------------------------------------------------- //
    // --------------------------- PAINTING ---------------------------//
    // --------------------------------------------------------------- //
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        boolean enabled = isEnabled();
        
        Insets insets = new Insets(0, 0, 0, 0);
        Border border = getBorder();
        if (border != null) {
            insets = border.getBorderInsets(this);

        }

        // One pixel of margin inside the border leaves room for the outline drawn last.
        int x        = 1 + insets.left;
        int y        = 1 + insets.top;
        int h        = this.getHeight() - 2 - insets.top - insets.bottom;
        int w        = this.getWidth()  - 2 - insets.right - insets.left;

        Graphics2D g2 = (Graphics2D) g;
        SwingUtils.enableAntiAliasing(g2);
        
        // background
        
        g.setColor(this.getBackground());
        g.fillRoundRect(x, y, w, h, 3, 3);

        // background of colour wheel when rollover
        
        if ((enabled) && (isRolloverWheel)) {
            g.setColor(Color.LIGHT_GRAY);
            // The wheel cell is the h by h square at the right end; its left edge x+w-h is also
            // where the divider line is drawn.
            g.fillRect(x+w-h, y, h, h);
        }
        
        // Draw triangel in foreground color
        
        g.setColor(getForeground());
        // Triangle in the foreground color under the swatch; the swatch drawn next covers it
        // almost completely, so it only shows through when the color's alpha is below 255.
        g.fillPolygon(new int[] { x+3 , x+3,      x+w-3-h },
                      new int[] { y+3 , y+h-2,    y+h-2    },
                      3);
        
        // Draw color rectangle
        
        g.setColor(toColor(argb));
        g.fillRect(x+3, y+3, w-6-h, h-6);
        
        // Draw colour wheel
        
        g.drawImage(image, x+w-h+2,y+2, h-4, h-4, null);
        
        // Small triangle when the color area is rolled over
        
        if ((enabled) && (isRolloverArea)) {
            // Small downward arrow at the lower right of the swatch, colored for contrast with the
            // swatch.
            int xx = x+w-4-h;
            int yy = y+h-4;
            Color c = toColor(argb);
            int br1 = brightness(c.getRed(), c.getGreen(), c.getBlue());
            // Example: pure red (255, 0, 0) gives sqrt(255 squared times 0.241), about 125, below
            // 130, so the arrow is drawn white.
            if (br1 < 130) {
                g.setColor(Color.WHITE);
            } else {
                g.setColor(Color.BLACK);
            }
            g.fillPolygon(new int[] { xx-10, xx ,   xx-5 },
                          new int[] { yy-5 , yy-5 , yy  },
                          3);
        }
        
        if (enabled) {
            g2.setColor(Color.GRAY);
        } else {
            g2.setColor(Color.LIGHT_GRAY);
        }
        
        g2.drawRoundRect(x, y, w, h, 3, 3);
        // Divider between the swatch and the wheel cell.
        g2.drawLine(x+w-h, y, x+w-h, y+h);
    }
    
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(50, 22);
    }
    
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(40, 15);
    }

    private class ColorButtonMouseAdaptor extends MouseAdapter {
        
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

        /**
         * Repaints only when a flag actually changes, not on every motion event; on exit the
         * coordinates lie outside both regions, so both flags are cleared.
         */
        private void checkRollover(MouseEvent event) {
            boolean inside = isInsideColorArea(event);
            if (inside != isRolloverArea) {
                isRolloverArea = inside;
                ColorButton.this.repaint();
            }
            inside = isInsideColorWheel(event);
            if (inside != isRolloverWheel) {
                isRolloverWheel = inside;
                ColorButton.this.repaint();
            }
        }
        
        /**
         * Hit-tests against the raw component size without border insets. Example for 50 by 22: h
         * is 21 and w is 49, so the swatch accepts x from 3 to 25 and y from 3 to 18.
         */
        private boolean isInsideColorArea(MouseEvent event) {
            int x = event.getX();
            int y = event.getY();
            int h = ColorButton.this.getHeight() - 1;
            int w = ColorButton.this.getWidth()  - 1;
            return ((x > 2) && (x < w-h-2) && 
                    (y > 2) && (y < h-2));
        }
        
        /**
         * For the same 50 by 22 button, the wheel cell accepts x from 29 to 48 and y from 1 to 20.
         */
        private boolean isInsideColorWheel(MouseEvent event) {
            int x = event.getX();
            int y = event.getY();
            int h = ColorButton.this.getHeight() - 1;
            int w = ColorButton.this.getWidth()  - 1;
            return ((x > w-h) && (x < w) && 
                    (y > 0) && (y < h));
        }
        
        @Override
        public void mouseClicked(MouseEvent event) {
           if (!isEnabled()) {
               return;
           }
            
           if (isInsideColorArea(event)) {
               ColorChooserMenu popup = getPopup();
               // A second click on the swatch while the menu is showing closes it instead of
               // reopening it.
               if (popup.getPopupMenu().isShowing()) {
                   popup.setPopupMenuVisible(false);
                   popup.getPopupMenu().setVisible(false);
               } else {
                   // Loads the current color first so the menu highlights the matching pane and
                   // sets its transparency field.
                   popup.setColor(argb);
                   popup.getPopupMenu().show(ColorButton.this, 0, ColorButton.this.getHeight());
               }
           }

           if (isInsideColorWheel(event)) {
               // Modal dialog; it returns null on cancel, and the current color is then kept.
               Color color = JColorChooser.showDialog(null, name, ColorButton.toColor(argb));
               if (color != null) {
                   // The event is created with the adaptor as source, but the private setColor
                   // rebuilds it with the button as source.
                   ColorButton.this.setColor(toInt(color), 
                                             new ActionEvent(this, 
                                                             event.getID(), 
                                                             event.paramString(), 
                                                             event.getWhen(), 
                                                             event.getModifiers()));
               }
           }
        }
    
    }
    
    // --------------------------------------------------------------- //
    // --------------------------- UTILITIES --------------------------//
    // --------------------------------------------------------------- //

    private static Color toColor(int argb) {
        // Example: 0x80FF0000 unpacks to alpha 128, red 255, green 0, blue 0.
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8)  & 0xFF;
        int b = (argb)       & 0xFF;
        return new Color(r, g, b, a);
    }
    
    private static int toInt(Color color) {
        // Inverse of toColor, packing alpha into the top byte.
        return (color.getAlpha() << 24)|(color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue());
    }
    
    /**
     * Weighted RGB magnitude; the weights add up to 1, so white gives 255 and black gives 0.
     */
    private static int brightness(int r, int g, int b) {
        // perceived brightness
        return (int) Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068);
    }
    
}
