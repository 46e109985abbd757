/*
 * Input dialog whose validator rejects names that are empty after trimming. On OK it creates a
 * group of the given type with the trimmed name, stores it and then closes. A failed store is only
 * printed, and the dialog still closes.
 */
package com.miberex.daisho.contacts.actions.groups;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * Asks for the name of a new contact group; on OK the group is created and stored.
 */
public class NewGroupDialog extends InputDialog {

	private final DO_ContactGroup_Type groupType;

	public NewGroupDialog(Shell shell, DO_ContactGroup_Type groupType) {
		super(shell, Messages.getString("NewGroupDialog.0"), Messages.getString("NewGroupDialog.1"), "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new IInputValidator() {
					public String isValid(String newText) {
						// Returning a message marks the input invalid and disables OK; e.g. "   "
						// trims to length 0 and is rejected.
						return newText.trim().length() == 0 ? Messages.getString("NewGroupDialog.2") : null; //$NON-NLS-1$
					}
				});
		this.groupType = groupType;
	}

	@Override
	protected void okPressed() {
		DO_ContactGroup group = (DO_ContactGroup) groupType.createNewObj();
		group.setGroupName(getText().getText().trim());
		try {
			DH_ContactGroup_Handler.getInstance().store(group, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		// Reached even after a failed store, so the dialog closes in both cases.
		super.okPressed();
	}
}
