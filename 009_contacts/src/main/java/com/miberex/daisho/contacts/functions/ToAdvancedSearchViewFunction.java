/*
 * Brings up the advanced contact search view in the contacts perspective. It ignores the selected
 * contacts and is always enabled.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.WorkbenchException;

public class ToAdvancedSearchViewFunction implements IContactFunction {

	private final Logger log = Logger.getLogger(ToAdvancedSearchViewFunction.class);
	
	@Override
	public void execute(List<DO_Contact> contacts, Shell shell) {
		try {
			// showView finds the view or opens it. A WorkbenchException is logged and not
			// rethrown.
			WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_SEARCH);
		} catch (WorkbenchException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		return true;
	}

}
