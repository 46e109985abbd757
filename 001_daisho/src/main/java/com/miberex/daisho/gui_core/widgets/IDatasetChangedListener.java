package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.business.obj.DO_Dataset;

/**
 * Listener for events of changes on datasets.
 * 
 */
public interface IDatasetChangedListener {

	/**
	 * Called when the dataset has changed.
	 * 
	 * @param new_dataset Either 'null' if not existing yet - or the dataset
	 */
	public abstract void datasetChanged(DO_Dataset new_dataset);

}
