/*
 * Toggle button that shows only its icons, with no border or filled background, optionally
 * switching to a second icon when selected.
 */
package com.welrania.utils.swing;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class JIconToggleButton extends JToggleButton {

    private static final long serialVersionUID = 1L;

    /**
     * Create the icon button.
     */
    public JIconToggleButton(final Icon defaultIcon) {
        this(defaultIcon, null);
    }

    public JIconToggleButton(final Icon defaultIcon, final Icon selectedIcon) {
        super(defaultIcon);
        setBorder(null);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setOpaque(false);

        // A null second icon is skipped, keeping the button's own selected-icon default.
        if(selectedIcon != null) {
            setSelectedIcon(selectedIcon);
        }
    }

    /**
     * Each icon change reapplies the borderless, unfilled settings.
     */
    @Override
    public void setIcon(final Icon defaultIcon) {
        super.setIcon(defaultIcon);
        setBorder(null);
        setBorderPainted(false);
        setContentAreaFilled(false);
    }

    @Override
    public void setSelectedIcon(final Icon selectedIcon) {
        super.setSelectedIcon(selectedIcon);
        setBorder(null);
        setBorderPainted(false);
        setContentAreaFilled(false);
    }

}
