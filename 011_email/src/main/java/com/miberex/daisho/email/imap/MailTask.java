package com.miberex.daisho.email.imap;

/**
 * Runnable unit submitted to the mail service thread pool.
 */
public interface MailTask extends Runnable {

	/**
	 * Called before the mail task is executed.
	 */
	public void beforeExecute();

	/**
	 * Called after the mail task is executed.
	 */
	public void afterExecute();
}
