package com.miberex.daisho.jobs;

import java.util.ArrayList;

public class JobRunner extends Thread
{
	
	private final JobManager manager;
	
	/**
	 * Grows while the runner is running; the index walks forward, and jobs are never removed.
	 */
	private final ArrayList<Job> queue;
	
	/**
	 * Shared between threads: the runner's lock keeps getNextJob and queueJob from losing a job
	 * queued as the runner finishes; started is only used on the UI thread.
	 */
	private boolean canceled;
	private boolean finished;
	private boolean started;

	private Job currentJob;
	private int jobIndex;
	
	public JobRunner(JobManager manager)
	{
		this.queue = new ArrayList<Job>();
		this.canceled = false;
		this.finished = false;
		this.started = false;
		this.currentJob = null;
		this.jobIndex = 0;
		this.manager = manager;
	}

	/**
	 * Runs all jobs that have been queued 
	 */
    @Override
	public void run()
	{
		while ((currentJob = getNextJob()) != null)
		{
		    // Cancel is checked after the next job is taken, so the remaining jobs are dropped
		    // without running or calling finished().
		    if (canceled) {
		        break;
		    }
		    try
			{
				currentJob.run();
			}
			catch(Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}
		
		finished = true;
		// Called from the runner thread; the manager posts its UI work to the display.
		manager.jobsFinished();
	}
	
	/**
	 * Marked started here, as the thread starts: a job queued before run() begins must not start
	 * it a second time
	 */
	@Override
	public synchronized void start()
	{
		started = true;
		super.start();
	}

	/**
	 * Gets the next job to run from the queue
	 * 
	 * @return next job to run or null if done
	 */
	private synchronized Job getNextJob()
	{
		Job job = null;
		
		if (jobIndex < queue.size())
		{
			job = queue.get(jobIndex);
			jobIndex++;
		}
		else
		{
			// takes no more jobs from here on (see queueJob)
			finished = true;
		}
		
		return job;
	}

	/**
	 * Adds a job to the queue
	 * 
	 * @param job The job to add
	 * @return false if the runner has taken its last job already, so a new runner must run it
	 */
	public synchronized boolean queueJob(Job job)
	{
		if (finished)
			return false;
		queue.add(job);
		return true;
	}

	/**
	 * Cancels the runner
	 */
	public void cancel()
	{
		canceled = true;
		if (currentJob != null)
		{
			// Only flags the monitor; the running job must poll isCanceled to actually stop.
			currentJob.getMonitor().setCanceled(true);
		}
	}
	
	/**
	 * Check to see if the job runner is finished
	 * 
	 * @return finished
	 */
	public boolean isFinished()
	{
		return finished;
	}
	
	/**
	 * Check to see if the thread has been started
	 * 
	 * @return started
	 */
	public boolean isStarted()
	{
		return started;
	}
}
