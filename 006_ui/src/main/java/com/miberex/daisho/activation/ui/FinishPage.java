package com.miberex.daisho.activation.ui;

import com.miberex.daisho.core.activation.LicenseUtil;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The last page of the activation wizard. It has no previous page
 * and becomes complete once it is shown.
 */
public class FinishPage extends WizardPage {

	
	protected FinishPage(String pageName) {
		super(pageName);
		setTitle(Messages.FinishPage_0);
		setDescription(Messages.FinishPage_1);
	}


	@Override
	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		final Label label = new Label(container, SWT.NONE);
		label.setText(Messages.FinishPage_2);
		final GridData gd = new GridData();
		gd.verticalIndent = 20;
		gd.horizontalIndent = 20;
		label.setLayoutData(gd);
		setControl(container);
		// Stays incomplete until shown, so the wizard cannot finish before this page is reached.
		setPageComplete(false);
	}

	/**
	 * Returning null disables Back, because the activation has already been processed.
	 */
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}


	/**
	 * Sets this page as complete and signals that the license
	 * status was updated.
	 * @param visible
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Runs on hide as well as show, so the license status update is sent on every visibility
		// change.
		setPageComplete(true);

		super.setVisible(visible);

		LicenseUtil.licenseStatusUpdated();
	}
}
