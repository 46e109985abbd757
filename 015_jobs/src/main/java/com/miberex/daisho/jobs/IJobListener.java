package com.miberex.daisho.jobs;

/**
 * Callback run on the job's own thread after the job finishes, not on the UI thread.
 */
public interface IJobListener
{
	/**
	 * This method is called when the job has finished.
	 */
	public void jobFinished();
}
