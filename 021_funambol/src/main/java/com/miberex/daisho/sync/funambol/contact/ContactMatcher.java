/*
 * Suggests pairings between unmapped remote sync items and unmapped local contacts by scoring how
 * alike they are. The two-list constructor finds the single best-scoring item and contact pair
 * among those remaining, records it as a SUGGESTED mapping, removes both sides and repeats until
 * no pair scores above the threshold. The three-list constructor only stores the given mappings
 * and leftovers without matching anything. A score adds up name, email, telephone and company
 * agreement, and remote items are parsed into contacts once and cached in contactMap.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.model.Mapping;
import com.miberex.daisho.vcard.funambol.FunambolCardToContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactMatcher {

	/**
	 * Parse cache keyed by sync item, so each item's card is converted only once across the many
	 * comparisons of the matching loop; lookups depend on the item's equals and hashCode.
	 */
	HashMap<ISyncItemMapping, DO_Contact> contactMap = new HashMap<ISyncItemMapping, DO_Contact>();
	ArrayList<Mapping> mappings = new ArrayList<Mapping>();
	List<ISyncItemMapping> items = new ArrayList<ISyncItemMapping>();
	List<DO_DaishoObject> objects = new ArrayList<DO_DaishoObject>();

	public ContactMatcher(List<Mapping> mappings, List<ISyncItemMapping> unmappedItems,
			List<DO_DaishoObject> unmappedObjects) {
		// The lists are copied, so removing matched entries later leaves the caller's lists
		// unchanged.
		this.items.addAll(unmappedItems);
		this.objects.addAll(unmappedObjects);
		this.mappings.addAll(mappings);
	}

	public ContactMatcher(List<ISyncItemMapping> unmappedItems, List<DO_DaishoObject> unmappedObjects) {
		this.items.addAll(unmappedItems);
		this.objects.addAll(unmappedObjects);
		boolean done = false;
		// Each pass scores every remaining item against every remaining contact, so n items and m
		// contacts cost n*m scorings per pass, and at most min(n, m) mappings can result.
		while (!done) {
			Mapping mapping = getBestMatch(items, objects);
			if (mapping != null) {
				mappings.add(mapping);
				objects.remove(mapping.getObject());
				items.remove(mapping.getItem());
			}
			else {
				done = true;
			}
		}
	}

	private Mapping getBestMatch(List<ISyncItemMapping> items, List<DO_DaishoObject> objects) {
		DO_Contact bestContact = null;
		ISyncItemMapping bestItem = null;
		// Starting at 2 and requiring a strictly greater score means a pair needs at least 3
		// points. A matching first and last name alone (3) qualifies, but two shared emails alone
		// (2) do not; on ties the first pair found in item-then-object order wins.
		int topScore = 2;
		for (ISyncItemMapping item : items) {
			for (DO_DaishoObject object : objects) {
				// Every object is cast to a contact, so the list must hold only contacts.
				DO_Contact contact = (DO_Contact) object;
				int score = scoreSimilarity(item, contact);
				if (score > topScore) {
					topScore = score;
					bestContact = contact;
					bestItem = item;
				}
			}
		}
		if (bestContact != null && bestItem != null) {
			return new Mapping(bestItem, Mapping.Type.SUGGESTED, bestContact);
		}
		return null;
	}

	private int scoreSimilarity(ISyncItemMapping item, DO_Contact contact) {
		int score = 0;
		// An exception during parsing or comparing is printed, and the points gathered so far are
		// returned, so a broken item only scores low instead of stopping the matching.
		try {
			DO_Contact remoteContact = getContact(item);
			score += compareNames(contact, remoteContact);
			score += compareEmails(contact, remoteContact);
			score += compareTelephones(contact, remoteContact);
			score += compareCompanies(contact, remoteContact);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return score;
	}

	/**
	 * First and last name must both match to earn anything: 3 points, plus 1 each for middle name,
	 * title before and title after, for a maximum of 6.
	 */
	private int compareNames(DO_Contact original, DO_Contact nu) {
		int points = 0;
		if (match(original.getFirstName(), nu.getFirstName())
				&& match(original.getLastName(), nu.getLastName())) {
			points += 3;
			if (match(original.getMiddleName(), nu.getMiddleName())) {
				points++;
			}
			if (match(original.getTitleBeforeName(), nu.getTitleBeforeName())) {
				points++;
			}
			if (match(original.getTitleAfterName(), nu.getTitleAfterName())) {
				points++;
			}
		}
		return points;
	}

	private int compareEmails(DO_Contact original, DO_Contact nu) {
		List<String> originalEmails = getEmails(original);
		List<String> nuEmails = getEmails(nu);
		int matches = 0;
		// Every matching pair counts, so duplicates add up: an address present twice on one side
		// and once on the other scores 2.
		for (String nuEmail : nuEmails) {
			for (String originalEmail : originalEmails) {
				if (match(nuEmail, originalEmail)) {
					matches++;
				}
			}
		}
		return matches;
	}

	private List<String> getEmails(DO_Contact contact) {
		List<DO_Dataset> datasets = contact.getAllDatasets();
		List<String> emails = new ArrayList<String>();
		for (DO_Dataset dataset : datasets) {
			List<DO_Email> emailList = dataset.getEmails();
			for (DO_Email email : emailList) {
				emails.add(email.getEmailAddress());
			}
		}
		return emails;
	}

	private int compareTelephones(DO_Contact original, DO_Contact nu) {
		List<String> originalPhones = getTelephones(original);
		List<String> nuPhones = getTelephones(nu);
		int matches = 0;
		for (String nuPhone : nuPhones) {
			for (String originalPhone : originalPhones) {
				if (match(nuPhone, originalPhone)) {
					matches++;
				}
			}
		}
		return matches;
	}

	private List<String> getTelephones(DO_Contact contact) {
		List<DO_Dataset> datasets = contact.getAllDatasets();
		List<DO_Telephone> telephones = new ArrayList<DO_Telephone>();
		for (DO_Dataset dataset : datasets) {
			telephones.addAll(dataset.getTelephones(DO_Dataset.DatasetDetailType.PHONE));
			telephones.addAll(dataset.getTelephones(DO_Dataset.DatasetDetailType.FAX));
			telephones.addAll(dataset.getTelephones(DO_Dataset.DatasetDetailType.MOBILE));
		}
		List<String> strings = new ArrayList<String>();
		for (DO_Telephone tel : telephones) {
			// Stripping to digits lets differently formatted numbers match, e.g. "+41 (44) 123"
			// and "4144123"; a number with no digits becomes "" and never matches.
			String num = tel.getPersonalFormat();
			// Remove everything but digits
			num = num.replaceAll("\\D", ""); //$NON-NLS-1$ //$NON-NLS-2$
			strings.add(num);
		}
		return strings;
	}

	private int compareCompanies(DO_Contact original, DO_Contact nu) {
		String originalCompany = original.getCompany();
		String nuCompany = nu.getCompany();
		// Worth 1 point, compared case-insensitively but, unlike match, without trimming.
		if (originalCompany.equalsIgnoreCase(nuCompany))
			return 1;
		else
			return 0;
	}

	/*
	 * match(s1, s2) determines whether or not two strings are similar enough to
	 * be a match. Two identical non-empty references always match; otherwise the
	 * strings are null-safe and trimmed, and only match if they're both non-empty
	 * and identical (besides case).
	 */
	private boolean match(String s1, String s2) {
		// The identity check only applies to non-empty strings, so two nulls or two blanks fall
		// through to the empty-string rule below.
		if (s1 == s2 && s1 != null && !s1.trim().isEmpty()) {
			return true;
		}
		s1 = s1 == null ? "" : s1.trim(); //$NON-NLS-1$
		s2 = s2 == null ? "" : s2.trim(); //$NON-NLS-1$
		if ((s1.isEmpty() || s2.isEmpty()) || !s1.equalsIgnoreCase(s2)) {
			return false;
		}
		return true;
	}

	private DO_Contact getContact(ISyncItemMapping item) {
		DO_Contact contact = contactMap.get(item);
		if (contact == null) {
			// The item's cached card text is parsed into a contact the first time it is seen.
			contact = FunambolCardToContact.toContact(item.getDataCache());
			contactMap.put(item, contact);
		}
		return contact;
	}

	/**
	 * These getters return the live internal lists, so changes made by the caller affect this
	 * matcher.
	 */
	public List<Mapping> getMappings() {
		return mappings;
	}

	public List<ISyncItemMapping> getItems() {
		return items;
	}

	public List<DO_DaishoObject> getContacts() {
		return objects;
	}

}
