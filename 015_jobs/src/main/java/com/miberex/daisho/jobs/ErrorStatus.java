package com.miberex.daisho.jobs;

import org.eclipse.core.runtime.IStatus;

/**
 * An <code>IStatus</code> implementation to represent an unexpected runtime error. This status is not meant
 * for handling expected errors. This class is for capturing <code>Throwable</code> objects that have been
 * thrown during execution and reporting them in terms of an <code>IStatus</code> object.
 */
public class ErrorStatus implements IStatus {

	/**
	 * May be null; getMessage would then throw, so callers must pass a real Throwable.
	 */
	private final Throwable throwable;

	/**
	 * Create a status object based on a <code>Throwable</code>
	 * 
	 * @param exception The <code>Throwable</code> thrown by the running job
	 */
	public ErrorStatus(final Throwable exception) {
		this.throwable = exception;
	}

	public IStatus[] getChildren()
	{
		// No children, because this status is never a multi-status.
		return new IStatus[0];
	}

	public int getCode()
	{
		return IStatus.ERROR;
	}

	public Throwable getException()
	{
		return throwable;
	}

	public String getMessage()
	{
		// Returns whatever the throwable carries, which may be null for exceptions built without a
		// message.
		return throwable.getMessage();
	}

	public String getPlugin()
	{
		// No plug-in id is attached, because the status is built from the throwable alone.
		return null;
	}

	public int getSeverity()
	{
		return IStatus.ERROR;
	}

	public boolean isMultiStatus()
	{
		return false;
	}

	public boolean isOK()
	{
		return false;
	}

	public boolean matches(int severityMask)
	{
		// True when the mask includes this status's severity, which is ERROR.
		return (severityMask & getSeverity()) != 0;
	}
}
