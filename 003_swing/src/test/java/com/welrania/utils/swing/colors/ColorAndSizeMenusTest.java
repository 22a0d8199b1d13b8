/*
 * Drives the colour and size chooser menus, their buttons and the transparency field by sending
 * synthetic mouse and key events to the components inside each popup, then checks the chosen
 * values, alpha and fired action events. Most tests build a menu, take its popup's first panel
 * with find, and release the mouse over one pane. The button tests instead show a frame, click the
 * button, flush, and look up whichever popup is showing. Listeners collect events into lists, and
 * the tests count them to see how many actions each step fires.
 */
package com.welrania.utils.swing.colors;

import static com.welrania.utils.swing.SwingTestSupport.click;
import static com.welrania.utils.swing.SwingTestSupport.find;
import static com.welrania.utils.swing.SwingTestSupport.findShowing;
import static com.welrania.utils.swing.SwingTestSupport.flush;
import static com.welrania.utils.swing.SwingTestSupport.key;
import static com.welrania.utils.swing.SwingTestSupport.mouse;
import static com.welrania.utils.swing.SwingTestSupport.onEdt;
import static com.welrania.utils.swing.SwingTestSupport.run;
import static com.welrania.utils.swing.SwingTestSupport.showInFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrania.utils.swing.textfields.DecimalField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

class ColorAndSizeMenusTest {

	/**
	 * Palette entry 10 is the colour picked in every colour test, and tests find its pane by
	 * colour equality rather than by position.
	 */
	private static final Color PICK = ColorChooserMenu.Default63ColorPalette.INSTANCE.getColors()[10];

	/**
	 * Returns the first pane in list order whose colour equals the given one. After a pick, two
	 * panes can match. If the colour is missing, orElseThrow throws NoSuchElementException and the
	 * test fails.
	 */
	private static ColorChooserMenu.ColorPane pane(List<ColorChooserMenu.ColorPane> panes, Color color) {
		return panes.stream().filter(p -> p.getColor().equals(color)).findFirst().orElseThrow();
	}

	@Test
	void colorChooserMenuPickTransparencyAndRecent() throws Exception {
		run(() -> {
			ColorChooserMenu menu = new ColorChooserMenu("Color", ColorChooserMenu.Default63ColorPalette.INSTANCE, true, true, false);
			List<ActionEvent> events = new ArrayList<>();
			menu.addActionListener(events::add);
			// The cast makes the test rely on the panes living in the popup's first child; any
			// other layout fails with ClassCastException.
			JPanel panel = (JPanel) menu.getPopupMenu().getComponent(0);
			List<ColorChooserMenu.ColorPane> panes = find(panel, ColorChooserMenu.ColorPane.class);
			// Counted before the pick, so the later count can show exactly one more pane with this
			// colour.
			long before = panes.stream().filter(p -> p.getColor().equals(PICK)).count();

			mouse(pane(panes, PICK), MouseEvent.MOUSE_RELEASED, 5, 5);
			assertEquals(1, events.size());
			assertEquals(PICK, menu.getColor());
			// The expected ARGB forces the alpha byte to 0xFF, so a palette pick counts as fully
			// opaque.
			assertEquals(0xFF000000 | PICK.getRGB(), menu.getColorARGB());
			assertEquals(before + 1, panes.stream().filter(p -> p.getColor().equals(PICK)).count());

			TransparencyField transparency = find(panel, TransparencyField.class).get(0);
			// Transparency 50 gives alpha 128, because 255 × (1 − 0.5) = 127.5, which is rounded
			// up.
			transparency.setValue(50);
			assertEquals(128, menu.getColor().getAlpha());
			// The reverse mapping: alpha 51 is 51 / 255 = 0.2 opacity, so the field must read 80.
			menu.setColor(new Color(PICK.getRed(), PICK.getGreen(), PICK.getBlue(), 51));
			assertEquals(80, transparency.getValue(), 1e-9);
			assertEquals(51, menu.getColor().getAlpha());
			// There is still one event, because changing transparency and calling setColor fire no
			// action; only the mouse pick did.
			assertEquals(1, events.size());
			return null;
		});
	}

	@Test
	void sizeChooserMenuPickAndTypedSize() throws Exception {
		run(() -> {
			SizeChooserMenu menu = new SizeChooserMenu("Size", new SizeChooserMenu.DefaultSizePalette(), true, 15f);
			List<ActionEvent> events = new ArrayList<>();
			menu.addActionListener(events::add);
			JPanel panel = (JPanel) menu.getPopupMenu().getComponent(0);
			// Exact float equality works here because 2.5 is exactly representable.
			SizeChooserMenu.SizePane pane = find(panel, SizeChooserMenu.SizePane.class).stream()
					.filter(p -> p.size == 2.5f).findFirst().orElseThrow();
			mouse(pane, MouseEvent.MOUSE_RELEASED, 5, 5);
			assertEquals(2.5f, menu.getChosenSize());
			assertEquals(1, events.size());
			assertTrue(pane.isSelected());

			DecimalField typed = find(panel, DecimalField.class).get(0);
			assertEquals(2.5, typed.getValue());
			typed.setText("3.5");
			typed.postActionEvent();
			assertEquals(3.5f, menu.getChosenSize());
			// Posting the field's action event sets 3.5 and fires the menu's second action.
			assertEquals(2, events.size());
			return null;
		});
	}

