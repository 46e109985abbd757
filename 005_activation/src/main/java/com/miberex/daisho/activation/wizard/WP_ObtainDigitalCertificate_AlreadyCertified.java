/*
 * Shows a single wrapped message on a wizard page. createControl places the explanation at fixed
 * pixel offsets, and getNextPage returns null, which JFace reads as having no next page, so Next
 * stays disabled here.
 */
package com.miberex.daisho.activation.wizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WP_ObtainDigitalCertificate_AlreadyCertified extends WizardPage {
	Logger log = Logger.getLogger(WP_ObtainDigitalCertificate_AlreadyCertified.class);
	
	/**
	 * Title and description come from the StartPage message keys, not from keys named after this
	 * class.
	 */
	private static final String TITLE = Messages.getString("StartPage.0"); //$NON-NLS-1$
	private static final String DESCRIPTION = Messages.getString("StartPage.1"); //$NON-NLS-1$
	private static final String TXT_LBL_EXPLAIN = 
			Messages.getString("WP_ObtainDigitalCertificate_AlreadyCertified.1"); //$NON-NLS-1$

	public WP_ObtainDigitalCertificate_AlreadyCertified(String name) {
		super(name);
		setTitle(TITLE);		
		setDescription(DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		Composite cmpAction = new Composite(parent, SWT.NULL);
		cmpAction.setLayout(new FormLayout());
		setControl(cmpAction);
		
		Label lblExplanation = new Label(cmpAction, SWT.WRAP);
		FormData fd_lblExplanation = new FormData();
		// Both edges are fixed pixel offsets, x 10 to x 580, with no percentage, so the wrap width
		// does not follow the dialog width.
		fd_lblExplanation.right = new FormAttachment(0, 580);
		fd_lblExplanation.top = new FormAttachment(0, 10);
		fd_lblExplanation.left = new FormAttachment(0, 10);
		lblExplanation.setLayoutData(fd_lblExplanation);
		lblExplanation.setText(TXT_LBL_EXPLAIN);
		
		Label label = new Label(cmpAction, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(0, 178);
		fd_label.top = new FormAttachment(0, 165);
		fd_label.right = new FormAttachment(0, 520);
		fd_label.left = new FormAttachment(0, 510);
		label.setLayoutData(fd_label);
		
		
		
		//Refresh the wizard
		parent.getShell().layout(true);
		parent.layout(true);
    }

	@Override
	public IWizardPage getNextPage() {
		IWizardPage nextPage = null;		
		return nextPage;
	}
}
