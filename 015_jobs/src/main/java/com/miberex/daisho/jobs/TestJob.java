package com.miberex.daisho.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A test job that takes some time and can either fail are succeed, used for testing the code.
 */
public class TestJob extends Job {

    private final int time;
    private final boolean fail;
    
    /**
     * Create a test job with the given time, it will either fail or succeed depending on the value of fail
     * @param time The amount of time to execute (in milliseconds)
     * @param fail <code>true</code> if the job should fail, <code>false</code> if it should not
     */
    public TestJob(int time, boolean fail, String name)
    {
        // Fixed id, so the manager treats all test jobs as one job and drops duplicates.
        super("test.job", name);
        this.time = time;
        this.fail = fail;
    }

    @Override
    public IStatus run(IProgressMonitor mon)
    {
        try 
        {
            // Splits the work into 100 ticks, one per loop step; with time 50 that is about five
            // seconds in total.
            SubMonitor monitor = SubMonitor.convert(mon, 100);
            
            for (int i = 0; i < 100; i++) 
            {
                monitor.worked(1);
                monitor.setTaskName("Working on item: "+ i);
                Thread.sleep(time);
                if (monitor.isCanceled()) 
                {
                    // Cancellation is checked only after each sleep, so stopping can lag by up to
                    // one time interval.
                    return new Status(IStatus.CANCEL, "com.miberex.daisho.job.test", "Job Cancelled");
                }
                // A failing job stops after 81 ticks with an ErrorStatus, which the manager shows
                // in the dialog.
                if (fail && i == 80) 
                {
                    return new ErrorStatus(new Exception("This exception was thrown for fun\n\n\nthis one has many lines!"));
                }
            }
            monitor.done();
        } 
        catch (InterruptedException e) 
        {
            // An interruption is only printed and still falls through to an OK status.
            e.printStackTrace();
        }
        return new Status(IStatus.OK, "com.miberex.daisho.job.test", "Success!");
    }

    
}
