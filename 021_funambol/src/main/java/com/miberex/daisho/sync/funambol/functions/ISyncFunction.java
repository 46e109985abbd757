package com.miberex.daisho.sync.funambol.functions;

import org.eclipse.swt.widgets.Shell;

/**
 * One way of starting a sync; all the implementations share a single global running flag.
 */
public interface ISyncFunction {

	/**
	 * Execute the sync for this function using the wizard.
	 * 
	 * @param shell Parent shell
	 */
	void executeWizardSync(Shell shell);

	/**
	 * Execute the sync function in the background.
	 * 
	 * @param shell Parent shell
	 * @param silent Whether to run silently
	 */
	void executeBackgroundSync(Shell shell, boolean silent);

	/**
	 * Indicates whether a sync can be started, i.e. no other sync function is running.
	 * 
	 * @return Whether no sync function is running
	 */
	boolean canExecute();
}
