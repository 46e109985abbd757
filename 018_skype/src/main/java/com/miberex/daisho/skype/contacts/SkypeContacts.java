/*
 * Links the application's contact records to the Skype contact list through static helpers. They
 * compare each contact's stored Skype IDs with the current Skype friends to find IDs not yet
 * added, send friend requests, and search the Skype directory by name, email address or Skype ID.
 * Every call that reaches Skype first asks SkypeConnectionManager.isConnected(true), which may try
 * to connect. When there is no link or the Skype call throws, it returns an empty list, an empty
 * array or false. findContactUsingEmailAddress and findContactUsingSkypeId size the progress
 * monitor, then hand the details to findContact, which reports one unit per detail.
 */
package com.miberex.daisho.skype.contacts;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.interfaces.IDatasetDetail;
import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.skype.ContactList;
import com.skype.Friend;
import com.skype.Skype;
import com.skype.SkypeException;
import com.skype.User;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SkypeContacts {
	/**
	 * Authorization text sent with each friend request made by addContact(DO_Contact).
	 */
	public static final String AUTHORIZATION_MESSAGE = ""; //$NON-NLS-1$

	/**
	 * Sends one friend request per Skype ID stored on the contact. Each request's boolean result
	 * is discarded, so a failed ID does not stop the ones after it.
	 */
	public static void addContact(DO_Contact contact) {
		List<DO_SkypeId> skypeIds = contact.getAssociatedSkypeIds();
		for(DO_SkypeId skypeId : skypeIds) {
			String id = skypeId.getSkypeId();
			addContact(id, AUTHORIZATION_MESSAGE);
		}
	}
	
	/**
	 * Loads every stored contact and keeps those for which containsNewSkypeIds is true, so the
	 * Skype friend list is fetched once per contact. Any exception, including one from loading or
	 * casting, yields an empty list rather than a partial result.
	 */
	public static List<DO_Contact> getContactsWithNewSkypeIds() {
		try {
			if (SkypeConnectionManager.getInstance().isConnected(true)) {
				List<DO_DaishoObject> contacts = DH_Contact_Handler.getInstance().getAll(
						DO_Contact_Type.getInstance());
				List<DO_Contact> result = new ArrayList<DO_Contact>();
				for (DO_DaishoObject obj : contacts) {
					DO_Contact contact = (DO_Contact) obj;
					if (containsNewSkypeIds(contact)) {
						result.add(contact);
					}
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<DO_Contact>();
	}
	
	/**
	 * Returns the contact's Skype IDs that exactly equal no friend ID; the comparison is
	 * case-sensitive. Example: stored IDs a and b with friends b and c gives [a]. With no
	 * connection, or when the friend list cannot be read, the result is an empty list, which looks
	 * the same as all IDs already being friends.
	 */
	public static List<DO_SkypeId> getNewSkypeIds(DO_Contact contact) {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				Friend[] friends = Skype.getContactList().getAllFriends();
				List<DO_SkypeId> skypes = contact.getAssociatedSkypeIds();
				List<DO_SkypeId> result = new ArrayList<DO_SkypeId>();
				for(DO_SkypeId skype : skypes) {
					boolean itsNew = true;
					for(Friend friend : friends) {
						String id = skype.getSkypeId(); 
						if(id.equals(friend.getId())) {
							itsNew = false;
							break;
						}
					}
					if(itsNew) {
						result.add(skype);
					}
				}
				return result;
			} catch (SkypeException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<DO_SkypeId>();
	}

	/**
	 * Uses the same comparison as getNewSkypeIds but stops at the first unmatched ID. False also
	 * covers no connection and a failed read of the friend list.
	 */
	public static boolean containsNewSkypeIds(DO_Contact contact) {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				Friend[] friends = Skype.getContactList().getAllFriends();
				List<DO_SkypeId> skypes = contact.getAssociatedSkypeIds();
				boolean newExists = false;
				for(DO_SkypeId skype : skypes) {
					boolean itsNew = true;
					for(Friend friend : friends) {
						String id = skype.getSkypeId(); 
						if(id.equals(friend.getId())) {
							itsNew = false;
							break;
						}
					}
					if(itsNew) {
						newExists = true;
						break;
					}
				}
				return newExists;
			} catch (SkypeException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * True once addFriend returns without throwing. Any exception, or no connection, gives false.
	 */
	public static boolean addContact(String contactID, String messageForAuthorization) {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				Skype.getContactList().addFriend(contactID,	messageForAuthorization);
				return true;
			} catch (Exception err) {
			}
		}
		return false;
	}

	/**
	 * setAuthorized(authorize) runs before addFriend. If addFriend then throws, that earlier call
	 * is not undone and the method returns false.
	 */
	public static boolean addContact(User user, String messageForAuthorization, boolean authorize) {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				user.setAuthorized(authorize);
				Skype.getContactList().addFriend(user, messageForAuthorization);
				return true;
			} catch (Exception err) {
			}
		}
		return false;
	}
	
	/**
	 * Tries searches in order and returns the first non-empty result: full name, then last name,
	 * then first name. An empty last name skips straight to the first name, and an empty first
	 * name at that point returns an empty array. Example: "Ann Lee" finds nobody, "Lee" finds
	 * three users, so those three are returned and "Ann" is never searched.
	 */
	public static User[] findContactUsingName(DO_Contact contact) {
		String  fullName = contact.getFullName();
		User[] res = searchUsers(fullName);
		if (res.length > 0) {
			return res;
		}
		String lastName = contact.getLastName();
		if (!lastName.isEmpty()) {
			res = searchUsers(lastName);
			if (res.length > 0) {
				return res;
			}
			String firstName = contact.getFirstName();
			if(firstName.isEmpty()){
				return new User[0];
			}
			res = searchUsers(firstName);
			if (res.length > 0) {
				return res;
			}
		} else {
			String firstName = contact.getFirstName();
			if(firstName.isEmpty()){
				return new User[0];
			}
			res = searchUsers(firstName);
			if (res.length > 0) {
				return res;
			}
		}
		return new User[0];
	}
	
	public static List<User> findContactUsingEmailAddress(DO_Contact contact, SubMonitor monitor) {
		List<DO_Email> emails = contact.getAssociatedEmailAddresses();
		// One unit of work per email address, matching the one worked(1) that findContact reports
		// per detail.
		monitor.beginTask(Messages.getString("SkypeContacts.1"), emails.size()); //$NON-NLS-1$
		return findContact(emails, monitor);
	}

	public static List<User> findContactUsingSkypeId(DO_Contact contact, SubMonitor monitor) {
		// Only IDs that are not yet friends are searched, because getNewSkypeIds filters out the
		// rest.
		List<DO_SkypeId> ids = getNewSkypeIds(contact);
		monitor.beginTask(Messages.getString("SkypeContacts.2"), ids.size()); //$NON-NLS-1$
		return findContact(ids, monitor);
	}

	/**
	 * Searches the Skype directory with each trimmed detail value and keeps only users whose ID
	 * exactly equals that value, which drops partial matches. Blank values are skipped but still
	 * count one unit, so the monitor stays in step with the total given to beginTask.
	 * monitor.done() is called even when there is no connection.
	 */
	public static List<User> findContact(List<? extends IDatasetDetail> details, IProgressMonitor monitor) {
		ArrayList<User> userList = new ArrayList<User>();
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			for (IDatasetDetail detail : details) {
				String value = detail.getValue();
				value = value.trim();
				if (!value.isEmpty()) {
					try {
						User[] users = Skype.searchUsers(value);
						for (User user : users) {
							if (user.getId().equals(value)) {
								userList.add(user);
							}
						}
					} catch (SkypeException e) {
						e.printStackTrace();
					}
				}
				monitor.worked(1);
			}
		}
		monitor.done();
		return userList;
	}

	/**
	 * True only when connected and the friend lookup returns a non-null friend. A failed lookup
	 * gives false.
	 */
	public static boolean isInSkypeContactList(String skypeId) {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				ContactList contacts = Skype.getContactList();
				if (contacts.getFriend(skypeId) == null) {
					return false;
				} else {
					return true;
				}
			} catch (SkypeException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns an empty array when not connected or when the search throws, so callers can test the
	 * length without catching anything.
	 */
	public static User[] searchUsers(final String key) {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			try {
				return Skype.searchUsers(key);
			} catch (SkypeException e) {}
		}
		return new User[0];
	}
	
	/**
	 * Works locally without contacting Skype. It returns true at the first dataset holding a phone
	 * number, mobile number or Skype ID, and null and empty lists count as absent.
	 */
	public static boolean containsSkypableContactDetails(DO_Contact contact) {
		List<DO_Dataset> datasets = contact.getAllDatasets();
		for(DO_Dataset dataset : datasets) {
			List<DO_Telephone> telephones = dataset.getTelephones(DO_Dataset.DatasetDetailType.PHONE);
			if(telephones != null && !telephones.isEmpty()) {
				return true;
			}
			telephones = dataset.getTelephones(DO_Dataset.DatasetDetailType.MOBILE);
			if(telephones != null && !telephones.isEmpty()) {
				return true;
			}
			List<DO_SkypeId> skypeIds = dataset.getSkypeIds();
			if(skypeIds != null && !skypeIds.isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
