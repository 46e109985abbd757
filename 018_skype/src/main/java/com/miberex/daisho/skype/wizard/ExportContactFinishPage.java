/*
 * Closing page of the Skype export wizard, named "finish" for page lookups. It shows a wrapping
 * label from the message bundle under its title and description.
 */
package com.miberex.daisho.skype.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Last page: tells that the contact requests were sent.
 */
public class ExportContactFinishPage extends WizardPage {

	public ExportContactFinishPage() {
		super("finish"); //$NON-NLS-1$
		setTitle(Messages.getString("ExportContactFinishPage.0")); //$NON-NLS-1$
		setDescription(Messages.getString("ExportContactFinishPage.1")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());
		// A wrapping label only breaks its lines when the layout gives it a width, so it fills and
		// grabs the horizontal space.
		Label label = new Label(container, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label.setText(Messages.getString("ExportContactFinishPage.2")); //$NON-NLS-1$
		// Without setControl the wizard has no control to show for this page.
		setControl(container);
	}
}
