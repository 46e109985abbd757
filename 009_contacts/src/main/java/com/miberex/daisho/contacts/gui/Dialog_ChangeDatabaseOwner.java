/*
 * Shows every contact in a single-selection list, preselects the current database owner's contact,
 * and on OK stores the chosen contact as the owner. createDialogArea fills the viewer field that
 * okPressed later reads. The owner object is fetched from the singleton handler in both places and
 * changed in place.
 */
package com.miberex.daisho.contacts.gui;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * Lets the user choose which contact is the database owner ("my record").
 */
public class Dialog_ChangeDatabaseOwner extends Dialog {

	private ListViewer viewer;

	public Dialog_ChangeDatabaseOwner(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("Dialog_ChangeDatabaseOwner.0")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		new Label(container, SWT.NONE).setText(Messages.getString("Dialog_ChangeDatabaseOwner.1")); //$NON-NLS-1$
		viewer = new ListViewer(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 250;
		gd.widthHint = 300;
		viewer.getList().setLayoutData(gd);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DO_Contact) element).getFullName();
			}
		});
		try {
			// If loading fails, the trace is printed and the list stays empty; the dialog still
			// opens, and OK then changes nothing.
			List<DO_DaishoObject> contacts = DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance());
			viewer.setInput(contacts.toArray());
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		// The owner is only selected if it matches one of the loaded list elements; passing true
		// scrolls it into view.
		DO_Contact owner = DH_Database_Owner_Handler.getInstance().getDBOwner().getContact();
		if (owner != null) {
			viewer.setSelection(new StructuredSelection(owner), true);
		}
		return container;
	}

	@Override
	protected void okPressed() {
		// With nothing selected, getFirstElement gives null, which fails the instanceof test, so
		// the dialog just closes without storing.
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		if (selected instanceof DO_Contact) {
			DH_Database_Owner_Handler handler = DH_Database_Owner_Handler.getInstance();
			DO_Database_Owner owner = handler.getDBOwner();
			// The previous contact is kept so that a failed store can put the in-memory owner back
			// as it was.
			DO_Contact previous = owner.getContact();
			owner.setContact((DO_Contact) selected);
			try {
				handler.store(owner, null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
				owner.setContact(previous);
				MessageDialog.openError(getShell(), getShell().getText(), e.getLocalizedMessage());
				// Returning before super.okPressed keeps the dialog open after the error, so the
				// user can pick again or cancel.
				return;
			}
		}
		super.okPressed();
	}
}
