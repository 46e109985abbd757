/*
 * ProgressMonitor invokes this callback on the UI thread once its work is done.
 */
package com.miberex.daisho.gui_core.progress;

public interface IProgressFinishedListener {
	
	public void finished();
	
}
