/*
 * Workbench action that queues six test jobs in one call to the shared JobManager to exercise the
 * progress dialog.
 */
package com.miberex.daisho.jobs;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action that queues a set of test jobs to exercise the progress display.
 */
public class ProgressTest implements IWorkbenchWindowActionDelegate
{

	public void run(IAction action)
	{
		try
		{
			// Each job sleeps 50 ms for each of its 100 steps, about five seconds; the fourth
			// fails at step 80 with an ErrorStatus.
			TestJob[] jobs =
			{
				new TestJob(50, false, "Checking for Email"),
				new TestJob(50, false, "Sending Email"),
				new TestJob(50, false, "Doing the Laundry"),
				new TestJob(50, true, "Eating soup with a for and spagetti with a knife"),
				new TestJob(50, false, "Wondering what else to use as a title for one of these stupid jobs!"),
				new TestJob(50, false, "Buuuuuurrrrp!"),
			};
			JobManager manager = JobManager.getInstance();
			// Silent is false, so the progress dialog is shown.
			manager.queue(false, jobs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void dispose()
	{
	}


	public void init(IWorkbenchWindow window)
	{
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
