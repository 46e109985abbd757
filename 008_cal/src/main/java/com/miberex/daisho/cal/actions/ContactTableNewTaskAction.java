package com.miberex.daisho.cal.actions;

import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;

/**
 * Contact table action that starts a new task entry.
 */
public class ContactTableNewTaskAction extends ContactTableAction {
	public ContactTableNewTaskAction() {
		super(E_Action_Entry_Type.TODO);
	}
}
