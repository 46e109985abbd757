package com.miberex.daisho.email.net;

import static com.miberex.daisho.email.MailTestAccounts.waitFor;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.jobs.Job;
import com.miberex.daisho.jobs.JobManager;
import com.miberex.daisho.jobs.gui.ProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Runs queued as Send/Receive and the scheduler queue them: several jobs at once, one run after another. */
public class JobQueueTest {

	/** A job of one step; the first of a run fails as a fetch with a wrong password does. */
	private static class Step extends Job {
		private final boolean fail;
		/**
		 * Volatile: set by the run on the runner, read by the test thread.
		 */
		private volatile boolean ran;

		Step(String id, boolean fail) {
			super("test.step." + id, id);
			this.fail = fail;
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(getName(), 1);
			ran = true;
			monitor.worked(1);
			// Only a0, the first step of the first run, fails.
			return fail ? new Status(IStatus.ERROR, "test", "no login for " + getName()) : Status.OK_STATUS;
		}
	}

	/** A run with a problem keeps the dialog open; the runs queued after it reuse it, run and end. */
	@Test
	public void everyRunAfterAFailedOneRunsAndEnds() throws Exception {
		JobManager manager = JobManager.getInstance();
		List<Step> all = new ArrayList<Step>();
		// Three runs of three steps; every step must run, the eight after the failed one as well.
		for (int run = 0; run < 3; run++) {
			Step[] steps = { new Step("a" + run, run == 0), new Step("b" + run, false), new Step("c" + run, false) };
			all.addAll(Arrays.asList(steps));
			manager.queue(true, steps); // three accounts at once: one runner, started once
			// All steps of the run have left the queue.
			assertTrue(waitFor(() -> Arrays.stream(steps).noneMatch(manager::isJobQueued)));
			assertTrue(waitFor(() -> progress() != null)); // shown with the first run's problem
			TestMails.pump(300); // the run's end reaches the dialog
		}
		assertTrue(all.stream().allMatch(step -> step.ran));
		// Closed here, so no progress dialog stays for later tests.
		UiTestUtil.press(progress(), IDialogConstants.CLOSE_LABEL);
	}

	private static Shell progress() {
		// A hidden progress shell does not count.
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.getData() instanceof ProgressDialog && shell.isVisible())
				return shell;
		return null;
	}
}
