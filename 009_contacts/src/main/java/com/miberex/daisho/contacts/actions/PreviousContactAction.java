/*
 * Action that moves the contact table view back one entry, mirroring the forward action with a
 * back arrow icon and its own message keys.
 */
package com.miberex.daisho.contacts.actions;

import org.apache.log4j.Logger;
import org.eclipse.ui.WorkbenchException;

public class PreviousContactAction extends ContactAction {

	public PreviousContactAction() {

		this.setIcon("icons/back_16-px.png");
		this.setText(Messages.getString("PreviousContactAction.0")); //$NON-NLS-1$
		this.setToolTipText(Messages.getString("PreviousContactAction.1")); //$NON-NLS-1$
	}

	@Override
	public void run() {

		try {
			this.getContactTableView().previous();
		} catch (WorkbenchException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
			e.printStackTrace();
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e.getMessage());
			e.printStackTrace();
		}
	}
}
