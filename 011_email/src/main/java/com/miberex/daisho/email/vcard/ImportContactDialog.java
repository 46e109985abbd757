package com.miberex.daisho.email.vcard;

import com.miberex.daisho.contacts.preview.ContactPreviewComposite;
import com.miberex.daisho.core.business.obj.DO_Contact;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that shows a contact's informations before it is added to the 
 * address book.
 */
public class ImportContactDialog extends TitleAreaDialog {
	
	/** The contact object to display */
	private DO_Contact contact = null;

	/**
	 * @param parentShell
	 */
	public ImportContactDialog(final Shell parentShell) {
		super(parentShell);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TrayDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(final Composite parent) {
		// The super call returns the standard area composite with a grid layout. The GridData
		// below depends on that layout, and the FillLayout lets the preview take the whole
		// container.
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new FillLayout());
		
		setMessage(Messages.getString("ImportContactDialog.0")); //$NON-NLS-1$
		// The contact must be set through setContact before open(). Otherwise this line throws a
		// NullPointerException while the dialog area is being built.
		setTitle(Messages.getString("ImportContactDialog.1") + contact.getFullName()); //$NON-NLS-1$
		
		ContactPreviewComposite contactInfo = new ContactPreviewComposite(container, SWT.NONE);
		contactInfo.setContact(contact);
		
		return area;
	}
	
	/**
	 * Sets the contact to use.<br>
	 * This needs to be called before opening the dialog.
	 * 
	 * @param	contact		The contact to use
	 */
	public void setContact(final DO_Contact contact) {
		this.contact = contact;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(final Composite parent) {
		// The OK button is the default button, so pressing Enter confirms the import.
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("ImportContactDialog.2"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	protected Point getInitialSize() {
		// The size is computed from the contents instead of a fixed default, so the dialog grows
		// to fit the preview of the current contact.
		return getShell().computeSize(
				SWT.DEFAULT, SWT.DEFAULT);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ImportContactDialog.3")); //$NON-NLS-1$
	}

}
