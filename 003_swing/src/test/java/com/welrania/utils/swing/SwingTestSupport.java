package com.welrania.utils.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Runs test steps on the event thread and finds components in the shown windows. */
public final class SwingTestSupport {

	private SwingTestSupport() {
	}

	public static <T> T onEdt(Callable<T> step) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(step.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
		return result.get();
	}

	public static void run(Callable<?> step) throws Exception {
		onEdt(step);
	}

	/** Lets the event thread run what earlier steps queued. */
	public static void flush() throws Exception {
		onEdt(() -> null);
		onEdt(() -> null);
	}

	public static JFrame showInFrame(JComponent component) throws Exception {
		return onEdt(() -> {
			JFrame frame = new JFrame();
			frame.getContentPane().add(component);
			frame.setSize(400, 300);
			frame.setLocation(50, 50);
			frame.setVisible(true);
			return frame;
		});
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** The components of that type in every showing window, popups included. */
	public static <T extends Component> List<T> findShowing(Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				found.addAll(find(w, type).stream().filter(Component::isShowing).toList());
			}
		}
		return found;
	}

	public static void mouse(Component c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Press, release and click at one point, as a user's click. */
	public static void click(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
	}

	/** Hands a key event to the component's key listeners, as if it had the focus. */
	public static void key(Component c, int id, int keyCode, char ch) {
		KeyEvent e = new KeyEvent(c, id, System.currentTimeMillis(), 0, keyCode, ch);
		for (KeyListener l : c.getKeyListeners()) {
			if (id == KeyEvent.KEY_PRESSED) {
				l.keyPressed(e);
			} else {
				l.keyTyped(e);
			}
		}
	}
}
