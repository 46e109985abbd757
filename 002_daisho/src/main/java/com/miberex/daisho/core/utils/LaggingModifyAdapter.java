package com.miberex.daisho.core.utils;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Display;

/**
 * A modify listener that reports a change only once the text has stopped changing for the given delay,
 * so fast typing does not run a search on every key stroke.
 */
public abstract class LaggingModifyAdapter implements ModifyListener {

	private final int delay;
	private ModifyEvent lastEvent;
	private final Runnable fire = new Runnable() {
		public void run() {
			// Runs on the UI thread with the last event seen, not the first.
			laggingModifyText(lastEvent);
		}
	};

	public LaggingModifyAdapter() {
		this(500);
	}

	public LaggingModifyAdapter(int delayMillis) {
		delay = delayMillis;
	}

	public void modifyText(ModifyEvent e) {
		lastEvent = e;
		Display display = e.display;
		// timerExec with -1 cancels the pending run, so each key stroke restarts the delay and
		// only the last one fires.
		display.timerExec(-1, fire);
		display.timerExec(delay, fire);
	}

	public abstract void laggingModifyText(ModifyEvent e);
}
