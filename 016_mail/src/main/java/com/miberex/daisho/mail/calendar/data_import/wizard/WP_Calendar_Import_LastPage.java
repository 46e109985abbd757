/*
 * Final, empty wizard page that only shows its title, message and description, with back
 * navigation disabled.
 */
package com.miberex.daisho.mail.calendar.data_import.wizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class WP_Calendar_Import_LastPage extends WizardPage {
	Logger log = Logger.getLogger(WP_Calendar_Import_LastPage.class);
	public WP_Calendar_Import_LastPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Calendar_Import_LastPage.0"));
		setMessage(Messages.getString("WP_Calendar_Import_LastPage.1"));
		setDescription(Messages.getString("WP_Calendar_Import_LastPage.2"));
	}
	/**
	 * Registers an empty container as the page control so the wizard has a control to show.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// required to avoid an error in the system
		setControl(container);
	}
	
	/**
	 * There is no previous page
	 */
	@Override
	public IWizardPage getPreviousPage() {
		// Returning null gives the wizard no earlier page to go back to.
		this.setPreviousPage(null);
		return null;
	}
}
