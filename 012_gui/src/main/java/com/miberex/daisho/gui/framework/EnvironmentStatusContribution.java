/*
 * A status-bar contribution that creates a StatusWorkEnvironment widget in fill, and refreshes it
 * on reload.
 */
package com.miberex.daisho.gui.framework;

import com.miberex.daisho.gui_core.widgets.StatusWorkEnvironment;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class EnvironmentStatusContribution extends ContributionItem {

	private StatusWorkEnvironment statusWorkEnv;

	@Override
	public void fill(Composite parent) {
		statusWorkEnv = new StatusWorkEnvironment(parent, SWT.NONE);
	}

	/**
	 * Must follow fill, because the widget is only created there.
	 */
	public void reload() {
		statusWorkEnv.refresh();
	}

}
