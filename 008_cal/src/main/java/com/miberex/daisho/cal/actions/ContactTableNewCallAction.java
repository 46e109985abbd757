/*
 * Fixes the contact table action to the CALL entry type.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;

public class ContactTableNewCallAction extends ContactTableAction {
	public ContactTableNewCallAction() {
		super(E_Action_Entry_Type.CALL);
	}
}
