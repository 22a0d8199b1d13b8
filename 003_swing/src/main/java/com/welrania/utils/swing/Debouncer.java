package com.welrania.utils.swing;

import javax.swing.Timer;

/**
 * Runs an action once on the event thread, delay milliseconds after the last call; every call
 * restarts the delay.
 */
public class Debouncer<T> {

	private final Timer timer;

	public Debouncer(Runnable action, int delayMillis) {
		this.timer = new Timer(delayMillis, e -> action.run());
		this.timer.setRepeats(false);
	}

	/**
	 * The argument is not passed on; the action runs as given.
	 */
	public void call(T argument) {
		this.timer.restart();
	}
}
