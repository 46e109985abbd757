package com.miberex.daisho.mail.csv.contacts.data_import.logic;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.dsv.ILineTokenizer;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.mail.csv.contacts.data_import.wizard.WP_ImportContactsCsv_Importing;
import com.miberex.daisho.mail.csv.contacts.utils.E_DaishoColumnsCsv;
import com.miberex.daisho.mail.csv.contacts.utils.MappingColumnsItem;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread, that is responsible for storing the imported csv-contacts into the
 * database.
 * 
 */
public class Thread_ImportContactsCvsStoring extends Thread {

	private boolean checkForDuplicates;
	private boolean containsHeaderRow;
	private ArrayList<MappingColumnsItem> mappingData;
	private ArrayList<String> fileContents;
	private WP_ImportContactsCsv_Importing wizardPage;
	private ArrayList<Pair<String, Integer>> columnIndexArrayList;
	private boolean storeFailed = false;
	private final ILineTokenizer tokenizer;

	/**
	 * Constructor
	 * 
	 * @param checkForDuplicates
	 * @param containsHeaderRow
	 * @param mappingData
	 * @param fileContents
	 * @param wizardPage
	 * @param tokenizer
	 */
	public Thread_ImportContactsCvsStoring(final boolean checkForDuplicates, final boolean containsHeaderRow,
	        final ArrayList<MappingColumnsItem> mappingData, final ArrayList<String> fileContents,
	        final WP_ImportContactsCsv_Importing wizardPage, final ILineTokenizer tokenizer) {

		this.checkForDuplicates = checkForDuplicates;
		this.containsHeaderRow = containsHeaderRow;
		this.mappingData = mappingData;
		this.fileContents = fileContents;
		this.wizardPage = wizardPage;
		this.tokenizer = tokenizer;
	}

