/*
 * Workbench window action that, when run, builds a batch of six TestJob instances and hands them
 * to the JobManager singleton in one queue call with a title and message, printing whether it was
 * accepted. The other callbacks are empty, so no window or selection state is kept.
 */
package com.miberex.daisho.jobs;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ProrgressTest implements IWorkbenchWindowActionDelegate {

	public ProrgressTest() {
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void init(IWorkbenchWindow window) {
		
	}

	@Override
	public void run(IAction action) {
		// Any exception from building or queueing the jobs is printed rather than thrown onward.
		try {
			System.out.println("Running");
			// Only the fourth job passes true as its second argument; all six use 50 as the first.
			TestJob[] jobs = new TestJob[] {
					new TestJob(50, false, "Checking for Email"),
					new TestJob(50, false, "Sending Email"),
					new TestJob(50, false, "Doing the Laundry"),
					new TestJob(50, true, "Eating soup with a for and spagetti with a knife"),
					new TestJob(50, false, "Wondering what else to use as a title for one of these stupid jobs!"),
					new TestJob(50, false, "Buuuuuurrrrp!")
					};
			boolean queued = JobManager.getInstance().queue(jobs, "Sending && Receiving Email", "Please wait while Daisho sends and receives Mail", false);
			System.out.println("Queued? " + queued);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

}
