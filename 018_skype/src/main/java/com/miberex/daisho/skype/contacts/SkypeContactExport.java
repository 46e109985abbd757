package com.miberex.daisho.skype.contacts;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.skype.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Sends Skype contact requests for contacts: to the users with the contact's new Skype ids, or,
 * when none is found, to the users found by its e-mail addresses.
 */
public class SkypeContactExport {
	private static final Logger log = Logger.getLogger(SkypeContactExport.class);

	/**
	 * Contacts without a Skype id.
	 */
	public static List<DO_Contact> getNonSkypeContacts() {
		List<DO_Contact> result = new ArrayList<DO_Contact>();
		try {
			for (DO_DaishoObject obj : DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance())) {
				DO_Contact contact = (DO_Contact) obj;
				if (contact.getAssociatedSkypeIds().isEmpty()) {
					result.add(contact);
				}
			}
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * The monitor is split into two units. The e-mail search runs only when the Skype-id search
	 * finds no one; done() then finishes the unused unit. Each user found gets a request with the
	 * same message and authorize flag.
	 */
	public void exportContact(DO_Contact contact, String message, boolean authorize, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		List<User> users = SkypeContacts.findContactUsingSkypeId(contact, subMonitor.newChild(1));
		if (users.isEmpty()) {
			users = SkypeContacts.findContactUsingEmailAddress(contact, subMonitor.newChild(1));
		}
		for (User user : users) {
			SkypeContacts.addContact(user, message, authorize);
		}
		subMonitor.done();
	}
}
