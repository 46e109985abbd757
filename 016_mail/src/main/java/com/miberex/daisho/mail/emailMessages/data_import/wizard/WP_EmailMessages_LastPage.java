/*
 * Closing page of the import wizard: an empty container titled from the message bundle, whose
 * getPreviousPage returns null so Back stays disabled.
 */
package com.miberex.daisho.mail.emailMessages.data_import.wizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class WP_EmailMessages_LastPage extends WizardPage {
	Logger log = Logger.getLogger(WP_EmailMessages_LastPage.class);

	/**
	 * Create the wizard page.
	 */
	public WP_EmailMessages_LastPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_EmailMessages_LastPage.0"));
		setMessage(Messages.getString("WP_EmailMessages_LastPage.1"));
		setDescription(Messages.getString("WP_EmailMessages_LastPage.2"));
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		// The wizard dialog needs this control set before it can show the page.
		setControl(container);

		//Trigger layout
		parent.layout(true);
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
	
}
