package com.miberex.daisho.gui_core.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A progress thread is a thread where the progress is added.
 */
public abstract class ProgressThread extends Thread implements IRunnableWithProgress {
	private final IProgressMonitor monitor;

	public ProgressThread(final IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Runs this thread monitoring its progress. When
	 * run is call, the implementing class should start reporting their work to
	 * the monitor. At the end, when done is called, the program considers that
	 * the task has been finished successfully
	 */
	public void run() {
		// Calls done() only on normal completion; an exception marks the monitor canceled instead.
		try {
			this.run(this.monitor);
			this.monitor.done();
		} catch (final Exception e) {
			this.monitor.setCanceled(true);
			e.printStackTrace();
		}
	}
	

}
