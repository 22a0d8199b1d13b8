/*
 * Exercises small Swing controls: IconCreator's painted icon, the TristateCheckBox click cycle,
 * JSplitIconButton's main part versus its arrow, JIconToggleButton's borderless look, and SPopup's
 * placement and Escape handling. Every step that touches a component runs on the event thread
 * through SwingTestSupport's run or onEdt. Tests that need screen positions or showing popups put
 * the component in a visible frame first and dispose the frame in finally.
 */
package com.welrania.utils.swing;

import static com.welrania.utils.swing.SwingTestSupport.click;
import static com.welrania.utils.swing.SwingTestSupport.flush;
import static com.welrania.utils.swing.SwingTestSupport.onEdt;
import static com.welrania.utils.swing.SwingTestSupport.run;
import static com.welrania.utils.swing.SwingTestSupport.showInFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ButtonsAndPopupsTest {

	/**
	 * A shared 16 by 12 icon filled with opaque red, used by several tests.
	 */
	private static final Icon ICON = IconCreator.createIcon(16, 12, g -> {
		g.setColor(Color.RED);
		g.fillRect(0, 0, 16, 12);
	});

	@Test
	void iconCreatorPaintsAnIconOfTheGivenSize() {
		assertEquals(16, ICON.getIconWidth());
		assertEquals(12, ICON.getIconHeight());
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		// Painted at (2,2), the icon covers x 2..17 and y 2..13. Point (10,8) is therefore red,
		// and (19,19) keeps the new image's transparent zero.
		ICON.paintIcon(null, image.getGraphics(), 2, 2);
		assertEquals(0xFFFF0000, image.getRGB(10, 8));
		assertEquals(0, image.getRGB(19, 19));
	}

	@Test
	void tristateCheckBoxClickCycle() throws Exception {
		run(() -> {
			// The listener records the state after each click. PARTIAL goes to CHECKED, and later
			// clicks alternate UNCHECKED and CHECKED, so PARTIAL does not come back.
			TristateCheckBox box = new TristateCheckBox("x", TristateCheckBox.State.PARTIAL);
			List<TristateCheckBox.State> states = new ArrayList<>();
			box.addActionListener(e -> states.add(box.getState()));
			assertFalse(box.isSelected());
			assertSame(TristateCheckBox.ICON_PARTIAL, box.getIcon());
			box.doClick();
			assertTrue(box.isSelected());
			box.doClick();
			box.doClick();
			assertEquals(List.of(TristateCheckBox.State.CHECKED, TristateCheckBox.State.UNCHECKED, TristateCheckBox.State.CHECKED), states);
			assertSame(TristateCheckBox.ICON_CHECKED, box.getIcon());
			// run takes a Callable, so the step returns null.
			return null;
		});
	}

	@Test
	void splitButtonArrowOpensMenuAndMainPartFiresOnce() throws Exception {
		JMenu menu = new JMenu("more");
		menu.add(new JMenuItem("one"));
		JSplitIconButton button = new JSplitIconButton(ICON, menu);
		JPanel panel = new JPanel();
		panel.add(button);
		JFrame frame = showInFrame(panel);
		try {
			List<ActionEvent> events = new ArrayList<>();
			run(() -> {
				button.addActionListener(events::add);
				// x = 5 hits the main part: it fires one action and opens no menu. The second
				// click near the right edge hits the arrow.
				click(button, 5, button.getHeight() / 2);
				assertEquals(1, events.size());
				assertFalse(menu.getPopupMenu().isShowing());
				click(button, button.getWidth() - 5, button.getHeight() / 2);
				return null;
			});
			// flush lets anything the arrow click queued run before the popup is checked.
			flush();
			assertTrue(onEdt(() -> menu.getPopupMenu().isShowing()));
			// Still one event, so opening the menu through the arrow does not fire the main
			// action.
			assertEquals(1, events.size());
		} finally {
			frame.dispose();
		}
	}

	@Test
	void iconToggleButtonTogglesBorderless() throws Exception {
		run(() -> {
			Icon selected = IconCreator.createIcon(16, 12, g -> g.fillOval(0, 0, 16, 12));
			JIconToggleButton button = new JIconToggleButton(ICON, selected);
			assertSame(selected, button.getSelectedIcon());
			button.doClick();
			assertTrue(button.isSelected());
			// After a click and a new icon, the button must still paint no border, no content area
			// and no background.
			button.setIcon(selected);
			assertNull(button.getBorder());
			assertFalse(button.isBorderPainted() || button.isContentAreaFilled() || button.isOpaque());
			return null;
		});
	}

	@Test
	void popupShowsUnderItsOwnerAndHidesOnEscape() throws Exception {
		JButton owner = new JButton("owner");
		JPanel panel = new JPanel();
		panel.add(owner);
		JFrame frame = showInFrame(panel);
		try {
			JLabel content = new JLabel("content");
			// The popup is built on the event thread, like every other component step here.
			SPopup popup = onEdt(() -> new SPopup(owner, content));
			run(() -> {
				popup.showPopup();
				assertTrue(popup.isVisible());
				// The expected window corner is 1 pixel right of the owner's left edge and 2
				// pixels above its bottom, converted from owner to screen coordinates.
				Point expected = new Point(1, owner.getHeight() - 2);
				SwingUtilities.convertPointToScreen(expected, owner);
				JWindow window = (JWindow) SwingUtilities.getWindowAncestor(content);
				assertEquals(expected, window.getLocationOnScreen());
				assertSame(frame, window.getOwner());
				// Escape is tested by calling the action bound to that keystroke in the popup
				// window's root pane, not by dispatching a key event.
				window.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
						.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, null));
				assertFalse(popup.isVisible());
				return null;
			});
		} finally {
			frame.dispose();
		}
	}
}
