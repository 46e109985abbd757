package com.miberex.daisho.gui_core.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * A progress bar that can be driven from a worker thread: widget updates are posted with asyncExec
 * while the counters are written directly.
 */
public class ProgressMonitor extends ProgressBar implements IProgressMonitor {
	private static final int DEFAULT_TOTAL_WORK = 0;
	private static final int DEFAULT_WORKED = 0;
	private static final boolean DEFAULT_CANCELLED = false;
	private static final String DEFAULT_MESSAGE = "";
	private int totalWork = DEFAULT_TOTAL_WORK;
	private int worked = DEFAULT_WORKED;
	private boolean canceled = DEFAULT_CANCELLED;
	private IProgressFinishedListener listener = null;
	private Label progressLabel = null;

	public ProgressMonitor(final Composite parent, final int style) {
		super(parent, style);
	}

	/**
	 * This is called when some information need to be shown to the progress
	 * bar.
	 * 
	 * @param name
	 *            name of the job being executed
	 * 
	 * @param totalWork
	 *            total work of the job being executed
	 */
	public void beginTask(final String name, final int totalWork) {
		this.totalWork = totalWork;
		this.setTaskName(name);

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Reads totalWork when the runnable runs, not when it was posted, so a later
				// beginTask or reset can change the value used.
				ProgressMonitor.this.setMaximum(ProgressMonitor.this.totalWork);
			}
		});
	}

	/**
	 * The job is finished
	 */
	public void done() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Fills the bar to the maximum whatever was reported, then notifies the listener
				// on the UI thread.
				ProgressMonitor.this.setSelection(ProgressMonitor.this.totalWork);
				ProgressMonitor.this.setState(SWT.NORMAL);
				if (ProgressMonitor.this.listener != null) {
					ProgressMonitor.this.listener.finished();

				}
			}
		});

	}

	/**
	 * This method should be equivalent with the worked method.
	 */
	public void internalWorked(final double work) {
		// Fractions are truncated, so repeated calls below 1 add nothing.
		this.worked((int) work);
	}

	/**
	 * Returns true if the task is canceled.
	 */
	public boolean isCanceled() {
		return this.canceled;
	}

	/**
	 * This is called when a task is cancelled from the application and not
	 * from this progress monitor
	 */
	public void setCanceled(final boolean canceled) {
		this.canceled = canceled;
		// A disposed bar is skipped; a reset to false leaves the display as it is.
		if (canceled && !this.isDisposed()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					ProgressMonitor.this.setSelection(ProgressMonitor.this.totalWork);
					ProgressMonitor.this.setState(SWT.ERROR);
				}
			});
		}
	}

	/**
	 * Shows the task name on the progress label, if one is set.
	 */
	public void setTaskName(final String name) {
		if (this.progressLabel != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					ProgressMonitor.this.progressLabel.setText(name);
				}
			});
		}
	}

	public void setProgressLabel(final Label label) {
		this.progressLabel = label;
	}

	/**
	 * Shows the name of the current sub task.
	 * 
	 * @param name
	 *            the name of the sub task
	 */
	public void subTask(final String name) {
		this.setTaskName(name);
	}

	/**
	 * This method is called after some work has been finished
	 * 
	 * @work total work that has been executed
	 */
	public void worked(final int work) {
		this.worked += work;

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ProgressMonitor.this.setSelection(ProgressMonitor.this.worked);
			}
		});
	}

	/**
	 * Overridden to allow subclassing ProgressBar, which SWT otherwise rejects.
	 */
	public void checkSubclass() {

	}

	public void setProgressFinishedListener(final IProgressFinishedListener listener) {
		this.listener = listener;
	}

	/**
	 * Resets the progress monitor to its default settings
	 */
	public void reset() {
		// Unlike the other methods, this touches widgets directly and so must be called on the UI
		// thread.
		this.setSelection(DEFAULT_TOTAL_WORK);
		if (this.progressLabel != null) {
			this.progressLabel.setText(DEFAULT_MESSAGE);
		}
		this.totalWork = DEFAULT_TOTAL_WORK;
		this.worked = DEFAULT_TOTAL_WORK;
		this.canceled = DEFAULT_CANCELLED;
	}

}
