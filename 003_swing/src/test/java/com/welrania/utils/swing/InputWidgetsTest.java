/*
 * Tests AutoSuggest, FilterComboBox and SaveFileDialog through their editor text fields and the
 * file chooser. type() sets the text and hands a KEY_TYPED event straight to the field's key
 * listeners, so no keyboard focus is needed. The widgets react on later events and timers, so the
 * tests flush or sleep before reading state on the event thread. For SaveFileDialog the test
 * thread finds and drives the chooser while showDialog runs as a queued event-thread task.
 */
package com.welrania.utils.swing;

import static com.welrania.utils.swing.SwingTestSupport.find;
import static com.welrania.utils.swing.SwingTestSupport.flush;
import static com.welrania.utils.swing.SwingTestSupport.key;
import static com.welrania.utils.swing.SwingTestSupport.onEdt;
import static com.welrania.utils.swing.SwingTestSupport.run;
import static com.welrania.utils.swing.SwingTestSupport.showInFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputWidgetsTest {

	/**
	 * The text is set first, so listeners see the final text including the typed character when
	 * the event arrives.
	 */
	private static void type(JTextField tf, String textBefore, char typed) {
		tf.setText(textBefore + typed);
		key(tf, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, typed);
	}

	@Test
	void autoSuggestFiltersDebouncesAndEmpties() throws Exception {
		AutoSuggest suggest = new AutoSuggest();
		JFrame frame = showInFrame(suggest);
		try {
			JComboBox<?> combo = find(suggest, JComboBox.class).get(0);
			JTextField tf = (JTextField) combo.getEditor().getEditorComponent();
			List<Object> liveSearches = new ArrayList<>();
			run(() -> {
				for (String item : new String[] { "apple", "apricot", "banana" }) {
					suggest.addItem(item);
				}
				// The listener keeps only action events whose source is not the combo box itself;
				// these are counted as live searches.
				suggest.setLiveSearch(true);
				suggest.addActionListener(e -> {
					if (!(e.getSource() instanceof JComboBox)) {
						liveSearches.add(e.getSource());
					}
				});
				// "ap" and then "apr" leave only "apricot", so one entry is expected.
				type(tf, "a", 'p');
				type(tf, "ap", 'r');
				return null;
			});
			flush();
			assertEquals(1, (int) onEdt(() -> combo.getModel().getSize()));
			run(() -> {
				// Back to "ap", which matches "apple" and "apricot".
				type(tf, "a", 'p');
				return null;
			});
			flush();
			assertEquals(2, (int) onEdt(() -> combo.getModel().getSize()));
			// The sleep expects exactly one live-search event for the three typed keys, so those
			// searches are merged and their delay has passed by then.
			Thread.sleep(700);
			flush();
			assertEquals(1, liveSearches.size());

			run(() -> {
				combo.hidePopup();
				// After removeAllItems plus one add, the list holds only "cherry". A second
				// removal empties both the model and the item count.
				suggest.removeAllItems();
				suggest.addItem("cherry");
				return null;
			});
			assertEquals(1, (int) onEdt(() -> combo.getModel().getSize()));
			run(() -> {
				suggest.removeAllItems();
				return null;
			});
			assertEquals(0, (int) onEdt(() -> combo.getModel().getSize()));
			assertEquals(0, suggest.getItemCount());
		} finally {
			frame.dispose();
		}
	}

	@Test
	void filterComboBoxMatchesAndSelectsASingleMatch() throws Exception {
		FilterComboBox<String> box = new FilterComboBox<>();
		JFrame frame = showInFrame(box);
		try {
			List<String> options = List.of("alpha", "alps", "beta", "gamma");
			List<Object> selected = new ArrayList<>();
			JComboBox<?> combo = find(box, JComboBox.class).get(0);
			JTextField tf = (JTextField) combo.getEditor().getEditorComponent();
			run(() -> {
				// The matcher keeps the options that start with the text. Before any typing, all
				// four options are listed.
				box.setOptionMatcher(text -> options.stream().filter(o -> o.startsWith(text)).toList());
				box.addActionListener(e -> selected.add(box.getSelectedItem()));
				assertEquals(4, combo.getModel().getSize());
				// "al" matches "alpha" and "alps".
				type(tf, "a", 'l');
				return null;
			});
			flush();
			assertEquals(2, (int) onEdt(() -> combo.getModel().getSize()));
			run(() -> {
				combo.hidePopup();
				// "bet" matches only "beta". Enter must then select it, fire exactly one action
				// and leave "beta" as the editor text.
				type(tf, "be", 't');
				return null;
			});
			flush();
			run(() -> {
				key(tf, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
				return null;
			});
			flush();
			assertEquals("beta", onEdt(box::getSelectedItem));
			assertEquals(List.of("beta"), selected);
			assertEquals("beta", onEdt(box::getText));
		} finally {
			frame.dispose();
		}
	}

	/** Types a name into the shown dialog and approves it; returns the dialog's file. */
	private static File saveAs(SaveFileDialog dialog, File typed) throws Exception {
		// showDialog returns only when the dialog closes. Queuing it with invokeLater leaves the
		// test thread free to drive the chooser, and the latch marks the return.
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			dialog.showDialog(null);
			closed.countDown();
		});
		JFileChooser chooser = null;
		// Polls up to 100 times at 50 ms, about 5 seconds, for a showing window that holds a
		// JFileChooser.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(50);
			chooser = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
						return find(w, JFileChooser.class).get(0);
					}
				}
				return null;
			});
		}
		// Copied into a final local so the lambda can use it.
		JFileChooser shown = chooser;
		run(() -> {
			shown.setSelectedFile(typed);
			shown.approveSelection();
			return null;
		});
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		return dialog.getFile();
	}

	@Test
	void saveFileDialogAddsTheDefaultExtension(@TempDir Path dir) throws Exception {
		SaveFileDialog dialog = new SaveFileDialog();
		dialog.addFileFilter("xml", "XML files", "xml");
		dialog.addFileFilter("kml", "Keyhole Markup", "kml");
		dialog.setSupportedCompressions(new String[] { "GZ" });
		dialog.setDefaultFileFilter("xml");
		dialog.setCurrentDirectory(dir.toString());
		// A name without an extension gets the default filter's ".xml".
		assertEquals(dir.resolve("net.xml").toFile(), saveAs(dialog, dir.resolve("net").toFile()));
		assertEquals("xml", dialog.getSelectedFileFilter());
		// "net.xml.gz" is kept as typed: an xml name followed by the supported "GZ" compression,
		// in a different letter case.
		assertEquals(dir.resolve("net.xml.gz").toFile(), saveAs(dialog, dir.resolve("net.xml.gz").toFile()));
		// The xml filter stays selected, and a kml name with compression does not satisfy it, so
		// ".xml" is appended.
		assertEquals(dir.resolve("net.kml.gz.xml").toFile(), saveAs(dialog, dir.resolve("net.kml.gz").toFile()));
	}
}
