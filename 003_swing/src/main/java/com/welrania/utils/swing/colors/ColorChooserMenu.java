/*
 * A JMenu whose only item is a panel of fixed-size color panes in a GridBagLayout: the palette
 * grid, then optional custom colors, a transparency field, a row of recent colors and a More
 * Colors button beside a custom pane. All rows are laid out once in the constructor, so a changed
 * custom color set needs a new menu. Releasing the mouse on a pane, committing the transparency
 * field or accepting the full chooser dialog stores the color through internalSetColor, closes the
 * menu path and fires an action event, after which listeners read getColor or getColorARGB. The
 * chosen color is kept opaque for the pane lookup, with alpha held in the transparency field, and
 * recent colors are a static list shared by every menu.
 */
package com.welrania.utils.swing.colors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

// ---------------------------------------------------------------------------
//
// Menu showing a grid of palette colors and custom colors, optionally with
// a transparency field, recently used colors and a full color chooser.
//
// --------------------------------------------------------------------------- //
public class ColorChooserMenu extends JMenu {

  private static final long serialVersionUID = 1L;

  /**
   * Process-wide default read by the shorter constructors when they run; null until
   * setDefaultCustomColors is called.
   */
  private static CustomColors DEFAULT_CUSTOM_COLORS = null;
  
  private final Border unselectedBorder;
  private final Border selectedBorder;
  private final Border activeBorder;
  /**
   * Maps each displayed color to its pane so internalSetColor can highlight the pane of a chosen
   * color; when the same color appears twice, the pane added later replaces the earlier one in the
   * map.
   */
  private final HashMap<Color, ColorPane> paneTable;
  /**
   * The highlighted pane, or null when the current color matches no pane.
   */
  private ColorPane colorPane;
  /**
   * Always opaque once set by setColor; the alpha lives in alphaSlider while offerAlpha is true.
   */
  private Color color = null;
  private final boolean offerAlpha;
  private TransparencyField alphaSlider = null;
  private final boolean showMore;
  private final boolean showRecent;
  /**
   * Holds a color that matches no pane, such as one picked in the full chooser; it is added to the
   * panel only when showMore is true.
   */
  private final ColorPane customColorPane = new ColorPane(Color.WHITE);
  /**
   * Static, so every menu in the process shares one history, newest at index 0; the static block
   * fills it with white.
   */
  private static Color[] recentColors = new Color[10];
  private final ColorPane[] recentColorPanes;
  
  static {
      for (int i = 0; i < recentColors.length; i++) {
        recentColors[i] = new Color(255,255,255);
      }
  }

    /**
     * Holds 63 colors that fill 7 rows of 9. getColors returns the internal array itself, so a
     * caller that changes it changes the shared INSTANCE.
     */
    public static class Default63ColorPalette implements ColorPalette {
        public static final Default63ColorPalette INSTANCE = new Default63ColorPalette();
        private Color[] colors = new Color[] {
                new Color(16764108),
                new Color(16772795),
                new Color(16777147),
                new Color(14548957),
                new Color(12316347),
                new Color(11202303),
                new Color( 39423  ),
                
                new Color(16764159),
                new Color(16777215),
                new Color(16751001),
                new Color(16764057),
                new Color(16777113),
                new Color(11206570),
                new Color(10079385),
                new Color(8969727 ),
                new Color( 26367  ),
                
                new Color(16755455),
                new Color(14540253),
                new Color(16737894),
                new Color(16755302),
                new Color(16777062),
                new Color( 8978312),
                new Color( 6728294),
                new Color( 4504575),
                new Color(   13311),
                
                new Color(16738047),
                new Color(12303291),
                new Color(16711680),
                new Color(16746496),
                new Color(16776960),
                new Color(   65280),
                new Color(   34816),
                new Color(   43775),
                new Color(     255),
                new Color(16711935),
                
                new Color( 8947848),
                new Color(12255232),
                new Color(12281344),
                new Color(13421568),
                new Color(   56576),
                new Color(   26112),
                new Color(   30651),
                new Color(     187),
                new Color(12255419),
                
                new Color(   6710886),
                new Color(   8912896),
                new Color(   8930304),
                new Color(  11184640),
                new Color(     47872),
                new Color(     17408),
                new Color(     21896),
                new Color(       136),
                new Color(   8913032),
                
                new Color(   3355443 ),
                new Color(   4456448 ),
                new Color(   4465152 ),
                new Color(   6710784 ),
                new Color(     39168 ),
                new Color(      8704 ),
                new Color(     13141  ),
                new Color(        85  ),
                new Color(   4456516 ),
                
                // Black!
                new Color( 0 )
            };
        
