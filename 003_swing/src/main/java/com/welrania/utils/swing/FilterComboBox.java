/*
 * Editable combo box whose options come from a caller-supplied OptionMatcher instead of a stored
 * list: each typed key asks the matcher for options for the current text and shows them in the
 * popup. A listener on the inner combo turns choices into a stored selectedItem, writes its
 * display text back into the field via selectedTextRenderer, and relays the event to this panel's
 * own listeners. Enter selects the sole match when there is exactly one, and Enter or Escape set
 * hide_flag so the next keystroke pass hides the popup. setOptionMatcher must be called before the
 * user types, since both key paths call the matcher.
 */
package com.welrania.utils.swing;

import com.welrania.utils.swing.function.Getter;
import com.welrania.utils.swing.lists.NameListCellRenderer;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

public class FilterComboBox<T> extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextField tf;
    private final JComboBox<T> combo = new JComboBox<>();
    /**
     * Options currently in the model; the combo listener treats only these as real selections.
     */
    private List<T> items = Collections.emptyList();
    private boolean hide_flag = false;
    private String lastModelText = "";
    /**
     * Stays null until setOptionMatcher; keyTyped and Enter both call it.
     */
    private OptionMatcher<T> optionMatcher = null;
    /**
     * Maps a chosen item to the text written into the field; the default uses toString.
     */
    private Getter<String, Object> selectedTextRenderer = o -> o.toString();
    /**
     * This panel's own listeners, separate from the combo's; copy-on-write lets a listener add
     * another while events are being relayed.
     */
    private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<>();

    private Object selectedItem = null;
    private Object lastSelectedItem = null;
    private String lastSelectedItemText = null;


    public FilterComboBox() {
        setOpaque(false);
        combo.setEditable(true);
        tf = (JTextField) combo.getEditor().getEditorComponent();
        combo.addActionListener(e -> {
            final Object item = combo.getSelectedItem();
            if (item != null) {
                // Checking against the current options separates a real choice from the plain
                // string an editable combo reports after its text is edited.
                if (items.contains(item)) {
                    selectedItem = item;
                    lastSelectedItemText = selectedTextRenderer.get(item);
                    // Deferred to a later event-queue turn, after the combo has finished with this
                    // event.
                    SwingUtilities.invokeLater(() -> tf.setText(lastSelectedItemText));
                    informListeners(e);
                } else {
                    // A string equal to the text of the last choice is the field echoing that
                    // choice, so listeners hear of it; other free text is not relayed.
                    if(lastSelectedItemText != null) {
                        if (lastSelectedItemText.equals(item)) {
                            informListeners(e);
                        }
                    }
                }
            } else {
                // Clearing the selection also clears selectedItem, so getSelectedItem falls back
                // to the combo.
                selectedItem = null;
                informListeners(e);
            }
        });

        tf.addKeyListener(new KeyAdapter() {
            public void keyTyped(final KeyEvent e) {
                // Deferred so getText includes the character just typed.
                EventQueue.invokeLater(() -> {
                    final String text = tf.getText();
                    final List<T> items = optionMatcher.getMatches(text);
                    // Zero matches or a pending Enter/Escape hides the popup and clears hide_flag;
                    // otherwise the model is rebuilt and shown.
                    if (items.size() == 0 || hide_flag) {
                        combo.hidePopup();
                        hide_flag = false;
                    } else {
                        setModel(items, text, false);
                        combo.showPopup();
                    }
                });
            }

            public void keyPressed(final KeyEvent e) {

                //the next if block handles special keyPressed commands only
                final int code = e.getKeyCode();
                if (code == KeyEvent.VK_ENTER) {

                    // Only the first Enter after a keystroke pass tries a selection; the flag
                    // stays set until keyTyped clears it.
                    if(!hide_flag) {
                        doSelection(e);
                        hide_flag = true;
                    }

                } else if (code == KeyEvent.VK_ESCAPE) {
                    hide_flag = true;
                }
            }
        });

        final GroupLayout groupLayout = new GroupLayout(this);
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

    private void informListeners(final ActionEvent event) {
        for (final ActionListener l : actionListeners) {
            l.actionPerformed(event);
        }
    }

    private void doSelection(final KeyEvent e) {
        // Asks the matcher again for the field text; with zero or with two or more matches nothing
        // is selected, so Enter never picks among several.
        final List<T> options = optionMatcher.getMatches(getText());
        if(options.size() == 1) { //one match fits
            setSelectedItem(options.get(0));
        }
    }

    private void setModel(final List<T> items, final String str, final boolean force) {
        // Skips when the text is unchanged unless forced; replacing items here also changes what
        // the combo listener accepts as a choice.
        if (!str.equals(lastModelText) || force) {
            this.items = items;
            final DefaultComboBoxModel<T> newModel = new DefaultComboBoxModel<>();
            for (final T t : items) {
                newModel.addElement(t);
            }

            combo.setModel(newModel);
            // Text is written back because the new model can change what the editor shows.
            tf.setText(str);
            lastModelText = str;
        }
    }

    /**
     * Prefers the stored choice; without one, returns whatever the combo holds, which for an
     * editable combo can be typed text.
     */
    public Object getSelectedItem() {
        if (selectedItem != null) {
            return selectedItem;
        }
        return combo.getSelectedItem();
    }

    /**
     * Goes through the combo, so when the selection changes its action listener updates
     * selectedItem and the field.
     */
    public void setSelectedItem(final T item) {
        combo.setSelectedItem(item);
    }

    public String getText() {
        return tf.getText();
    }

    public void addActionListener(final ActionListener listener) {
        actionListeners.add(listener);
    }


    public ListCellRenderer getRenderer() {
        return combo.getRenderer();
    }

    public void setRenderer(final ListCellRenderer renderer) {
        combo.setRenderer(renderer);
    }

    public void setSelectedTextRenderer(final Getter<String, Object> function) {
        this.selectedTextRenderer = function;
    }

    /**
     * Rebuilds the model at once for the current text, forced so it happens even when that text
     * equals lastModelText.
     */
    public void setOptionMatcher(final OptionMatcher<T> optionMatcher) {
        this.optionMatcher = optionMatcher;
        final String text = tf.getText();
        final List<T> items = optionMatcher.getMatches(text);
        setModel(items, text, true);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }

    /**
     * Returns options for a text fragment; an empty result hides the popup.
     */
    public interface OptionMatcher<T> {
        List<T> getMatches(String fragment);
    }




    /**
     * Demo item whose toString doesn't give its plain string, which is why main sets both
     * renderers.
     */
    private static class Item {
        public final String str;

        public Item(final String str) {
            this.str = str;
        }

        public String toString() {
            return "Item{" +
                "str='" + str + '\'' +
                '}';
        }
    }

    public static void main(final String[] args) {

        final JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final FilterComboBox<Item> as = new FilterComboBox<>();
        as.setRenderer(new NameListCellRenderer<>(o -> o instanceof Item ? ((Item)o).str : o.toString()));
        as.setSelectedTextRenderer(o -> o instanceof Item ? ((Item)o).str : o.toString());
        // Demo matcher returns four items built from the text, e.g. ab gives ab_1 to ab_4, so
        // Enter never finds exactly one match.
        as.setOptionMatcher(text -> {
            System.out.println("filter: >" + text + "<");
            final List<Item> items = new ArrayList<>();
            items.add(new Item(text + "_1"));
            items.add(new Item(text + "_2"));
            items.add(new Item(text + "_3"));
            items.add(new Item(text + "_4"));
            return items;
        });
        frame.getContentPane().add(as);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        as.addActionListener(e -> {
            final Object o = as.getSelectedItem();
            if (o instanceof Item)
                System.out.println("Item: " + ((Item) o).str);
            else {
                final String query = as.getText();
                System.out.println("text: " + query);
            }
        });
    }
}
