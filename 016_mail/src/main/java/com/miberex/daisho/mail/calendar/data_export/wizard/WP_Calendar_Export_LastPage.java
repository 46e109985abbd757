/*
 * Builds an empty closing page for the calendar export wizard that has only a title, message and
 * description, and it blocks the way back.
 */
package com.miberex.daisho.mail.calendar.data_export.wizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class WP_Calendar_Export_LastPage extends WizardPage {
	
	Logger log = Logger.getLogger(WP_Calendar_Export_LastPage.class);

	public WP_Calendar_Export_LastPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Calendar_Export_LastPage.0")); //$NON-NLS-1$
		setMessage(Messages.getString("WP_Calendar_Export_LastPage.1")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Calendar_Export_LastPage.2")); //$NON-NLS-1$
	}

	/**
	 * Create contents of the wizard
	 * 
	 */
	public void createControl(final Composite parent) {

		final Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
	}
	
	public IWizardPage getPreviousPage() {
		// Clearing the previous page and returning null disables Back, so earlier pages cannot be
		// revisited from here.
		setPreviousPage(null);
		return null;
	}
}
