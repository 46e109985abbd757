/*
 * Lets a long job run off the UI thread while the calling thread keeps the SWT event loop turning,
 * so the interface stays responsive until the job ends. The caller must be the display thread,
 * since only that thread may read and dispatch events.
 */
package com.miberex.daisho.gui_core.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Runs an IRunnableWithProgress on a separate thread and keeps dispatching UI
 * events, polling until the runnable has finished. Any throwable raised by the
 * runnable is rethrown to the caller.
 */
public class ProgressRunner {

	public static void run(final IRunnableWithProgress runnable, final IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		final Runner runner = new Runner(runnable, monitor);
		new Thread(runner).start();
		final Display display = Display.getDefault();
		while (runner.isRunning()) {
			// When no event is pending, the loop sleeps 50 ms before polling again instead of
			// spinning.
			if (!display.readAndDispatch()) {
				Thread.sleep(50);
			}
		}
		final Throwable t = runner.getThrowable();
		// The checked exceptions from the runnable's signature are rethrown unchanged, and
		// anything else, such as a RuntimeException, is wrapped in InvocationTargetException.
		if (t != null) {
			if (t instanceof InvocationTargetException) {
				throw (InvocationTargetException) t;
			} else if (t instanceof InterruptedException) {
				throw (InterruptedException) t;
			} else {
				throw new InvocationTargetException(t);
			}
		}

	}

	private static class Runner implements Runnable {
		final IRunnableWithProgress runnable;
		final IProgressMonitor monitor;
		boolean finished = false;
		Throwable throwable;

		public Runner(final IRunnableWithProgress runnable, final IProgressMonitor monitor) {
			this.runnable = runnable;
			this.monitor = monitor;
		}

		@Override
		public void run() {
			try {
				this.runnable.run(this.monitor);
			} catch (final Throwable t) {
				this.throwable = t;
			} finally {
				// This is set in finally so the polling loop ends even when the runnable throws.
				this.finished = true;
			}
		}

		public boolean isRunning() {
			return !this.finished;
		}

		public Throwable getThrowable() {
			return this.throwable;
		}

	}
}
