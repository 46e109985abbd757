package com.miberex.daisho.skype.contacts;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_SkypeId_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_SkypeId_Type;
import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.skype.Friend;
import com.skype.Skype;
import com.skype.SkypeException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Creates contacts from Skype friends whose Skype id is not stored yet.
 */
public class SkypeContactImport {
	private static final Logger log = Logger.getLogger(SkypeContactImport.class);

	/**
	 * Friends whose id is not the Skype id of any contact; empty when Skype cannot be reached.
	 */
	public List<Friend> getNewSkypeContacts() {
		List<Friend> result = new ArrayList<Friend>();
		// Not connected gives an empty list.
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				for (Friend friend : Skype.getContactList().getAllFriends()) {
					// Only an exact id match counts as already stored.
					if (DH_SkypeId_Handler.getInstance().getSkypeIds(friend.getId(), E_FilterOp.EQ).isEmpty()) {
						result.add(friend);
					}
				}
			} catch (SkypeException e) {
				// An error part way through returns the friends gathered so far.
				log.error(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Stores a new contact named after the friend (the Skype id when the name is unknown) with the
	 * friend's id as default Skype id. The store sends no notification; the caller notifies once
	 * for all imported friends.
	 */
	public void importFriend(Friend friend) {
		String name = null;
		try {
			name = friend.getFullName();
		} catch (SkypeException e) {
			// the Skype id is used instead
		}
		if (name == null || name.trim().isEmpty()) {
			name = friend.getId();
		}
		// After the trim, a space can never be first or last.
		name = name.trim();

		DO_Contact contact = DO_Contact_Type.getInstance().createNewObj();
		// The name is split at the last space. "Mary Ann Lee" gives first name "Mary Ann" and last
		// name "Lee"; a single word becomes the last name only.
		int space = name.lastIndexOf(' ');
		if (space > 0) {
			contact.setFirstName(name.substring(0, space).trim());
			contact.setLastName(name.substring(space + 1));
		} else {
			contact.setLastName(name);
		}
		DO_SkypeId skypeId = DO_SkypeId_Type.getInstance().createNewObj();
		skypeId.setSkypeId(friend.getId());
		skypeId.setDefault(true);
		// The id goes into the default private dataset and is stored with the contact.
		contact.getDefaultPrivateDataset().addForStoring(skypeId, null);
		try {
			DH_Contact_Handler.getInstance().store_dont_notify(contact);
		} catch (DaishoDB_Exception e) {
			// A failed store is only logged; the caller cannot tell.
			log.error(e.getMessage(), e);
		}
	}
}
