/*
 * Shows a component in an undecorated popup window owned by the frame that holds the owner
 * component, placed just under the owner's lower-left corner. The window closes when it loses
 * focus or when Escape is pressed. Once showPopup has attached the frame listener, it also closes
 * when the owner frame is moved, resized or hidden. showPopup adds that listener to the frame, and
 * hidePopup removes it again.
 */
package com.welrania.utils.swing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class SPopup {

	private final PopupFactory FACTORY = PopupFactory.getSharedInstance();
	private final JWindow window;
	private final JComponent owner;
	private final Frame ownerFrame;
	private final Component component;
	private final ComponentListener ownerObserver;

	public SPopup(JComponent owner, Component component) {
		this.owner = owner;
		this.component = component;
		this.ownerFrame = SwingUtils.getOwningFrame(owner);
		this.window = new JWindow(this.ownerFrame);
		this.window.setType(Window.Type.POPUP);
		this.window.getContentPane().add(component);
		this.window.pack();
		this.window.setFocusable(true);
		// One pixel in from the owner's left edge and two above its bottom edge, converted to
		// screen coordinates, so the popup slightly overlaps the owner's border.
		Point p = new Point(1, owner.getHeight() - 2);
		SwingUtilities.convertPointToScreen(p, owner);
		this.window.setLocation(p.x, p.y);
		this.window.setVisible(true);
		this.window.addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
			}

			@Override
			public void windowLostFocus(WindowEvent e) {
				hidePopup();
			}
		});
		// Built here but only registered on the owner frame in showPopup; componentShown does
		// nothing because showing the frame needs no closing.
		this.ownerObserver = new ComponentListener() {
			@Override
			public void componentResized(ComponentEvent e) {
				hidePopup();
			}
			
			@Override
			public void componentMoved(ComponentEvent e) {
				hidePopup();
			}
			
			@Override
			public void componentShown(ComponentEvent e) { }
			
			@Override
			public void componentHidden(ComponentEvent e) {
				hidePopup();
			}
		};
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Bound on the root pane for any focused descendant, so Escape closes the popup whichever
		// child holds focus.
		window.getRootPane().registerKeyboardAction(e -> hidePopup(), stroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	public void showPopup() {
		this.window.setVisible(true);
		// Focus goes to the window first and then to the component, so the focus-loss listener
		// above can later close the popup.
		this.window.requestFocus();
		component.requestFocus();
		this.ownerFrame.addComponentListener(ownerObserver);
	}

	public void hidePopup() {
		this.window.setVisible(false);
		this.ownerFrame.removeComponentListener(ownerObserver);
	}

	public boolean isVisible() {
		return this.window.isVisible();
	}

}
