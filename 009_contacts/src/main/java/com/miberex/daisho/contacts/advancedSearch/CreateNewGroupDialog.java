/*
 * Shows a modal dialog that asks for a group name and, on OK, creates a dynamic contact group with
 * that name and stores it. The dialog closes only after the store succeeds, so getGroup returns
 * null until then, and returns null again after a failed store.
 */
package com.miberex.daisho.contacts.advancedSearch;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateNewGroupDialog extends Dialog {

	
	private Shell shell;
	private DO_ContactGroup group;
	private Text name;

	@Override
	protected Control createDialogArea(Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        
        Label msg = new Label(container, SWT.NONE);
        // The prompt spans both grid columns; the label and the text field below it share one row.
        msg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        msg.setText(Messages.getString("CreateNewGroupDialog.0"));
        
        // setup the UI
        Label desc = new Label(container, SWT.NONE);
        desc.setText(Messages.getString("CreateNewGroupDialog.1"));

        name = new Text(container, SWT.BORDER);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        return parent;
	}

	@Override
	protected void okPressed() {
		// isEmpty checks only length, so a name of spaces passes and is stored as typed.
		if(name.getText().isEmpty()) {
			MessageDialog.openError(shell, Messages.getString("CreateNewGroupDialog.2"), Messages.getString("CreateNewGroupDialog.3")); //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			group = (DO_ContactGroup) DO_ContactGroup_Type.getInstance().createNewObj();
			group.setGroupName(name.getText());
			group.setDymanic(true);
			try {
				// A storage failure is reported and the dialog stays open, so the caller only gets
				// a group that was stored.
				DH_ContactGroup_Handler.getInstance().store(group, null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
				// Cleared so that getGroup never hands out a group whose store failed.
				group = null;
				// String.valueOf turns a null exception message into the text "null" instead of
				// failing.
				MessageDialog.openError(shell, "", String.valueOf(e.getMessage())); //$NON-NLS-1$
				return;
			}
			// Reached only after a successful store; this closes the dialog with the OK return
			// code.
			super.okPressed();
		}
	}

	protected CreateNewGroupDialog(Shell parentShell) {
		super(parentShell);
		this.shell = parentShell;
	}

	public DO_ContactGroup getGroup() {
		return group;
	}

}
