/*
 * Writes a contact and its datasets into FancyDetailViewer instances as sections of labelled
 * items. drawAllContactInfo and drawAllDatasetInfo call the finer draw methods in a fixed order
 * with a spacer between them, and ContactPreviewComposite uses them to fill its columns. Labels
 * come from Messages. Address parts are trimmed and joined into one text block, and HTML notes are
 * converted to plain text before display.
 */
package com.miberex.daisho.contacts.preview;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.interfaces.IDatasetDetail;
import com.miberex.daisho.gui_core.widgets.fancy.FancyDetailViewer;
import com.miberex.daisho.html2plain.Html2PlainText;

import java.util.List;

public class PreviewUtil {

	/**
	 * Contact column order: personal info, salutations, dates, industry, notes, each followed by a
	 * spacer except the last.
	 */
	public static void drawAllContactInfo(DO_Contact contact, FancyDetailViewer viewer) {
		drawContactInfo(contact, viewer);
		viewer.addSpace();
		drawSalutations(contact, viewer);
		viewer.addSpace();
		drawContactDates(contact, viewer);
		viewer.addSpace();
		drawIndustryInfo(contact, viewer);
		viewer.addSpace();
		drawNotes(contact, viewer);
	}

	/**
	 * The spacers here are added even when drawContactNumbers or an address section writes
	 * nothing, and drawContactNumbers adds one more spacer of its own when it does write.
	 */
	public static void drawAllDatasetInfo(DO_Dataset dataset, FancyDetailViewer viewer) {
		drawDatasetHeader(dataset, viewer);
		viewer.addSpace();
		drawContactNumbers(dataset, viewer);
		viewer.addSpace();
		drawAddressDetails(dataset, AddressType.RESIDENTIAL, viewer);
		viewer.addSpace();
		drawAddressDetails(dataset, AddressType.POSTAL, viewer);
	}

	public static void drawContactInfo(DO_Contact contact, FancyDetailViewer viewer) {
		viewer.addSection(Messages.PreviewUtil_0, ""); //$NON-NLS-1$
		viewer.addItem(Messages.PreviewUtil_2, contact.getFullName());
		viewer.addItem(Messages.PreviewUtil_3, contact.getGenderDecode());
		viewer.addItem(Messages.PreviewUtil_4, contact.getBirthDate());
		viewer.addItem(Messages.PreviewUtil_5, contact.getLanguageDecode());
	}

	public static void drawDatasetHeader(DO_Dataset dataset, FancyDetailViewer viewer) {
		// The dataset name appears as the section's second value, so each dataset column is headed
		// by its own name.
		viewer.addSection(Messages.PreviewUtil_6, dataset.getDatasetName());
		viewer.addItem(Messages.PreviewUtil_7, dataset.getCompany());
		viewer.addItem(Messages.PreviewUtil_8, dataset.getPosition());
		viewer.addItem(Messages.PreviewUtil_9, dataset.getDepartment());	
	}

	public static void drawContactNumbers(DO_Dataset dataset, FancyDetailViewer viewer) {
		List<DO_Telephone> phones = dataset.getTelephones(DO_Dataset.DatasetDetailType.PHONE);
		List<DO_Telephone> mobiles = dataset.getTelephones(DO_Dataset.DatasetDetailType.MOBILE);
		List<DO_Telephone> faxes = dataset.getTelephones(DO_Dataset.DatasetDetailType.FAX);
		List<DO_SkypeId> skypeIds = dataset.getSkypeIds();
		List<DO_Email> emails = dataset.getEmails();
		List<DO_Website> websites = dataset.getWebsites();
		// The section and its leading spacer appear only when at least one phone, mobile, fax,
		// Skype or email entry exists; otherwise nothing is added for this dataset.
		if (!phones.isEmpty() || !mobiles.isEmpty() || !faxes.isEmpty() || !skypeIds.isEmpty() || !emails.isEmpty()) {
			viewer.addSpace();
			viewer.addSection(Messages.PreviewUtil_10, dataset.getDatasetName());
			addDetailGroup(phones, Messages.PreviewUtil_11, viewer);
			addDetailGroup(mobiles, Messages.PreviewUtil_12, viewer);
			addDetailGroup(faxes, Messages.PreviewUtil_13, viewer);
			addDetailGroup(skypeIds, Messages.PreviewUtil_14, viewer);
			addDetailGroup(emails, Messages.PreviewUtil_15, viewer);
			addDetailGroup(websites, Messages.PreviewUtil_16, viewer);
		}	
	}

