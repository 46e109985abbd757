/*
 * Lets a job drive a progress row through the IProgressMonitor calls. beginTask sets the total,
 * worked adds to a running count, done marks success and fills the bar, and isCanceled reports
 * whether the stop button was pressed.
 */
package com.miberex.daisho.jobs.gui;

import com.miberex.daisho.jobs.E_JobStatus;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;

public class ProgressMonitorItem extends ProgressItem implements IProgressMonitor {
	private int totalWork = 0;
	private int worked = 0;
	private boolean cancelled = false;
	private boolean done = false;

	public ProgressMonitorItem(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void beginTask(String name, int totalWork) {
		this.totalWork = totalWork;
		setMessage(name);
		setTotalWork(totalWork);
	}

	@Override
	public void done() {
		setStatus(E_JobStatus.SUCCESS);
		setTotalWorkDone(totalWork);
		// Set after the bar update is posted but before it runs, so the dialog already sees this
		// row as done when its 100 percent arrives.
		done = true;
	}

	@Override
	public void internalWorked(double work) {
		// Ignore it
	}

	@Override
	public boolean isCanceled() {
		return cancelled;
	}

	@Override
	public void setCanceled(boolean value) {
		super.setCanceled(value);
		cancelled = value;
	}

	@Override
	public void setTaskName(String name) {
		setMessage(name);
	}

	@Override
	public void subTask(String name) {
		setMessage(name);
	}

	@Override
	public void worked(int work) {
		// worked receives deltas, so calling worked(10) twice sends 20 to the bar.
		worked += work;
		setTotalWorkDone(worked);
	}

	public boolean isDone() {
		return done;
	}
}
