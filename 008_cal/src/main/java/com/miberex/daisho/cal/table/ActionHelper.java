/*
 * Offers static checks about invitations: whether the current user organizes an action, delegated
 * to Dialog_CalItem_Edit, and whether any participant of an action has been invited.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.ical.E_ICalInvitation;

import org.eclipse.swt.widgets.Shell;

/**
 * Invitation helpers used when an entry is deleted (see ActionDelete).
 */
public class ActionHelper {

	public static boolean iAmOrganizer(DO_Action action, Shell shell) {
		return Dialog_CalItem_Edit.iAmOrganizer(action, shell);
	}

	/**
	 * True when at least one participant was already invited.
	 */
	public static boolean isThereAlreadyInvitedContacts(DO_Action action) {
		// Participants come paired with their relationship, which holds the invitation state.
		for (Pair<DO_Relationship, DO_Contact> pair : action.getParticipantsWithSettings()) {
			DO_ActionContacts_Relationship aCRel = (DO_ActionContacts_Relationship) pair.getE1();
			// The key is stored as text, so it is compared with NOT_INVITED's code written as a
			// decimal string; any other value counts as invited and ends the scan at once.
			if (!aCRel.getInvitationKey().equals(E_ICalInvitation.NOT_INVITED.getCode() + "")) { //$NON-NLS-1$
				return true;
			}
		}
		// An action with no participants, or only uninvited ones, gives false.
		return false;
	}
}
