/*
 * Exports contacts to a comma-separated text file on a background thread while a wizard page shows
 * progress. run() builds an optional header row from the column mapping, then one row per contact
 * by reading each mapped column from the contact or its default business or private dataset, and
 * writes the whole text to the file in one pass. Progress changes are posted to the wizard page's
 * display with asyncExec, so all UI work happens on the UI thread in the order it was posted. The
 * column list is shared state: the header step may fill it in before any row reads it.
 */
package com.miberex.daisho.mail.csv.contacts.data_export.logic;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.mail.csv.contacts.data_export.wizard.WP_ExportContactsCsv_Exporting;
import com.miberex.daisho.mail.csv.contacts.data_export.wizard.W_Contacts_Export_Csv;
import com.miberex.daisho.mail.csv.contacts.utils.E_DaishoColumnsCsv;
import com.miberex.daisho.mail.csv.contacts.utils.MappingColumnsItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the export off the UI thread; start it once, after the wizard page's shell exists, because
 * every progress update goes through that shell's display.
 */
public class Thread_ExportContactsCvsStoring extends Thread {

	private String filePath;
	private boolean includeHeaderRow;
	/**
	 * Null means every stored contact is exported.
	 */
	private ArrayList<DO_Contact> selectedContacts;
	/**
	 * Null means the default mapping, which prepareFileHeader puts in place when a header row is
	 * requested.
	 */
	private ArrayList<MappingColumnsItem> selectedColumns;
	private WP_ExportContactsCsv_Exporting wizardPage;
	/**
	 * The country code table is loaded once when the thread object is built and is reused for
	 * every country column.
	 */
	private final List<CT_Entry> codestable = Contact_Codestables.getInstance().getCodestable("country_intl_code");

	public Thread_ExportContactsCvsStoring(String filePath, boolean includeHeaderRow, ArrayList<DO_Contact> selectedContacts, ArrayList<MappingColumnsItem> selectedColumns, WP_ExportContactsCsv_Exporting wizardPage) {
		this.filePath = filePath;
		this.includeHeaderRow = includeHeaderRow;
		this.selectedContacts = selectedContacts;
		this.selectedColumns = selectedColumns;
		this.wizardPage = wizardPage;
	}

	@Override
	public void run() {
		// An existing file at the target path is deleted before any data is gathered.
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		// define, prepare and retrieve data, print data
		String fileContents = "";
		// The header must be built before the rows, because prepareFileHeader may replace a null
		// column list that getContactFullString then reads.
		fileContents = fileContents + prepareFileHeader();
		ArrayList<DO_Contact> contactsToExport = prepareContactData();
		// The reset is queued before any increment, so the maximum is set to the contact count
		// before the bar advances.
		resetWizardPageProgresInfo(contactsToExport.size());
		for (DO_Contact currentContact : contactsToExport) {
			fileContents = fileContents + getContactFullString(currentContact);
			incrementProgressValue();
		}
		// The finished state is posted only when the file could be opened. Otherwise the progress
		// stays where it is and the Finish button stays disabled.
		if (printToFile(file, fileContents)) {
			finalizeWizardProgress();
		}
	}