	@Test
	void colorButtonAndSizeButtonRefireTheirPopupChoices() throws Exception {
		ColorButton colorButton = new ColorButton("Fill", 0xFFFFFFFF, false);
		SizeButton sizeButton = new SizeButton("Width", 1f, false, 15f);
		JPanel panel = new JPanel();
		panel.add(colorButton);
		panel.add(sizeButton);
		// The buttons go into a shown frame because their popups are found with findShowing. The
		// frame is disposed in the finally block even when an assertion fails.
		JFrame frame = showInFrame(panel);
		try {
			List<ActionEvent> events = new ArrayList<>();
			run(() -> {
				colorButton.addActionListener(events::add);
				sizeButton.addActionListener(events::add);
				// 0x8000FF00 carries alpha 0x80, and getColor returns the same int, so a colour
				// set in code keeps its transparency.
				colorButton.setColor(0x8000FF00);
				sizeButton.setColor(0xFF0000FF);
				assertEquals(0x8000FF00, colorButton.getColor());
				click(colorButton, 5, colorButton.getHeight() / 2);
				return null;
			});
			// The popup opened by the click is looked up in a later run call, with flush in
			// between.
			flush();
			run(() -> {
				mouse(pane(findShowing(ColorChooserMenu.ColorPane.class), PICK), MouseEvent.MOUSE_RELEASED, 5, 5);
				assertEquals(1, events.size());
				assertSame(colorButton, events.get(0).getSource());
				// The source is the button itself, not its menu. The earlier 0x80 alpha is
				// replaced, because the picked colour arrives fully opaque.
				assertEquals(0xFF000000 | PICK.getRGB(), colorButton.getColor());

				click(sizeButton, sizeButton.getWidth() / 2, sizeButton.getHeight() / 2);
				return null;
			});
			flush();
			run(() -> {
				SizeChooserMenu.SizePane pane = findShowing(SizeChooserMenu.SizePane.class).stream()
						.filter(p -> p.size == 4f).findFirst().orElseThrow();
				mouse(pane, MouseEvent.MOUSE_RELEASED, 5, 5);
				assertEquals(2, events.size());
				assertSame(sizeButton, events.get(1).getSource());
				assertEquals(4f, sizeButton.getChosenSize());
				return null;
			});
		} finally {
			frame.dispose();
		}
	}

	/** A press outside a menu closes it, so each click on the colour area shows the menu again. */
	@Test
	void colorButtonKeepsItsMenuAfterCustomColorsChanged() throws Exception {
		CustomColors custom = new CustomColors();
		ColorButton button = new ColorButton("Fill", 0xFFFFFFFF, ColorChooserMenu.Default63ColorPalette.INSTANCE, custom, false);
		JPanel panel = new JPanel();
		panel.add(button);
		JFrame frame = showInFrame(panel);
		try {
			custom.add(Color.RED);
			Set<JPopupMenu> shown = new HashSet<>();
			for (int i = 0; i < 2; i++) {
				run(() -> {
					click(button, 5, button.getHeight() / 2);
					return null;
				});
				flush();
				// JPopupMenu keeps Object identity equality, so the set grows only when a
				// different popup instance is showing.
				shown.addAll(onEdt(() -> findShowing(JPopupMenu.class)));
			}
			// Both clicks showed one and the same popup, even though the custom colours changed
			// before the first click.
			assertEquals(1, shown.size());
		} finally {
			frame.dispose();
		}
	}

	@Test
	void transparencyFieldFollowsTypingAndFiresItsListeners() throws Exception {
		run(() -> {
			TransparencyField field = new TransparencyField(20, 0xFF0000);
			List<Double> changes = new ArrayList<>();
			List<ActionEvent> actions = new ArrayList<>();
			field.addChangeListener(e -> changes.add(field.getValue()));
			field.addActionListener(actions::add);
			TransparencySlider slider = find(field, TransparencySlider.class).get(0);
			DecimalField text = find(field, DecimalField.class).get(0);

			// Typing alone moves the slider to 40 and fires one change, but no action fires until
			// the field's action event is posted.
			text.setText("40");
			assertEquals(40, slider.getValue());
			assertEquals(List.of(40.0), changes);
			assertEquals(0, actions.size());
			text.postActionEvent();
			assertEquals(1, actions.size());

			// A right-arrow press on the slider steps the value from 40 to 41 and rewrites the
			// text. Unlike typing, it also fires an action.
			key(slider, KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
			assertEquals(41, field.getValue());
			assertEquals("41", text.getText());
			assertEquals(2, actions.size());

			// A typed value above the range is clamped: 150 becomes 100, and the text is rewritten
			// to match.
			text.setText("150");
			assertEquals(100, field.getValue());
			assertEquals("100", text.getText());
			field.setValue(10);
			assertEquals("10", text.getText());
			// Change listeners read getValue, so they record the clamped 100 and the setValue call
			// as well, four changes in all.
			assertEquals(List.of(40.0, 41.0, 100.0, 10.0), changes);
			return null;
		});
	}
}
