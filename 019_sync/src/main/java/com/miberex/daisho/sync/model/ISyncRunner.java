/*
 * Declares the two sync directions, fetching remote and applying local changes, each able to fail
 * or be interrupted, plus their cancel flags.
 */
package com.miberex.daisho.sync.model;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISyncRunner {

	ISyncResult fetchRemoteModifications(IProgressMonitor monitor) throws SynchronizeException, InterruptedException;

	ISyncResult applyLocalModifications(IProgressMonitor monitor) throws SynchronizeException, InterruptedException;
	
	boolean isFetchCancelable();
	boolean isSendCancelable();
}
