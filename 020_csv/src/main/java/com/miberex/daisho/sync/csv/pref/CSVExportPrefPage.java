/*
 * Eclipse workbench preference page that shows a CSVPreferenceComposite and passes the defaults,
 * apply and OK actions to it. performDefaults and performApply use the field set in
 * createContents, so they need the page contents to exist first.
 */
package com.miberex.daisho.sync.csv.pref;

import com.miberex.daisho.sync.csv.xport.components.CSVPreferenceComposite;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CSVExportPrefPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private CSVPreferenceComposite csvPrefComposite;
	
	@Override
	protected Control createContents(Composite parent) {
		csvPrefComposite = new CSVPreferenceComposite(parent, SWT.NONE);
		return csvPrefComposite;
	}
	
	protected void performDefaults() {
		csvPrefComposite.setDefaultValues();
	}
	
	public void performApply() {
		csvPrefComposite.storeValues();
	}

	@Override
	public boolean performOk() {
		// Values are written to the preference store before the base class finishes its OK
		// handling.
		performApply();
		return super.performOk();
	}
	
	public void init(IWorkbench workbench) {
	}

}