	private void finalizeWizardProgress() {
		// Queued behind all earlier increments, so the bar is set to its maximum only after they
		// have run.
		this.wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				wizardPage.setProgressValue(wizardPage.getProgressMaximum());
				wizardPage.setProgressLabelText("100 %");
				// enable "FINISH" button
				wizardPage.setPageComplete(true);
				W_Contacts_Export_Csv parentWizard = (W_Contacts_Export_Csv)wizardPage.getWizard();
				parentWizard.setAllPagesComplete(true);
			}
		});
	}

	private void incrementProgressValue() {
		this.wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				wizardPage.incrementProgressValue();
			}
		});
	}

	private void resetWizardPageProgresInfo(int size) {
		// The copy is final so that the anonymous Runnable can capture it.
		final int contactsSize = size;
		this.wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				wizardPage.setProgressValue(0);

				wizardPage.setProgressMaximum(contactsSize);
			}
		});

	}

	/**
	 * Null selectedContacts means "export every contact"; the handler's result is filtered to
	 * DO_Contact instances. If loading fails, the trace is printed and an empty list is returned.
	 */
	private ArrayList<DO_Contact> prepareContactData() {
		ArrayList<DO_Contact> contactsToExport = null;
		if (this.selectedContacts == null) {
			try {
				List<DO_DaishoObject> objectsToExport = DH_Contact_Handler.getInstance()
						.getAll(DO_Contact_Type.getInstance());
				// The capacity is sized for all loaded objects, but only DO_Contact instances are
				// added.
				contactsToExport = new ArrayList<DO_Contact>(objectsToExport.size());
				for (DO_DaishoObject obj : objectsToExport) {
					if (obj instanceof DO_Contact) {
						contactsToExport.add((DO_Contact) obj);
					}
				}
				return contactsToExport;
			} catch (Exception e) {
				e.printStackTrace();
				contactsToExport = new ArrayList<DO_Contact>();
			}
		} else {
			contactsToExport = this.selectedContacts;
		}

		return contactsToExport;
	}

	private String prepareFileHeader() {
		String ret = "";
		if (this.includeHeaderRow) {
			String headerRow = "";
			if (this.selectedColumns == null) {
				// The default mapping is stored in the field rather than a local, so the rows
				// written later use the same columns as this header.
				this.selectedColumns = MappingColumnsItem.getDaishoEmptyMapping();
				for (MappingColumnsItem mappingItem : this.selectedColumns) {
					headerRow += mappingItem.getDaishoColumnName() + ",";
				}
			} else {
				for (MappingColumnsItem mappingItem : this.selectedColumns) {
					headerRow += mappingItem.getDaishoColumnName() + ",";
				}
			}
			// cut final comma
			headerRow = headerRow.isEmpty() ? headerRow : headerRow.substring(0, headerRow.length() - 1);
			ret += headerRow + "\n";
		}

		return ret;
	}

	private boolean printToFile(final File file, String fileContents) {
		// Only one trailing line end is removed, so the file has no final newline. For example,
		// "A,B\nx,y\n" is written as "A,B\nx,y".
		if (fileContents.endsWith("\n")) {
			fileContents = fileContents.substring(0, fileContents.length() - 1);
		}
		// If the file cannot be opened, the trace is printed, nothing is written and run() does
		// not mark the wizard finished.
		PrintWriter pWrite = null;
		try {
			// PrintWriter(File) creates the file or truncates it, and throws FileNotFoundException
			// when it cannot be opened for writing.
			pWrite = new PrintWriter(file);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		if (pWrite != null) {
			pWrite.print(fileContents);
			pWrite.close();
		}
		// True exactly when the writer was opened and the contents were written and closed.
		return pWrite != null;
	}

	private String getContactFullString(DO_Contact contact) {
		// With no columns, the contact adds nothing to the file, not even a line end.
		if (this.selectedColumns.isEmpty()) {
			return "";
		}
		
		// Both default datasets are fetched once per contact and shared by all business and
		// private columns below.
		DO_Dataset businessDataset = contact.getDefaultBusinessDataset();
		DO_Dataset privateDataset = contact.getDefaultPrivateDataset();
		
		ArrayList<String> values = new ArrayList<String>(selectedColumns.size());

		// Each mapping item adds at most one value, in mapping order, so the fields line up with
		// the header row.
		for (Iterator iterator = selectedColumns.iterator(); iterator.hasNext();) {
			MappingColumnsItem mappingItem = (MappingColumnsItem) iterator.next();
			E_DaishoColumnsCsv daishoColumn = mappingItem.getEDaishoColumnsCsv();

			switch (daishoColumn) {

			case CONTACT_TITLE_BEFORE_NAME:
				values.add(contact.getTitleBeforeName());
				break;
			case CONTACT_FIRST_NAME:
				values.add(contact.getFirstName());

				break;
			case CONTACT_MIDDLE_NAME:
				values.add(contact.getMiddleName());

				break;
			case CONTACT_LAST_NAME:
				values.add(contact.getLastName());

				break;

			case CONTACT_TITLE_AFTER_NAME:
				values.add(contact.getTitleAfterName());

				break;

			case CONTACT_SALUTATION:
				values.add(contact.getSalutation());

				break;
			case CONTACT_GREETING_LETTERS:
				values.add(contact.getGreetingLetters());

				break;
			case CONTACT_GREETING_EMAILS:
				values.add(contact.getGreetingEmails());

				break;

			case CONTACT_BIRTHDAY:
				String birthday = "";
				Date date = contact.getBirthDate();

				if (date != null) {
					// The preference is applied as a java.util.Formatter pattern with the date as
					// its argument, so it needs date conversions such as %tY. A pattern without %
					// specifiers is printed as it stands.
					String datePrintFormat = Core_Preferences.getInstance().getDatePrintFormat();
					birthday = String.format(datePrintFormat, date);
				}

				values.add(birthday);

				break;
			case CONTACT_NOTES:
				// notes are exported as an empty column
				values.add("");
				break;

			case BUSINESS_DATASET_COMPANY:
				values.add(businessDataset.getCompany());

				break;
			case BUSINESS_DATASET_POSITION:
				values.add(businessDataset.getPosition());

				break;
			case BUSINESS_DATASET_DEPARTMENT:
				values.add(businessDataset.getDepartment());

				break;
			case BUSINESS_DATASET_RESIDENTIAL_ADDRESS:
				values.add(businessDataset.getResidentialAddress());

				break;
			case BUSINESS_DATASET_RESIDENTIAL_CITY:
				values.add(businessDataset.getResidentialCity());

				break;
			case BUSINESS_DATASET_RESIDENTIAL_ZIPCODE:
				values.add(businessDataset.getResidentialZipcode());

				break;
			case BUSINESS_DATASET_RESIDENTIAL_STATE:
				values.add(businessDataset.getResidentialState());

				break;
			case BUSINESS_DATASET_RESIDENTIAL_COUNTRY:
				// The stored value is a code. getCountry turns it into the decoded name from the
				// country table.
				String countryCode = businessDataset.getResidentialCountry();
				values.add(getCountry(countryCode));
				break;
			case BUSINESS_DATASET_POSTAL_ADDRESS:
				values.add(businessDataset.getPostalAddress());

				break;
			case BUSINESS_DATASET_POSTAL_CITY:
				values.add(businessDataset.getPostalCity());

				break;
			case BUSINESS_DATASET_POSTAL_ZIPCODE:
				values.add(businessDataset.getPostalZipcode());

				break;
			case BUSINESS_DATASET_POSTAL_STATE:
				values.add(businessDataset.getPostalState());

				break;
			case BUSINESS_DATASET_POSTAL_COUNTRY:
				String countryCode2 = businessDataset.getPostalCountry();
				values.add(getCountry(countryCode2));				
				break;

			case BUSINESS_DATASET_TELEPHONE:
				// The window type chooses which default number is read. A missing number becomes
				// an empty field.
				DO_Telephone tel = businessDataset.getDefaultTelephone(E_Dataset_Window_Type.TELEPHONE);
				values.add(getTelephone(tel));
				break;
			case BUSINESS_DATASET_MOBILE:
				DO_Telephone mobile = businessDataset.getDefaultTelephone(E_Dataset_Window_Type.MOBILE);
				values.add(getTelephone(mobile));
				break;
			case BUSINESS_DATASET_FAX:
				DO_Telephone fax = businessDataset.getDefaultTelephone(E_Dataset_Window_Type.FAX);
				values.add(getTelephone(fax));
				break;
			case BUSINESS_DATASET_EMAIL:
				DO_Email email = businessDataset.getDefaultEmail();
				values.add(getEmailAddress(email));
				break;
			case BUSINESS_DATASET_WEBSITE:
				DO_Website website = businessDataset.getDefaultWebsite();
				values.add(getWebsite(website));
				break;

			case PRIVATE_DATASET_COMPANY:
				values.add(privateDataset.getCompany());

				break;
			case PRIVATE_DATASET_POSITION:
				values.add(privateDataset.getPosition());

				break;
			case PRIVATE_DATASET_DEPARTMENT:
				values.add(privateDataset.getDepartment());

				break;
			case PRIVATE_DATASET_RESIDENTIAL_ADDRESS:
				values.add(privateDataset.getResidentialAddress());
				break;

			case PRIVATE_DATASET_RESIDENTIAL_CITY:
				values.add(privateDataset.getResidentialCity());

				break;
			case PRIVATE_DATASET_RESIDENTIAL_ZIPCODE:
				values.add(privateDataset.getResidentialZipcode());

				break;
			case PRIVATE_DATASET_RESIDENTIAL_STATE:
				values.add(privateDataset.getResidentialState());

				break;
			case PRIVATE_DATASET_RESIDENTIAL_COUNTRY:
				String privateCountryCode = privateDataset.getResidentialCountry();
				values.add(getCountry(privateCountryCode));

				break;

			case PRIVATE_DATASET_POSTAL_ADDRESS:
				values.add(privateDataset.getPostalAddress());

				break;
			case PRIVATE_DATASET_POSTAL_CITY:
				values.add(privateDataset.getPostalCity());

				break;
			case PRIVATE_DATASET_POSTAL_ZIPCODE:
				values.add(privateDataset.getPostalZipcode());

				break;
			case PRIVATE_DATASET_POSTAL_STATE:
				values.add(privateDataset.getPostalState());
				break;
			case PRIVATE_DATASET_POSTAL_COUNTRY:
				String privateCountryCode2 = privateDataset.getPostalCountry();
				values.add(getCountry(privateCountryCode2));				

				break;

			case PRIVATE_DATASET_TELEPHONE:
				DO_Telephone private_tel = privateDataset.getDefaultTelephone(E_Dataset_Window_Type.TELEPHONE);
				values.add(getTelephone(private_tel));
				break;
			case PRIVATE_DATASET_MOBILE:
				DO_Telephone private_mobile = privateDataset.getDefaultTelephone(E_Dataset_Window_Type.MOBILE);
				values.add(getTelephone(private_mobile));
				break;
			case PRIVATE_DATASET_FAX:
				DO_Telephone private_fax = privateDataset.getDefaultTelephone(E_Dataset_Window_Type.FAX);
				values.add(getTelephone(private_fax));
				break;
			case PRIVATE_DATASET_EMAIL:
				DO_Email private_email = privateDataset.getDefaultEmail();
				values.add(getEmailAddress(private_email));
				break;
			case PRIVATE_DATASET_WEBSITE:
				DO_Website private_website = privateDataset.getDefaultWebsite();
				values.add(getWebsite(private_website));
				break;

			}

		}
		

		StringBuilder builder = new StringBuilder();		
		for(String value : values) {
			
			// Only values that contain a comma are quoted. For example, "Acme, Inc" is written as
			// "Acme, Inc" in double quotes, so it stays one field.
			if(value.contains(",")){
				builder.append('"');
				builder.append(value);
				builder.append('"');
				
			}else{
				builder.append(value);
			}
			
			builder.append(",");
			
		}
		
		// replace the final comma with the line end
		int last = builder.length();
		if (last > 0) {
			builder.replace(last - 1, last, "\n");
		} else {
			// This branch is reached only when no value was added, for example when no mapping
			// item matched a case, so the row is just a line end.
			builder.append("\n");
		}

		String result = builder.toString();
		
		return result;		
	
	}



	/**
	 * A missing telephone becomes an empty string, so the row keeps its column count.
	 */
	private String getTelephone(DO_Telephone tel) {
		String result = "";
		if(tel != null){			
			result = tel.getPersonalFormat();
		}
			
		return result;
	}

	/**
	 * A missing email becomes an empty string, as with getTelephone.
	 */
	private String getEmailAddress(DO_Email email) {
		String result = "";
		if(email != null)
			result = email.getEmailAddress();
		return result;
	}

	/**
	 * This is a linear scan with a case-insensitive code match. An unknown code, or a null code
	 * (equalsIgnoreCase returns false for null), yields an empty string.
	 */
	private String getCountry(String countryCode) {
		String country = "";
		
		for (Iterator<CT_Entry> it = codestable.iterator(); it.hasNext();) {
			CT_Entry current = it.next();
			if(current.getCode().equalsIgnoreCase(countryCode)){
				country = current.getDecode();
				// The first matching entry wins, so duplicate codes after it are ignored.
				break;
			}
		}
		return country;
	}

	/**
	 * A missing website becomes an empty field. Appending to "" gives the same result as assigning
	 * the address.
	 */
	private String getWebsite(DO_Website website) {
		String result = "";		
		if(website != null){				
			result += website.getWebsiteAddress();
		}
		return result;
	}
	
}
