/*
 * Serializes a contact to vCard text for sync through the Funambol card conversion.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.vcard.funambol.ContactToFunambolCard;

import net.fortuna.ical4j.vcard.VCard;

public class ContactSyncItemBuilder extends SyncItemBuilder {

	@Override
	protected String getSyncItemData(DO_DaishoObject object, MimeType mimeType) {
		// A null object gives null data. Any failure, including a non-contact object failing the
		// cast, is rethrown as a DaishoSyncException.
		if (object != null) {
			try {
				DO_Contact contact = (DO_Contact) object;
				VCard vCard = ContactToFunambolCard.toVCard(contact);
				return ContactToFunambolCard.toString(vCard);
			} catch (Exception e) {
				throw new DaishoSyncException(e);
			}
		} else {
			return null;
		}
	}
}
