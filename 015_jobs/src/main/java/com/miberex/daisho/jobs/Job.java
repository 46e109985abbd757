package com.miberex.daisho.jobs;

import com.miberex.daisho.jobs.gui.ProgressItem;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * A Job represents a unit of work that is to be managed by the <code>JobManager</code>. This class wraps the
 * <code>IProgressMonitor</code> and <code>IStatus</code> interfaces to simplify and unify the interaction
 * between the <code>Job</code>, <code>JobRunner</code>, and <code>JobManager</code>. Each <code>Job</code>
 * should have a unique identifier within a defined class of <code>Job</code>. For example, if two
 * <code>Job</code> types are different within class of <code>Job</code>, but they must both be unique within
 * their respective classes of <code>Job</code>.
 */
public abstract class Job
{

    private static final Logger log = Logger.getLogger(Job.class);
    private final String id;
    private String name;
    private final IJobListener listener;

    private boolean finished = false;
    /**
     * Bound at construction, so a job can only be created once a workbench window exists for
     * JobManager.getInstance.
     */
    private JobManager manager = JobManager.getInstance();
    /**
     * Set by JobManager before running; if it is still null, run() substitutes a
     * NullProgressMonitor.
     */
    private IProgressMonitor monitor = null;
    /**
     * Stays null if run(IProgressMonitor) returns null; JobManager then reports a warning instead.
     */
    private IStatus status = null;

    /**
     * Create a new <code>Job</code>.
     * @param id The unique ID of this <code>Job</code>
     * @param name The name that will be displayed to the user
     */
    public Job(final String id, final String name)
    {
        this(id, name, null);
    }

    /**
     * Create a new <code>Job</code>.
     * @param id The unique ID of this <code>Job</code>
     * @param name The name that will be displayed to the user
     * @param listener The <code>IJobListener</code> or <code>null</code> for no listener
     */
    public Job(final String id, final String name, final IJobListener listener)
    {
        this.id = id;
        this.name = name;
        this.listener = listener;
    }

    /**
     * This method will be called when the <code>Job</code> is to be executed. The <code>monitor</code>
     * parameter should always be used if possible to ensure correct interaction with the calling class and
     * views.
     * @param monitor The <code>IProgressMonitor</code> to communicate with about the status of the
     *        <code>Job</code>.
     * @return The <code>IStatus</code> of the <code>Job</code>.
     */
    public abstract IStatus run(IProgressMonitor monitor);

    /**
     * @return The ID of this <code>Job</code>
     */
    public String getId()
    {
        return id;
    }

    /**
     * The runner for this <code>Job</code>. This method should not be called by subclasses. Override
     * <code>run(IProgressMonitor)</code> instead.
     */
    protected void run()
    {
        // A job run without a monitor would otherwise fail in finished() when done() is called on
        // null.
        if (monitor == null)
        {
            monitor = new NullProgressMonitor();
        }
        else if (monitor instanceof ProgressItem)
        {
            ProgressItem item = (ProgressItem) monitor;
            item.setStatus(E_JobStatus.RUNNING);
        }
        try
        {
            // run may throw exception, just this job. keep going.
            status = run(monitor);
        }
        catch (Throwable t)
        {
            // The throwable is wrapped in an ErrorStatus so one failing job does not stop the
            // runner from moving on to the next.
            t.printStackTrace();
            status = new ErrorStatus(t);
        }
        finally
        {
            // Runs even after a throwable, so the queue entry is released and listeners always
            // hear of completion.
            finished();
        }
    }

    /**
     * Sets the monitor that will be used for this <code>Job</code>.
     * @param monitor The <code>IProgressMonitor</code> to use for this <code>Job</code>.
     */
    protected void setMonitor(final IProgressMonitor monitor)
    {
        this.monitor = monitor;
    }

    /**
     * @return The <code>IProgressMonitor</code> that will be used for this <code>Job</code>.
     */
    protected IProgressMonitor getMonitor()
    {
        return monitor;
    }

    /**
     * @return The <code>IStatus</code> of this <code>Job</code>.
     */
    protected IStatus getStatus()
    {
        return status;
    }

    /**
     * This method is called when the <code>Job</code> has finished all of its work or has failed to do
     * so.
     */
    public void finished()
    {
        finished = true;
        monitor.done();
        // The manager updates dialog widgets, so that work is posted to the UI thread. It runs
        // after this method returns, which means the listener may be notified before the manager
        // has processed the job.
        Display.getDefault().asyncExec(new Runnable() {
            public void run()
            {
                manager.finish(Job.this);
            }
        });
        // Listener exceptions are logged and swallowed so they cannot escape into the runner loop.
        notifyListener();
    }

    private void notifyListener()
    {
        if (listener != null)
        {
            try {
                listener.jobFinished();
            }
            catch (Throwable t) {
                log.error(t.getMessage(), t);
            }
        }
    }

    /**
     * @return <code>true</code> if the job has finished, <code>false</code> otherwise.
     */
    public boolean isFinished()
    {
        return finished;
    }

    /**
     * @return The name that is displayed to the user.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name that is displayed to the user.
     */
    public void setName(String name) {
        this.name = name;
    }
}
