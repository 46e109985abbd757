/*
 * Base for a mail service whose static instance and executor subclasses assign; getInstance
 * returns that instance, and a flag records that shutdown was announced.
 */
package com.miberex.daisho.core.selection;

import java.util.concurrent.ExecutorService;

public abstract class AbstractMailService
{
	protected static ExecutorService service = null;
	protected static AbstractMailService instance = null;
	protected boolean isShuttingDown = false;

	public abstract void execute();

	public static AbstractMailService getInstance()
	{
		return instance;
	}

	public abstract void shutdown();

	public void notifyShuttingDown()
	{
		isShuttingDown = true;
	}

	public boolean isShuttingDown()
	{
		return isShuttingDown;
	}
}
