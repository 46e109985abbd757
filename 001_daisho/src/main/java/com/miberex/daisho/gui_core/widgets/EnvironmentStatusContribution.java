package com.miberex.daisho.gui_core.widgets;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Plugin, that might be added to some toolbars like normally located at the
 * right bottom corner of the application. This plug in displays some important
 * information of the current environment.
 * 
 */
public class EnvironmentStatusContribution
	extends ContributionItem {

	/**
	 * Link to the 'real' status
	 */
	private StatusWorkEnvironment statusWorkEnv;

	@Override
	public void fill(Composite parent) {
		// The status widget only exists after fill has been called.
		statusWorkEnv = new StatusWorkEnvironment(parent, SWT.NONE);
	}

	public void reload() {
		// Throws NullPointerException if called before fill.
		statusWorkEnv.refresh();
	}

}
