package com.miberex.daisho.gui_core.widgets;

/**
 * Listener if the repeat-settings-composite is changed
 * 
 */
public interface IRepeatChangedListener {
	/**
	 * Gets the changed composite so one listener can serve several of them.
	 */
	public void handleRepeatChanged(DW_RepeatEntry wRepeatEntry);
}
