/*
 * Final, empty wizard page that shows only its title, message and description, with Back disabled.
 */
package com.miberex.daisho.mail.contacts.data_import.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class WP_Contacts_LastPage extends WizardPage {
	
	public WP_Contacts_LastPage(String pageName)
	{
		super(pageName);
		setTitle(Messages.getString("WP_Contacts_LastPage.0")); //$NON-NLS-1$
		setMessage(Messages.getString("WP_Contacts_LastPage.1")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Contacts_LastPage.2")); //$NON-NLS-1$
	}
	
	/**
	 * Creates the page controls.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		parent.layout(true);
	}
	
	public IWizardPage getPreviousPage()
	{
		// Clearing the previous page and returning null keeps the user from stepping back into an
		// import that has already run.
		setPreviousPage(null);
		return null;
	}
}
