/*
 * Preference page with one checkbox backed by a boolean in an instance-scope preference store. The
 * public getter and setter let code outside the page use the same key. The checkbox is loaded when
 * the page is built and written back only by performOk.
 */
package com.miberex.daisho.mail.prefs;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Outlook integration settings: whether Daisho may alter Outlook's security settings while it
 * reads Outlook. The wizards also read and write the setting through this class.
 */
public class OutlookIntegrationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private static final String BYPASS_OUTLOOK_SECURITY = "bypassOutlookSecurity"; //$NON-NLS-1$
	private final ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
			"com.miberex.daisho.sync.outlook"); //$NON-NLS-1$
	private Button bypassSecurityButton;

	public OutlookIntegrationPreferencePage() {
		super();
		setDescription(Messages.getString("OutlookIntegrationPreferencePage.0")); //$NON-NLS-1$
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		bypassSecurityButton = new Button(container, SWT.CHECK);
		bypassSecurityButton.setText(Messages.getString("OutlookIntegrationPreferencePage.1")); //$NON-NLS-1$
		bypassSecurityButton.setSelection(getBypassOutlookSecurity());
		return container;
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void performDefaults() {
		// Resets only the checkbox; the stored value stays unchanged until performOk writes it.
		bypassSecurityButton.setSelection(false);
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		setBypassOutlookSecurity(bypassSecurityButton.getSelection());
		return super.performOk();
	}

	public boolean getBypassOutlookSecurity() {
		// A key that was never set reads as false, the store's default for booleans.
		return store.getBoolean(BYPASS_OUTLOOK_SECURITY);
	}

	public void setBypassOutlookSecurity(boolean value) {
		store.setValue(BYPASS_OUTLOOK_SECURITY, value);
		// Saves at once so the value outlives the session; if saving fails, the trace is printed
		// and the new value remains in memory only.
		try {
			store.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
