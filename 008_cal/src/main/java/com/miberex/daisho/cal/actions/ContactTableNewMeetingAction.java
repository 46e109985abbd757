/*
 * Fixes the contact table action to create entries of the MEETING type.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;

public class ContactTableNewMeetingAction extends ContactTableAction {
	public ContactTableNewMeetingAction() {
		super(E_Action_Entry_Type.MEETING);
	}
}
