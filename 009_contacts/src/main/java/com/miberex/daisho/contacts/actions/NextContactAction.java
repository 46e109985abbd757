/*
 * Action that moves the contact table view to the next entry, labelled from the message bundle and
 * shown with a forward arrow icon.
 */
package com.miberex.daisho.contacts.actions;

import org.apache.log4j.Logger;
import org.eclipse.ui.WorkbenchException;

public class NextContactAction extends ContactAction {

	public NextContactAction() {

		this.setText(Messages.getString("NextContactAction.0")); //$NON-NLS-1$
		this.setToolTipText(Messages.getString("NextContactAction.1")); //$NON-NLS-1$
		this.setIcon("icons/forward_16-px.png");
	}

	@Override
	public void run() {
		try {
			this.getContactTableView().next();
		} catch (WorkbenchException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
			e.printStackTrace();
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e.getMessage());
			e.printStackTrace();
		}
	}
}