	/**
	 * Lists a group under one heading: the first detail gets the heading and each later one an
	 * empty label, so two emails give a row with the heading and the first address, then a row
	 * with only the second. An empty list adds nothing, and the detail object itself is passed
	 * along with its value.
	 */
	private static void addDetailGroup(List<? extends IDatasetDetail> details, String heading, FancyDetailViewer viewer) {
		IDatasetDetail detail;
		if (!details.isEmpty()) {
			detail = details.get(0);
			viewer.addItem(heading, detail.getValue(), detail);
			if (details.size() > 1) {
				for (int i = 1; i< details.size(); i++) {
					detail = details.get(i);
					viewer.addItem("", detail.getValue(), detail); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Chooses which set of dataset getters drawAddressDetails reads.
	 */
	public static enum AddressType {
		RESIDENTIAL,
		POSTAL
	}
	public static void drawAddressDetails(DO_Dataset dataset, AddressType type, FancyDetailViewer viewer) {
		String addressType;
		String address, city, zip, state, country;
		// Any type other than RESIDENTIAL falls to the postal getters.
		if (type == PreviewUtil.AddressType.RESIDENTIAL) {
			addressType = Messages.PreviewUtil_18;
			address = dataset.getResidentialAddress();
			city = dataset.getResidentialCity();
			zip = dataset.getResidentialZipcode();
			state = dataset.getResidentialState();
			country = dataset.getResidentialCountryDecode();
		} else {
			addressType = Messages.PreviewUtil_19;
			address = dataset.getPostalAddress();
			city = dataset.getPostalCity();
			zip = dataset.getPostalZipcode();
			state = dataset.getPostalState();
			country = dataset.getPostalCountryDecode();
		}
		String fullAddress = buildAddressDetails(address, city, zip, state, country);
		// A null result means every part was blank, so no section is drawn at all.
		if (fullAddress != null) {
			viewer.addSection(Messages.PreviewUtil_20, addressType);
			viewer.addItem("", fullAddress); //$NON-NLS-1$
		}
	}

	/**
	 * Joins the cleaned parts: address, city "1 Main St", "Springfield", zip "12345", state blank
	 * and country "X" give "1 Main St\nSpringfield, 12345\nX". Blank parts are left out with their
	 * separators.
	 */
	private static String buildAddressDetails(String address, String city, String zip, String state, String country) {
		StringBuilder builder = new StringBuilder();
		address = cleanString(address);
		city = cleanString(city);
		zip = cleanString(zip);
		state = cleanString(state);
		country = cleanString(country);
		if (address != null) {
			builder.append(address);
			builder.append('\n');
		}
		if (city != null) {
			builder.append(city);
			builder.append(", "); //$NON-NLS-1$
		}
		if (zip != null) {
			builder.append(zip);
			builder.append('\n');
		}
		if (state != null) {
			builder.append(state);
			builder.append('\n');
		}
		// The country is appended only when another part is present, so a country alone yields
		// null and hides the section.
		if (builder.length() > 0) {
			if (country != null) {
				builder.append(country);
			}
			return builder.toString();
		}
		return null;		
	}

	/**
	 * Trims the value and returns null for null or whitespace-only input, so blank fields count as
	 * absent.
	 */
	private static String cleanString(String string) {
		if (string != null) {
			string = string.trim();
			if (!string.isEmpty()) {
				return string;
			}
		}
		return null;
	}

	/**
	 * Salutation section: the formal salutation plus the greetings used in letters and emails.
	 */
	public static void drawSalutations(DO_Contact contact, FancyDetailViewer viewer) {
		viewer.addSection(Messages.PreviewUtil_23, ""); //$NON-NLS-1$
		viewer.addItem(Messages.PreviewUtil_25, contact.getSalutation());
		viewer.addItem(Messages.PreviewUtil_26, contact.getGreetingLetters());
		viewer.addItem(Messages.PreviewUtil_27, contact.getGreetingEmails());
	}

	/**
	 * Dates section covers when and where the contact was first met and the last and next contact
	 * dates.
	 */
	public static void drawContactDates(DO_Contact contact, FancyDetailViewer viewer) {
		viewer.addSection(Messages.PreviewUtil_28, ""); //$NON-NLS-1$
		viewer.addItem(Messages.PreviewUtil_30, contact.getWhenFirstMet());
		viewer.addItem(Messages.PreviewUtil_31, contact.getWhereFirstMet());
		viewer.addItem(Messages.PreviewUtil_32, contact.getLastContactDate());
		viewer.addItem(Messages.PreviewUtil_33, contact.getNextContactDate());		
	}

	/**
	 * Uses the string forms of industry, level and area of work.
	 */
	public static void drawIndustryInfo(DO_Contact contact, FancyDetailViewer viewer) {
		viewer.addSection(Messages.PreviewUtil_34, ""); //$NON-NLS-1$
		viewer.addItem(Messages.PreviewUtil_36, contact.getIndustryString());
		viewer.addItem(Messages.PreviewUtil_37, contact.getLevelString());
		viewer.addItem(Messages.PreviewUtil_38, contact.getAreaOfWorkString());
	}

	public static void drawNotes(DO_Contact contact, FancyDetailViewer viewer) {
		viewer.addSection(Messages.PreviewUtil_39, ""); //$NON-NLS-1$
		String notes = contact.getPersonalComments();
		// HTML comments are reduced to plain text before display; other notes are shown unchanged.
		if (contact.getPersonalCommentsIsHtml()) {
			notes = Html2PlainText.convert(notes);
		}
		// An empty label makes the notes read as the body of their section.
		viewer.addItem("", notes); //$NON-NLS-1$
	}
}
