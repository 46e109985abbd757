/*
 * Two check boxes, seeded from the shared preferences singleton when the page is built, let the
 * user toggle netbook mode and the startup resolution check. OK and Apply both write the current
 * box states back to the same singleton. Restore Defaults changes only the widgets, so nothing is
 * stored until OK or Apply follows.
 */
package com.miberex.daisho.core.prefs.core;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 
 * This preferences page allows the user to set the Netbook Mode and whether
 * the resolution is checked at startup.
 * 
 */
public class NetbookPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private final Core_Preferences prefs = Core_Preferences.getInstance();

	private Button netbookModeButton = null;

	private Button checkAtStartup = null;

	@Override
	protected Control createContents(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());

		netbookModeButton = new Button(container, SWT.CHECK);
		netbookModeButton.setText(Messages.getString("NetbookPreferencePage.0")); //$NON-NLS-1$
		// Seeding from prefs here means reopening the page shows whatever was last written.
		netbookModeButton.setSelection(prefs.isNetbookMode());

		checkAtStartup = new Button(container, SWT.CHECK);
		checkAtStartup.setText(Messages.getString("NetbookPreferencePage.1"));
		checkAtStartup.setSelection(prefs.doNetbookResolutionCheck());
		return container;
	}

	/**
	 * On okay we store the netbook preferences.
	 */
	@Override
	public boolean performOk() {
		// Storing is delegated to performApply so OK and Apply share one write path; returning
		// true always lets the page close.
		performApply();
		return true;
	}

	/**
	 * Use the fields default.
	 */
	@Override
	protected void performDefaults() {
		// Default state is netbook mode off and resolution check on; prefs keep their old values
		// until the user confirms.
		netbookModeButton.setSelection(false);
		checkAtStartup.setSelection(true);
		super.performDefaults();
	}

	/**
	 * Store the setting.
	 */
	protected void performApply() {
		// Reads the buttons directly, so this needs createContents to have run first or the null
		// fields throw.
		prefs.setNetbookMode(netbookModeButton.getSelection());
		prefs.setDoNetbookResolutionCheck(checkAtStartup.getSelection());
	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
