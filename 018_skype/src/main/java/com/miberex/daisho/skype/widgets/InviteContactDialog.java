/*
 * Wraps a SkypeInviteComposite in a titled OK/Cancel dialog, showing an error text until the
 * composite reports its input complete. After OK, getMessage and getAuthorizeUsers return the
 * values copied from the composite; after Cancel they stay null and false.
 */
package com.miberex.daisho.skype.widgets;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class InviteContactDialog extends TitleAreaDialog implements ModifyListener {
	/**
	 * Loaded once per class; shown both at creation and whenever the composite is incomplete.
	 */
	private static final String ERROR_TEXT = Messages.getString("InviteContactDialog.1"); //$NON-NLS-1$
	private SkypeInviteComposite skypeInviteComp;
	private String message;
	private boolean authorize;

	public InviteContactDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		skypeInviteComp = new SkypeInviteComposite(container, SWT.NONE);
		skypeInviteComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		skypeInviteComp.addModifyListener(this);
		
		setTitle(Messages.getString("InviteContactDialog.0")); //$NON-NLS-1$
		// The error shows from the start, since no input has been given yet; modifyText clears it.
		setErrorMessage(ERROR_TEXT);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	// keep the entered message and the authorization choice before the dialog closes
	@Override
	public void okPressed() {
		message = skypeInviteComp.getMessage();
		authorize = skypeInviteComp.getShareContactDetails();
		super.okPressed();
	}

	public String getMessage() {
		return message;
	}

	public boolean getAuthorizeUsers() {
		return authorize;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed size in pixels, regardless of the content's preferred size.
		return new Point(500, 375);
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Runs on each edit in the composite, re-evaluating completeness every time; passing null
		// removes the error line.
		if (!skypeInviteComp.isPageComplete()) {
			setErrorMessage(ERROR_TEXT);
		} else {
			setErrorMessage(null);
		}
	}
}
