/*
 * Holds a single signature panel for one account. OK tells the panel to write its values into the
 * account object before the dialog closes. Nothing in this dialog writes to the database.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DialogSignature extends Dialog {
	
	/**
	 * The constructor is protected, so code outside this package can create the dialog only by
	 * subclassing it.
	 */
	protected DialogSignature(Shell parentShell, DO_EmailAccount emailAccount) {
		super(parentShell);
		this.emailAccount = emailAccount;
	}
	
	private CompEmailSignature compEmailSignature;
    private DO_EmailAccount emailAccount;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		compEmailSignature = new CompEmailSignature(container, SWT.NONE, emailAccount);
		compEmailSignature.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return container;
	}
	
	@Override
	protected Point getInitialSize() {
		// Uses a fixed 700 by 450 size hint to leave room for the signature editor.
		return getShell().computeSize(700, 450);
	}
	
	@Override
	protected void okPressed() {
		// Values are copied before super.okPressed, because closing disposes the panel's widgets.
		compEmailSignature.storeInAttributes();
		super.okPressed();
	}
}
