/*
 * Coordinates background jobs with one shared progress dialog and an optional status bar. Queueing
 * runs on the UI thread: it records the job id, reuses or builds the dialog, gives the job a
 * dialog monitor, and hands it to a JobRunner thread. When a job ends, Job posts finish back to
 * the UI thread to free the id and report the status. When the runner empties its queue,
 * jobsFinished closes out the dialog.
 */
package com.miberex.daisho.jobs;

import com.miberex.daisho.jobs.gui.ProgressDialog;
import com.miberex.daisho.jobs.gui.ProgressMonitorItem;
import com.miberex.daisho.jobs.status.ProgressStatusBar;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class JobManager
{

	/**
	 * Built lazily from the active workbench window's shell, which parents every progress dialog.
	 */
	private static JobManager instance = null;
	
	public static JobManager getInstance()
	{
		if (instance == null)
		{
			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell shell = workbenchWindow.getShell();
			instance = new JobManager(shell);
		}
		
		return instance;
	}
	
	/**
	 * Jobs are deduplicated by id, not by instance: a job whose id is here is skipped until finish
	 * removes it.
	 */
	private final Set<String> queuedJobs = new HashSet<String>();
	private final Shell shell;
	
	private JobRunner runner = null;
	private ProgressDialog dialog = null;
	private ProgressStatusBar statusBar = null;
	
	private JobManager(Shell shell)
	{
		this.shell = shell;
	}
	
	public void queue(boolean silent, Job... jobs)
	{
		for(Job job : jobs)
		{
			queue(job, silent);
		}
	}

	public void queue(boolean silent, Collection<Job> jobs)
	{
	    int size = jobs.size();
	    Job[] array = new Job[size];
	    array = jobs.toArray(array);
	    queue(silent, array);
	}
	
	/**
	 * The body runs on the UI thread through syncExec, so queuedJobs, dialog and runner only
	 * change there. Step order matters: the dialog must exist before it hands out a monitor, and
	 * the monitor must be set before the runner can run the job, or Job.run falls back to a
	 * NullProgressMonitor.
	 */
	public void queue(final Job job, final boolean dontShowProgressDialog)
	{
		Display.getDefault().syncExec(new Runnable() {
            public void run()
            {
                // only want one instance of the job at a time, and we should not queue it up if a job is
                // already running
                if (isJobQueued(job) == false)
                {
                    addJobToQueuedJobs(job);
                    createProgressDialog();
                    addJobToProgressDialog(job);
                    createJobRunner();
                    addJobToJobRunner(job);
                    startJobRunner();
                    if (statusBar != null)
                    {
                        statusBar.show();
                    }
                }
                // The dialog is still shown for a job skipped as a duplicate unless the caller
                // asked for silence.
                if (dontShowProgressDialog == false)
                {
                    showProgressDialog();
                }
            }
        });
		
	}
	
	public boolean isJobQueued(Job job)
	{
		String jobId = job.getId();
		return queuedJobs.contains(jobId);
	}
	
	private void addJobToQueuedJobs(Job job)
	{
		String jobId = job.getId();
		queuedJobs.add(jobId);
	}
	
	private void createProgressDialog()
	{
		// An open dialog is reused; a disposed one is rebuilt with whatever status bar is set at
		// that moment.
		if (isDialogOpen() == false)
		{
			dialog = new ProgressDialog(shell, Messages.getString("JobManager.0"), Messages.getString("JobManager.1"), statusBar);	//$NON-NLS-1$	//$NON-NLS-2$
			dialog.setBlockOnOpen(false);
            Display.getDefault().syncExec(new Runnable() {
                public void run()
                {
                    dialog.create();
                }
            });
		}
	}
	
	private boolean isDialogOpen()
	{
		if (dialog == null || dialog.isDisposed() == true)
		{
			return false;
		}
		return true;
	}
	
	private void addJobToProgressDialog(final Job job)
	{
		Display.getDefault().syncExec(new Runnable() {
			
			public void run()
			{
				ProgressMonitorItem monitor = dialog.newMonitor();
				monitor.setStatus(E_JobStatus.WAITING);
				monitor.setTitle(job.getName());
				job.setMonitor(monitor);

			}
		});
	}
	
	private void createJobRunner()
	{
		if (isJobRunnerFinished())
		{
			runner = new JobRunner(this);
		}
	}
	
	private boolean isJobRunnerFinished()
	{
		if (runner == null || runner.isFinished())
		{
			return true;
		}
		return false;
	}
	
	private void addJobToJobRunner(Job job)
	{
		// a runner that has just run out of jobs takes none: a new one runs it
		if (!runner.queueJob(job))
		{
			// finished can turn true on the runner thread after createJobRunner's check, so the
			// replacement is made here; it is unstarted, so startJobRunner starts it.
			runner = new JobRunner(this);
			runner.queueJob(job);
		}
	}
	
	private void startJobRunner()
	{
		if (canStartJobRunner())
		{
			runner.start();
		}
	}
	
	private boolean canStartJobRunner()
	{
		// start() sets started, so a runner already running is never started twice.
		if (runner == null || runner.isStarted())
		{
			return false;
		}
		return true;
	}
	
	public void showProgressDialog()
	{
		if (dialog != null && dialog.isDisposed() == false)
		{
			dialog.show();
		}
	}
	
	void finish(final Job job)
	{
		removeJobFromQueuedJobs(job);
		
		IStatus status = getJobStatus(job);
		updateJobProgressMonitor(job, status);
		
		showWarning(status);
	}
	
	private IStatus getJobStatus(Job job)
	{
		IStatus status = job.getStatus();
		// A job whose run returned null is reported as a WARNING naming the job.
		if (status == null)
		{
			String message = String.format(Messages.getString("JobManager.2"), job.getName()); //$NON-NLS-1$
			status = new Status(IStatus.WARNING, "com.miberex.daisho.job", message); //$NON-NLS-1$
		}
		
		return status;
	}
	
	private void updateJobProgressMonitor(Job job, IStatus status)
	{
		ProgressMonitorItem monitor = (ProgressMonitorItem) job.getMonitor();
		int severity = status.getSeverity();
		monitor.setStatus(severity);
	}
	
	private void showWarning(IStatus status)
	{
		int severity = status.getSeverity();
		// A TestJob failing at step 80 returns an ErrorStatus (ERROR) and is listed; a canceled
		// one returns CANCEL and is not.
		if (severity == IStatus.ERROR || severity == IStatus.WARNING)
		{
			dialog.addInfo(status);
		}
	}
	
	private void removeJobFromQueuedJobs(Job job)
	{
		String jobId = job.getId();
		queuedJobs.remove(jobId);
	}
	
	void jobsFinished()
	{
		// Called on the runner thread after its loop, so the dialog work is posted to the UI
		// thread.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				// Jobs queued since then run under a new runner and keep the dialog for it.
				if (!isJobRunnerFinished())
					return;
				dialog.setFinished();
				if (statusBar != null)
				{
					statusBar.hide();
				}
			}
		});
	}
	
	public void cancel()
	{
		// Cancelling stops the loop before the next job and flags the current job's monitor as
		// canceled.
		if (runner != null && runner.isFinished() == false)
		{
			runner.cancel();
		}
	}
	
	public void setStatusBar(ProgressStatusBar status)
	{
		// May be null, as each use checks; an existing dialog keeps the bar it was built with.
		statusBar = status;
	}
}
