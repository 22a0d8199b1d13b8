/*
 * Wraps an editable JComboBox in a panel so that typing filters a stored item list by prefix and
 * shows the matches in the popup. Key events on the combo's text editor drive everything: keyTyped
 * rebuilds the model from items on a later event-queue turn, while keyPressed handles Enter
 * (optional custom entry), Escape and Right (completion) and sets hide_flag to suppress the next
 * popup. Each model is capped at LIMIT entries plus two notice rows, which the overridden
 * setSelectedIndex and the cell renderer keep unselectable. With live search on, typing also runs
 * the combo's action listeners through a Debouncer while nothing is selected.
 */
package com.welrania.utils.swing;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class AutoSuggest extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Cap on entries per model; with 100000 items, a model holds the first 500 matches at indices
     * 0 to 499 and the two notice rows at 500 and 501.
     */
    private final static int LIMIT = 500;

    private final JTextField tf;
    /**
     * Ignores any index at or above LIMIT, so the notice rows appended by getSuggestedModel can't
     * be picked by keyboard or mouse; -1 still passes and clears the selection.
     */
    private final JComboBox combo = new JComboBox() {
        private static final long serialVersionUID = 1L;
        public void setSelectedIndex(int anIndex) {
            if (anIndex < LIMIT) {
                super.setSelectedIndex(anIndex);
            }
        }
    };
    /**
     * Full item list that every model is built from, in insertion order unless Enter re-sorted it;
     * the combo's model only ever holds a filtered copy.
     */
    private final Vector<Object> items = new Vector<Object>();
    /**
     * Set by Enter or Escape in keyPressed; the next deferred keyTyped pass with non-empty text
     * hides the popup instead of showing it and clears the flag.
     */
    private boolean hide_flag = false;
    private boolean allowCustomItem = false;
    private boolean liveSearch = false;
    /**
     * Text the current model was built for; setModel compares against it to skip rebuilding when
     * the text hasn't changed.
     */
    private String lastModelText = "";

    private final Runnable liveSearchAction = new Runnable() {
        public void run() {
            if (combo.getSelectedItem() == null) {  // only fire while nothing is selected
                // Calls the combo's listeners directly with the combo's action command, so they
                // can read the typed text through getText.
                ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, combo.getActionCommand());
                for (ActionListener al : combo.getActionListeners()) {
                    al.actionPerformed(event);
                }
            }
        }
    };
    /**
     * Built around liveSearchAction; keyTyped calls it on every keystroke while liveSearch is on,
     * always with the same string.
     */
    private final Debouncer<String> debouncer = new Debouncer<String>(liveSearchAction, 300);

    public AutoSuggest() {
        setOpaque(false);
        // Wraps the look-and-feel renderer rather than replacing it, so only rows at or past LIMIT
        // change appearance.
        combo.setRenderer(new CustomListCellRenderer(combo.getRenderer()));
        combo.setEditable(true);
        // The editor component of an editable combo is its text field; all key listening happens
        // on it, not on the combo.
        tf = (JTextField) combo.getEditor().getEditorComponent();
        tf.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // Deferred because keyTyped fires before the field inserts the character; on the
                // later turn getText includes it, e.g. typing 1 after x gives x1.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        String text = tf.getText();
                        if (text.length() == 0) {
                            combo.hidePopup();
                            // Empty text restores the unfiltered list, which setModel skips if the
                            // last model was also built for empty text.
                            setModel(getSuggestedModel(items, ""), "");
                        } else {
                            DefaultComboBoxModel m = getSuggestedModel(items, text);
                            // No matches or a pending Enter/Escape hides the popup; hide_flag is
                            // cleared only in this branch.
                            if (m.getSize() == 0 || hide_flag) {
                                combo.hidePopup();
                                hide_flag = false;
                            } else {
                                // setModel also writes the text back into the field, since
                                // replacing the model can change what the editor shows.
                                setModel(m, text);
                                combo.showPopup();
                            }
                        }
                        if (liveSearch) {
                            debouncer.call("dummy");
                        }
                    }
                });
            }

            public void keyPressed(KeyEvent e) {
                String text = tf.getText();

                //the next if block handles special keyPressed commands only
                int code = e.getKeyCode();
                if (code == KeyEvent.VK_ENTER) {
                    // Custom entries are added only when allowed, and only when no item has that
                    // text. The list is then re-sorted by toString; addItem does not sort.
                    if (items.stream().noneMatch(o -> o.toString().equals(text)) && allowCustomItem) {
                        items.addElement(text);
                        Collections.sort(items, new Comparator<Object>() {
                            public int compare(Object o1, Object o2) {
                                return o1.toString().compareTo(o2.toString());
                            }
                        });
                        // Forced because the text usually equals lastModelText already, and the
                        // plain setModel would then skip showing the new entry.
                        setModelForced(getSuggestedModel(items, text), text);
                    }
                    // Set even when nothing was added, so the keyTyped pass that follows hides the
                    // popup.
                    hide_flag = true;
                } else if (code == KeyEvent.VK_ESCAPE) {
                    hide_flag = true;
                } else if (code == KeyEvent.VK_RIGHT) {
                    // Completes to the first item in list order whose text starts with the typed
                    // text; e.g. items x0 to x99 and text x1 give x1, and empty text gives the
                    // first item.
                    for (int i = 0; i < items.size(); i++) {
                        Object o = items.elementAt(i);
                        if (o.toString().startsWith(text)) {
                            // Selection is cleared before the text is set so the field shows the
                            // completion rather than a selected item.
                            combo.setSelectedIndex(-1);
                            tf.setText(o.toString());
                            return;
                        }
                    }
                }
            }
        });
        setModel(getSuggestedModel(items, ""), "");

        // The combo stretches horizontally from a preferred width of 450 while keeping its
        // preferred height.
        GroupLayout groupLayout = new GroupLayout(this);
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(combo, 0, 450, Short.MAX_VALUE)
        );
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(combo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                )
        );
        setLayout(groupLayout);

    }

    public void setAllowCustomItem(boolean allowCustomItem) {
        this.allowCustomItem = allowCustomItem;
    }

    public void setLiveSearch(boolean liveSearch) {
        this.liveSearch = liveSearch;
    }

    /**
     * Rebuilds only when the text differs from the one the current model was built for; clearing
     * the selection stops the model's first element from being chosen and replacing the field
     * text.
     */
    private void setModel(DefaultComboBoxModel mdl, String str) {
        if (!str.equals(lastModelText)) {
            combo.setModel(mdl);
            combo.setSelectedIndex(-1);
            tf.setText(str);
            lastModelText = str;
        }
    }
    /**
     * Same steps as setModel without the text check, for changes to the items themselves while the
     * text stays the same.
     */
    private void setModelForced(DefaultComboBoxModel mdl, String str) {
        combo.setModel(mdl);
        combo.setSelectedIndex(-1);
        tf.setText(str);
        lastModelText = str;
    }

    public void addItem(Object str) {
        items.addElement(str);
        // Once items exceed LIMIT, adds no longer rebuild the model; newer items appear the next
        // time typing rebuilds it. In the demo only the first 500 of 100000 adds rebuild.
        if (items.size() <= LIMIT) {
            setModelForced(getSuggestedModel(items, lastModelText), lastModelText);
        }
    }

    public void removeAllItems() {
        items.clear();
        // Resets the filter text too, leaving an empty model and an empty field.
        setModelForced(getSuggestedModel(items, ""), "");
    }

    public int getItemCount() {
        return items.size();
    }

    public Object removeItemAt(int index) {
        // Vector.remove throws on an index outside 0 to size minus 1; after a removal the model is
        // rebuilt with the current filter text.
        Object item = items.remove(index);
        if (item != null) {
            setModelForced(getSuggestedModel(items, lastModelText), lastModelText);
        }
        return item;
    }

    public Object getSelectedItem() {
        return combo.getSelectedItem();
    }

    /**
     * Passes straight to the combo; since the combo is editable, a string not in the model still
     * becomes its selected value.
     */
    public void setSelectedItem(String item) {
        combo.setSelectedItem(item);
    }

    public String getText() {
        return tf.getText();
    }

    public void addActionListener(ActionListener listener) {
        combo.addActionListener(listener);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }

    /**
     * Prefix filter on toString, case-sensitive and in list order; empty text takes every item.
     * Either way it stops after LIMIT entries and appends two plain string notice rows, e.g. text
     * x with 100000 items stops at 500.
     */
    private static DefaultComboBoxModel getSuggestedModel(final List<Object> list, final String text) {
        final DefaultComboBoxModel m = new DefaultComboBoxModel();
        if (text.length() > 0) {
            int count = 0;
            for (Object o : list) {
                if (o.toString().startsWith(text)) {
                    m.addElement(o);
                    if (++count >= LIMIT) {
                        m.addElement("List shortened,");
                        m.addElement("too many options.");
                        break;
                    }
                }
            }
        } else {  //without filter
            int count = 0;
            for (Object o : list) {
                m.addElement(o);
                if (++count >= LIMIT) {
                    m.addElement("List shortened,");
                    m.addElement("too many options.");
                    break;
                }
            }
        }
        return m;
    }


    /**
     * Delegates painting to the wrapped renderer and only adjusts that renderer's component; the
     * JLabel this class extends is never returned.
     */
    private static class CustomListCellRenderer extends JLabel implements ListCellRenderer {
        private static final long serialVersionUID = 1L;

        private final ListCellRenderer defaultRenderer;

        public CustomListCellRenderer(final ListCellRenderer r) {
            defaultRenderer = r;
        }

        public Component getListCellRendererComponent(final JList list,
                                                      final Object value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {
            final Component c = defaultRenderer.getListCellRendererComponent(
                list, value, index, isSelected, cellHasFocus);
            // Rows at LIMIT and beyond are the notice rows; enabled and focusable are set for
            // every row, not only those, because a renderer may hand out the same component each
            // time.
            c.setEnabled(index < LIMIT);
            c.setFocusable(index < LIMIT);
            if (index >= LIMIT) {
                c.setBackground(UIManager.getColor("Menu.disabledBackground"));
                c.setForeground(UIManager.getColor("Menu.disabledForeground"));
            }
            return c;
        }
    }


    /**
     * Demo item whose toString is its string, so prefix matching and display both use it.
     */
    private static class Item {
        public final String str;

        public Item(String str) {
            this.str = str;
        }

        public String toString() {
            return this.str;
        }
    }


    /**
     * Demo with 100000 items, so models hit LIMIT, and live search printing either the chosen Item
     * or the typed text.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final AutoSuggest as = new AutoSuggest();
        frame.getContentPane().add(as);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // Add a bunch of items for testing
        for (int i = 0; i < 100000; ++i) {
            as.addItem(new Item("x" + i));
        }
        as.setLiveSearch(true);

        as.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                System.out.print("action   ");
                final Object o = as.getSelectedItem();
                // Anything other than an Item, e.g. null while typing, falls back to the field
                // text.
                if (o instanceof Item)
                    System.out.println("Item: " + ((Item) o).str);
                else {
                    final String query = as.getText();
                    System.out.println("text: " + query);
                }
            }
        });
    }
}