	@Override
	public void run() {
		// Items with an empty CSV column name are dropped first, so contactMapping only looks up
		// columns that were actually mapped.
		mappingData = cleanUpMappingData();

		// Set progress maximum according to the number of lines to be imported
		wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				wizardPage.setProgressValue(0);
				if (containsHeaderRow) {
					// The header row is not imported, so it is left out of the count: a file of 11
					// lines with a header gives a maximum of 10. This runs before the header is
					// removed, and the size is read when the UI thread runs the task.
					wizardPage.setProgressMaximum(fileContents.size() - 1);
				} else {
					wizardPage.setProgressMaximum(fileContents.size());
				}
			}
		});

		if (fileContents.size() > 0) {
			// Column names and indexes come from the first line, so every data row is expected to
			// have at least as many tokens as that line. With no header the names are "1", "2",
			// ... for indexes 0, 1, ..., so a mapping item named "3" reads token 2.
			initializeColumnIndexArrayList();
			// Type listener notifications stay off while contacts are stored one by one. They are
			// turned back on and notified once, on the UI thread, after the last row.
			DH_Contact_Handler.getInstance().stopTypeListenerNotifications();
			// Decide if the first line of the file content is the header and
			// should be removed or not.
			if (containsHeaderRow) {
				// Removing the header here keeps the loop below to data rows only; it must come
				// after initializeColumnIndexArrayList, which reads the header names from index 0.
				// This changes the caller's list.
				fileContents.remove(0);
			}

			int i = 0;
			for (final String st : fileContents) {
				i++;
				// Map the comma separated data to an array
				final String[] tokens = this.tokenizer.tokenize(st);
				final DO_Contact currentContact = contactMapping(tokens);
				System.out.println(Messages.getString("Thread_ImportContactsCvsStoring.0") + i + "] " +
				        currentContact.getFullName());
				try {
					// A database failure is recorded and the loop goes on with the next row; the
					// failure is reported on the wizard page after the last row.
					// With the duplicate check, a row whose contact is already stored is skipped.
					if (!checkForDuplicates || !isAlreadyStored(currentContact)) {
						DH_Contact_Handler.getInstance().store(currentContact, null);
					}
				} catch (final DaishoDB_Exception e) {
					e.printStackTrace();
					storeFailed = true;
				}
				// Progress updates are queued on the SWT display thread, because this worker
				// thread must not touch widgets itself.
				wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						wizardPage.incrementProgressValue();
					}
				});
			}
			wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					DH_Contact_Handler.getInstance().startTypeListener_andNotify(null);
				}
			});
		}
		// When a contact could not be stored, the page shows the failure and does not become
		// complete, so the wizard cannot report the import as done.
		if (storeFailed) {
			wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					wizardPage.setErrorMessage("Import failed: not every contact could be stored");
				}
			});
			return;
		}
		// This runs even when the file is empty, so the wizard page then ends complete at 100 %.
		wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				wizardPage.setProgressValue(wizardPage.getProgressMaximum());
				wizardPage.setProgressLabelText("100 %");
				wizardPage.setPageComplete(true);
			}
		});
	}

	/**
	 * Builds one unsaved contact from the tokens of a row. Only the columns in the cleaned
	 * mappingData are read, and columns in the file that are not mapped are ignored.
	 */
	private DO_Contact contactMapping(final String[] splittedContact) {
		final DO_Contact newContact = DO_Contact_Type.getInstance().createNewObj();

		final List<CT_Entry> codestable = Contact_Codestables.getInstance().getCodestable("country_intl_code");

		for (final MappingColumnsItem mappingEntry : mappingData) {
			final E_DaishoColumnsCsv daishoColumn = mappingEntry.getEDaishoColumnsCsv();
			final String csvColumnName = mappingEntry.getCsvColumnName();

			final int columnIndex = getColumnIndex(csvColumnName);
			// getColumnIndex returns -1 when the name matches no column, and a row with fewer
			// tokens than the first line gives an index past the end. Either case yields an
			// empty value.
			final String columnValue = cleanValue(((columnIndex >= 0) && (columnIndex < splittedContact.length))
			        ? splittedContact[columnIndex] : null);

			switch (daishoColumn) {
			case CONTACT_TITLE_BEFORE_NAME:
				newContact.setTitleBeforeName(columnValue);
				break;
			case CONTACT_FIRST_NAME:
				newContact.setFirstName(columnValue);
				break;
			case CONTACT_MIDDLE_NAME:
				newContact.setMiddleName(columnValue);
				break;
			case CONTACT_LAST_NAME:
				newContact.setLastName(columnValue);
				break;
			case CONTACT_TITLE_AFTER_NAME:
				newContact.setTitleAfterName(columnValue);
				break;
			case CONTACT_SALUTATION:
				newContact.setSalutation(columnValue);
				break;
			case CONTACT_GREETING_LETTERS:
				newContact.setGreetingLetters(columnValue);
				break;
			case CONTACT_GREETING_EMAILS:
				newContact.setGreetingEmails(columnValue);
				break;
			case CONTACT_NOTES:
				newContact.setPersonalComments(columnValue);
				newContact.setPersonalCommentsIsHtml(false);
				break;
			case BUSINESS_DATASET_COMPANY: {
				// Every business field writes into the first business dataset of the new contact,
				// so several mapped columns add up on one dataset. The dataset is registered again
				// with addForStoring for each field.
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setCompany(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_POSITION: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setPosition(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_DEPARTMENT: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setDepartment(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_RESIDENTIAL_ADDRESS: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setResidentialAddress(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_RESIDENTIAL_CITY: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setResidentialCity(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_RESIDENTIAL_ZIPCODE: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setResidentialZipcode(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_RESIDENTIAL_STATE: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setResidentialState(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_RESIDENTIAL_COUNTRY: {
				// The country cell is matched against the "country_intl_code" codestable by decode
				// text, ignoring case, and the dataset gets the matching code. If no entry
				// matches, the country is left unset. Like the other fields, the dataset is passed
				// to addForStoring.
				for (final CT_Entry current : codestable) {
					if (current.getDecode().equalsIgnoreCase(columnValue)) {
						final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
						dataset.setResidentialCountry(current.getCode());
						newContact.addForStoring(dataset, null);
						break;
					}
				}
			}
				break;
			case BUSINESS_DATASET_POSTAL_ADDRESS: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setPostalAddress(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_POSTAL_CITY: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setPostalCity(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_POSTAL_ZIPCODE: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setPostalZipcode(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_POSTAL_STATE: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				dataset.setPostalState(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_POSTAL_COUNTRY: {
				for (final CT_Entry current : codestable) {
					if (current.getDecode().equalsIgnoreCase(columnValue)) {
						final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
						dataset.setPostalCountry(current.getCode());
						newContact.addForStoring(dataset, null);
						break;
					}
				}
			}
				break;
			case BUSINESS_DATASET_TELEPHONE: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				// A new telephone object is made for each mapped column. It is added to the
				// dataset, and then the dataset is added to the contact.
				final DO_Telephone newTel = DO_Telephone_Type.getInstance().createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				// Telephone type 1 is used for the telephone column, 2 for mobile and 3 for fax,
				// in both business and private datasets. Each new number is marked as default.
				newTel.setTelephoneType(1);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_MOBILE: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				final DO_Telephone newTel = DO_Telephone_Type.getInstance().createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				newTel.setTelephoneType(2);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_FAX: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				final DO_Telephone newTel = DO_Telephone_Type.getInstance().createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				newTel.setTelephoneType(3);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_EMAIL: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				final DO_Email newEmail = DO_Email_Type.getInstance().createNewObj();
				newEmail.setDaishoDataset(dataset);
				newEmail.setEmailAddress(columnValue);
				newEmail.setDefault(true);
				dataset.addForStoring(newEmail, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case BUSINESS_DATASET_WEBSITE: {
				final DO_Dataset dataset = newContact.getBusinessDatasets().get(0);
				final DO_Website newWebsite = DO_Website_Type.getInstance().createNewObj();
				newWebsite.setWebsiteAddress(columnValue);
				newWebsite.setDaishoDataset(dataset);
				newWebsite.setDefault(true);
				dataset.addForStoring(newWebsite, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_COMPANY: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setCompany(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_POSITION: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setPosition(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_DEPARTMENT: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setDepartment(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_RESIDENTIAL_ADDRESS: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setResidentialAddress(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_RESIDENTIAL_CITY: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setResidentialCity(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_RESIDENTIAL_ZIPCODE: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setResidentialZipcode(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_RESIDENTIAL_STATE: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setResidentialState(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_RESIDENTIAL_COUNTRY: {
				for (final CT_Entry current : codestable) {
					if (current.getDecode().equalsIgnoreCase(columnValue)) {
						final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
						dataset.setResidentialCountry(current.getCode());
						newContact.addForStoring(dataset, null);
						break;
					}
				}
			}
				break;
			case PRIVATE_DATASET_POSTAL_ADDRESS: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setPostalAddress(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_POSTAL_CITY: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setPostalCity(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_POSTAL_ZIPCODE: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setPostalZipcode(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_POSTAL_STATE: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				dataset.setPostalState(columnValue);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_POSTAL_COUNTRY: {
				for (final CT_Entry current : codestable) {
					if (current.getDecode().equalsIgnoreCase(columnValue)) {
						final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
						dataset.setPostalCountry(current.getCode());
						newContact.addForStoring(dataset, null);
						break;
					}
				}
			}
				break;
			case PRIVATE_DATASET_TELEPHONE: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				final DO_Telephone newTel = DO_Telephone_Type.getInstance().createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				newTel.setTelephoneType(1);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_MOBILE: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				final DO_Telephone newTel = DO_Telephone_Type.getInstance().createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				newTel.setTelephoneType(2);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_FAX: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				final DO_Telephone newTel = DO_Telephone_Type.getInstance().createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				newTel.setTelephoneType(3);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_EMAIL: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				final DO_Email newEmail = DO_Email_Type.getInstance().createNewObj();
				newEmail.setDaishoDataset(dataset);
				newEmail.setEmailAddress(columnValue);
				newEmail.setDefault(true);
				dataset.addForStoring(newEmail, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			case PRIVATE_DATASET_WEBSITE: {
				final DO_Dataset dataset = newContact.getPrivateDatasets().get(0);
				final DO_Website newWebsite = DO_Website_Type.getInstance().createNewObj();
				newWebsite.setWebsiteAddress(columnValue);
				newWebsite.setDaishoDataset(dataset);
				newWebsite.setDefault(true);
				dataset.addForStoring(newWebsite, null);
				newContact.addForStoring(dataset, null);
			}
				break;
			}
		}

		return newContact;
	}

	/**
	 * Tells whether a contact with the same first and last name, in any case, is already stored.
	 * A contact without any name is never taken for a duplicate.
	 */
	private boolean isAlreadyStored(final DO_Contact contact) throws DaishoDB_Exception {
		if (contact.getFirstName().isEmpty() && contact.getLastName().isEmpty()) {
			return false;
		}
		final DA_ContactNameType nameType = (DA_ContactNameType) DO_Contact_Type.getInstance()
		        .getAttrType(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def);
		final FilterExpr filter = new FilterComposition(
		        new BLeafFilter(nameType.getFirstNameType(), E_FilterOp.EQ, contact.getFirstName()), E_LogOp.AND,
		        new BLeafFilter(nameType.getLastNameType(), E_FilterOp.EQ, contact.getLastName()));
		return !DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance(), filter).isEmpty();
	}

	/**
	 * Trim the value and remove all double quotes from it
	 * 
	 * @param string
	 * @return
	 */
	private String cleanValue(String string) {
		// A null or empty token becomes "", so the setters never get null from a missing value.
		// Otherwise the value is trimmed first and then all double quotes are removed anywhere in
		// it, for example ` "Smith" ` becomes `Smith`.
		if ((string == null) || string.isEmpty()) {
			string = "";
		} else {
			string = string.trim();
			string = string.replaceAll("\"", "");
		}
		return string;
	}

	/**
	 * Remove all items of the mapping data that have an empty csv column
	 * name, so that they are not imported from the csv file.
	 * 
	 * @return
	 */
	private ArrayList<MappingColumnsItem> cleanUpMappingData() {
		final ArrayList<MappingColumnsItem> cleanedMappingData = new ArrayList<MappingColumnsItem>(mappingData.size());

		for (final MappingColumnsItem singleMappingItem : mappingData) {
			// Only the exact empty string is dropped. A name of spaces is kept, and it will not
			// match any header unless the header is also spaces.
			if (!singleMappingItem.getCsvColumnName().equals("")) {
				cleanedMappingData.add(singleMappingItem);
			}
		}
		return cleanedMappingData;
	}

	/**
	 * Fill the "columnIndexArrayList" array list of the class with values. Key:
	 * Column name; Values: Column index; Usage: If there are no viable column
	 * names, we need an mapping between the column name and the index. If the
	 * csv file contains a header row, fill this array list with the column
	 * name. If the csv file contains no column names, this array list will
	 * still work as mapping between the column name and the index, but the
	 * column name will be 1, ..., n instead of any column name taken from a
	 * header row.
	 */
	private void initializeColumnIndexArrayList() {
		final String firstLine = fileContents.get(0);
		final String[] firstLineSplitted = tokenizer.tokenize(firstLine);
		columnIndexArrayList = new ArrayList<Pair<String, Integer>>(firstLineSplitted.length);
		for (int i = 0; i < firstLineSplitted.length; i++) {
			if (containsHeaderRow) {
				// With a header, the header tokens are used as names exactly as the tokenizer
				// returns them, without cleanValue. So quotes or spaces in a header cell must also
				// be in the mapped name for it to match.
				columnIndexArrayList.add(new Pair<String, Integer>(firstLineSplitted[i], Integer.valueOf(i)));
			} else {
				columnIndexArrayList.add(new Pair<String, Integer>((i + 1) + "", Integer.valueOf(i)));
			}
		}
	}

	/**
	 * With a given column name (actually the table head name) this method
	 * returns the index within the filecontent
	 * 
	 * @param csvColumnIdentifier
	 * @return
	 */
	private int getColumnIndex(final String csvColumnIdentifier) {
		// -1 means no column has this name. When two header columns share a name, the first one is
		// used.
		int columnNumber = -1;
		for (final Pair<String, Integer> currentPair : columnIndexArrayList) {
			if (currentPair.getE1().equals(csvColumnIdentifier)) {
				columnNumber = currentPair.getE2();
				break;
			}
		}
		return columnNumber;
	}
}
