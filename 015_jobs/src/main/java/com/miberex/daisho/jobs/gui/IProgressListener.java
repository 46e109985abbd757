/*
 * Receives overall progress as a whole-number percentage whenever tracked work advances.
 */
package com.miberex.daisho.jobs.gui;

public interface IProgressListener {

	public void progressUpdated(int percent);
}