        public int getNumCols() {
            return 9;
        }

        public int getNumRows() {
            return 7;
        }

        public Color[] getColors() {
            return colors;
        }
    }
    
    /**
     * The constructor places getColors()[i] at column i % getNumCols() and row i / getNumCols().
     */
    public interface ColorPalette {
        int getNumCols();
        int getNumRows();
        Color[] getColors();
    }

  // ---------------------------------------------------------------------------
  public ColorChooserMenu(String name) {
      this(name, Default63ColorPalette.INSTANCE, false, false, false);
  }

  // ---------------------------------------------------------------------------
  public ColorChooserMenu(
          String name, 
          ColorPalette palette, 
          boolean showAlpha,
          boolean showRecent,
          boolean showMore) {
      // The static default is read here, so a later setDefaultCustomColors does not affect a menu
      // that already exists.
      this(name, palette, DEFAULT_CUSTOM_COLORS, showAlpha, showRecent, showMore);
  }
  
  // ---------------------------------------------------------------------------
  public ColorChooserMenu(
          String name, 
          ColorPalette palette, 
          CustomColors customColors,
          boolean showAlpha,
          boolean showRecent,
          boolean showMore) {
    super(name);

    this.offerAlpha = showAlpha;
    this.showRecent = showRecent;
    this.showMore   = showMore;
    
    // Borders take the menu's colors at construction time; the hover and selected borders look the
    // same.
    unselectedBorder = new LineBorder(getBackground(), 1);
    selectedBorder = new LineBorder(getForeground(), 2);
    activeBorder = new LineBorder(getForeground(), 2);
    // The custom pane was built before the borders existed.
    customColorPane.setBorder(unselectedBorder);

    JPanel p = new JPanel();
    p.setBorder(new EmptyBorder(5, 5, 5, 5));
    p.setLayout(new GridBagLayout());
    this.paneTable = new HashMap<Color, ColorPane>();

    // Normal colors
    
    GridBagConstraints gbc;
    int cnt = 0;
    int row = 0;
    for (Color c : palette.getColors()) {
      gbc = new GridBagConstraints();
      // Example with 9 columns: the color at index 20 goes to column 2, row 2.
      gbc.gridx = cnt % palette.getNumCols();
      row   = cnt / palette.getNumCols();
      gbc.gridy = row;
      ColorPane pn = new ColorPane(c);
      p.add(pn, gbc);
      this.paneTable.put(c, pn);
      cnt++;
    }
    
    // Custom colors
    
    if ((customColors != null) && (customColors.size() > 0)) {
        
        // Divider
        
        row++;
        // An empty panel in its own row separates the palette from the custom colors.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        JPanel divider = new JPanel();
        p.add(divider, gbc);
        
        // Custom colors
        
        row++;
        List<CustomColors.ColorEntry> colors = customColors.getColors();
        int n = customColors.size();
        for (int i = 0; i < n; i++) {
            gbc = new GridBagConstraints();
            // Custom colors restart at column 0 on the row after the divider and wrap at the
            // palette's column count.
            gbc.gridx = i % palette.getNumCols();
            int customRow = i / palette.getNumCols();
            gbc.gridy = row + customRow;
            ColorPane pn = new ColorPane(colors.get(i).getColor());
            p.add(pn, gbc);
            this.paneTable.put(colors.get(i).getColor(), pn);
        }
        row += customColors.size() / palette.getNumCols();
        
    }

    // Transparency (OPTIONAL!)
    
    if (offerAlpha) {
        
        row++;
        gbc = new GridBagConstraints();
        // The label takes this row and the counter moves on, so the field spans the two rows below
        // it.
        gbc.gridy      = row++;
        gbc.gridwidth  = palette.getNumCols();
        p.add(new JLabel("Transparency:"), gbc);
        
        gbc.gridwidth  = palette.getNumCols();
        gbc.gridheight = 2;
        gbc.weighty = 1;
        gbc.gridy      = row;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The field's value is a transparency percentage: 0 means opaque and 100 means fully
        // transparent, as getColor converts it.
        alphaSlider = new TransparencyField(0.0, 0);
        alphaSlider.setFont(UIManager.getFont("ToolTip.font"));
        p.add(alphaSlider, gbc);
        alphaSlider.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing the menu selection path closes the menu before listeners are told about
                // the new alpha.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                doSelection();
            }
        });
        
        row += 2;
    
    }

    // Recent colors (OPTIONAL!)
    
    if (showRecent) {

        row++; // For label
        
        gbc = new GridBagConstraints();
        gbc.gridy      = row++;
        gbc.gridwidth  = palette.getNumCols();
        p.add(new JLabel("Recent:"), gbc);

        gbc.gridy      = row;
        gbc.gridwidth  = 1;
        // Recent colors fill at most one row, capped by both the history length of 10 and the
        // column count.
        int maxRecent = Math.min(recentColors.length, palette.getNumCols());
        recentColorPanes = new ColorPane[maxRecent];
        for (int i = 0; i < maxRecent; i++) {
          recentColorPanes[i] = new ColorPane(recentColors[i]);
          gbc.gridx = i;
          p.add(recentColorPanes[i], gbc);
        }
        
    } else {
        recentColorPanes = null;
    }
 
    // Full color choose + "custom color" (OPTIONAL!)
    
    if (showMore) {
        
        row++;
        
        gbc = new GridBagConstraints();
        gbc.gridy      = row;
        gbc.gridwidth  = palette.getNumCols()-1;
        JButton button = new JButton("More Colors\u2026");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The menu is hidden before the modal dialog opens.
                ColorChooserMenu.this.setPopupMenuVisible(false);
                Color color = JColorChooser.showDialog(null, name, getColor());
                if (color != null) {
                  internalSetColor(color);
                  customColorPane.setColor(color);
                  // A dialog color that matches no pane falls back to the custom pane as the
                  // highlighted one.
                  if (colorPane == null) {
                      colorPane = customColorPane;
                      customColorPane.setSelected(true);
                  }
                  MenuSelectionManager.defaultManager().clearSelectedPath();
                  doSelection();
                }
            }
        });
        p.add(button, gbc);

        gbc.gridwidth  = 1;
        gbc.gridx      = palette.getNumCols()-1;
        p.add(customColorPane, gbc);

    }
    
    add(p);

  }

  // ---------------------------------------------------------------------------

  public static void setDefaultCustomColors(CustomColors colors) {
      // Affects only menus created after this call.
      DEFAULT_CUSTOM_COLORS = colors;
  }
  
  public static CustomColors getDefaultCustomColors() {
      return DEFAULT_CUSTOM_COLORS;
  }
  
  // ---------------------------------------------------------------------------
  private static void addRecentColor(Color c) {
    // Shifts the history one slot to the right, dropping the oldest entry; a repeated color is
    // added again rather than moved to the front.
    System.arraycopy(recentColors, 0, recentColors, 1, recentColors.length-1);
    recentColors[0] = c;
  }

  // ---------------------------------------------------------------------------
  public void setColor(int argb) {
      int a = (argb >> 24) & 0xFF;
      int r = (argb >> 16) & 0xFF;
      int g = (argb >> 8)  & 0xFF;
      int b = (argb)       & 0xFF;
      setColor(new Color(r, g, b, a));
  }

    // ---------------------------------------------------------------------------
  public void setColor(Color c) {
    
    // Alpha is dropped so the pane lookup matches the opaque palette colors. Example: 0x80FF0000
    // selects opaque red and sets the field to 100 minus 128 times 100 over 255, about 49.8.
    Color opaque = new Color(c.getRed(), c.getGreen(), c.getBlue());
    internalSetColor(opaque);
    
    // Only when a custom pane exists does a color that matches no pane take it over.
    if ((this.colorPane == null) && (this.showMore)) {
        this.customColorPane.setColor(c);
        this.customColorPane.setSelected(true);
        this.colorPane = this.customColorPane;
    }
    
    if (this.offerAlpha) {
        this.alphaSlider.setColor(c.getRGB());
        this.alphaSlider.setValue(100.0 - c.getAlpha()*100 / 255.0);
    }
    
  }

  // ---------------------------------------------------------------------------
  private void internalSetColor(Color c) {
    this.color = c;
    if (this.colorPane != null) {
        this.colorPane.setSelected(false);
    }
    this.colorPane = this.paneTable.get(c);
    if (this.colorPane != null) {
        this.colorPane.setSelected(true);
    }
    // Every selection, including one made through setColor, is pushed into the shared history and
    // copied into this menu's recent panes.
    if (this.showRecent) {
        addRecentColor(c);
        for (int i = 0; i < recentColorPanes.length; i++) {
          recentColorPanes[i].setColor(recentColors[i]);
        }
    }
  }

  // ---------------------------------------------------------------------------
  public Color getColor() {
      
    if (this.color == null) {
      return null;
    }
    
    if (this.offerAlpha) {
        // Converts the transparency percentage back to alpha: a field value of 0 gives 255 and 100
        // gives 0.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), 255 - (int)(this.alphaSlider.getValue()*255/100.0));
    }
    
    return this.color;
  }

  // ---------------------------------------------------------------------------
  public int getColorARGB() {
    if (this.color == null) {
      // Returns 0 when no color has been set or picked yet.
      return 0;
    }
    if (this.offerAlpha) {
        int alpha = 255 - (int)(this.alphaSlider.getValue()*255/100.0);
        return (alpha << 24) | (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue());
    }
    // Without the transparency field the result is always fully opaque.
    return 0xFF000000 | (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue());
  }
  
  // ---------------------------------------------------------------------------
  public void doSelection() {
    // fireActionPerformed sends this event to the listeners added through addActionListener, which
    // is how ColorButton learns of a selection.
    fireActionPerformed(new ActionEvent(
            ColorChooserMenu.this, 
            ActionEvent.ACTION_PERFORMED, 
            getActionCommand()));
  }
  
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  class ColorPane extends JPanel implements MouseListener {

    private static final long serialVersionUID = 1L;
    
    protected Color color;
    protected boolean isSelected;

    // ---------------------------------------------------------------------------
    public ColorPane(Color c) {
      setOpaque(true);
      setLayout(null);
      setColor(c);
      setBorder(ColorChooserMenu.this.unselectedBorder);
      addMouseListener(this);
    }

    // ---------------------------------------------------------------------------
    public final void setColor(Color color) {
      this.color = color;
      setBackground(color);
      // Registering with the shared tooltip manager makes it consult the getToolTipText override;
      // this happens again on every color change.
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    // ---------------------------------------------------------------------------
    @Override
    public String getToolTipText() {
      int r = color.getRed();
      int g = color.getGreen();
      int b = color.getBlue();
      // Pads to six hex digits. Example: blue 255 alone gives ff, and 000000ff minus its first 2
      // characters is 0000ff.
      String hS = Integer.toHexString((r<<16)+(g<<8)+b);
      hS = ("000000" + hS).substring(hS.length());
      return "R " + r + ", G " + g + ", B " + b + "; #" + hS;
    }

    // ---------------------------------------------------------------------------
    public Color getColor() {
      return color;
    }

    // ---------------------------------------------------------------------------
    @Override
    public Dimension getPreferredSize() {
      return fixedDimension;
    }

    // ---------------------------------------------------------------------------
    @Override
    public Dimension getMaximumSize() {
      return fixedDimension;
    }

    // ---------------------------------------------------------------------------
    @Override
    public Dimension getMinimumSize() {
      return fixedDimension;
    }

    // ---------------------------------------------------------------------------
    public void setSelected(boolean selected) {
      isSelected = selected;
      if (isSelected) {
        setBorder(ColorChooserMenu.this.selectedBorder);
      } else {
        setBorder(ColorChooserMenu.this.unselectedBorder);
      }
    }

    // ---------------------------------------------------------------------------
    public boolean isSelected() {
      return isSelected;
    }

    // ---------------------------------------------------------------------------
    public void mousePressed(MouseEvent e) {}

    // ---------------------------------------------------------------------------
    public void mouseClicked(MouseEvent e) {}

    // ---------------------------------------------------------------------------
    public void mouseReleased(MouseEvent e) {
      // Selection happens on release: the color is stored, the menu path is cleared so the menu
      // closes, and then listeners are notified.
      ColorChooserMenu.this.internalSetColor(color);
      MenuSelectionManager.defaultManager().clearSelectedPath();
      doSelection();
    }

    // ---------------------------------------------------------------------------
    public void mouseEntered(MouseEvent e) {
      setBorder(ColorChooserMenu.this.activeBorder);
    }

    // ---------------------------------------------------------------------------
    public void mouseExited(MouseEvent e) {
      // Leaving restores the border that matches the selection state, undoing the hover border.
      setBorder(isSelected ? ColorChooserMenu.this.selectedBorder : ColorChooserMenu.this.unselectedBorder);
    }
      
  }
  
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  private static final Dimension fixedDimension = new Dimension(20, 20);
  
}
