package com.miberex.daisho.sync.csv.mport.logic;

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
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.dsv.ILineTokenizer;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.sync.csv.mport.wizard.WP_ImportContactsCsv_Importing;
import com.miberex.daisho.sync.csv.utils.E_DaishoColumnsCsv;
import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports the lines held in memory as contacts on a background thread. All wizard page access goes
 * through the display's asyncExec, because only the UI thread may touch the widgets.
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

	public Thread_ImportContactsCvsStoring(boolean checkForDuplicates,
			boolean containsHeaderRow,
			ArrayList<MappingColumnsItem> mappingData,
			ArrayList<String> fileContents,
			WP_ImportContactsCsv_Importing wizardPage, ILineTokenizer tokenizer) {
		this.checkForDuplicates = checkForDuplicates;
		this.containsHeaderRow = containsHeaderRow;
		this.mappingData = mappingData;
		this.fileContents = fileContents;
		this.wizardPage = wizardPage;
		this.tokenizer = tokenizer;
	}

	@Override
	public void run() {
		// Entferne alle Zeilen, die nicht auf ein Datenfeld zeigen
		mappingData = cleanUpMappingData();

		// Posted before any increment. asyncExec runs runnables in the order they were posted, so
		// the maximum and the reset to 0 are in place before the first incrementProgressValue.
		// With a header row the maximum is size - 1, because that row is removed and not imported.
		// For example, a file of 11 lines with a header gives 10 steps.
		this.wizardPage.getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				Thread_ImportContactsCvsStoring.this.wizardPage
						.setProgressValue(0);
				// Bei vorhandenen Header-Daten:
				if (Thread_ImportContactsCvsStoring.this.containsHeaderRow) {
					Thread_ImportContactsCvsStoring.this.wizardPage
							.setProgressMaximum(Thread_ImportContactsCvsStoring.this.fileContents
									.size() - 1);
				} else {
					// Ohne Header-Daten:
					Thread_ImportContactsCvsStoring.this.wizardPage
							.setProgressMaximum(Thread_ImportContactsCvsStoring.this.fileContents
									.size());
				}
			}
		});

		// Nur wenn die Datei Inhalte hat:
		if (this.fileContents.size() > 0) {

			// Initialisiere den Index-Array-Array
			initializeColumnIndexArrayList();
			// Importiere die restlichen Zeilen = Kontakt-Daten
			int currentLineNumber = 0;

			// Unterbindet jegliche Benachrichtigung wegen des
			// Contact_Detail_Obj
			// Typewechsels, und erzwinget nur eine gebündelt am Ende
			DH_Contact_Handler.getInstance().stopTypeListenerNotifications();

			// Entferne die Header-Zeile, wenn vorhanden:
			if (this.containsHeaderRow) {
				// This removes the first element from the list passed to the constructor, so the
				// caller's list loses its header row too.
				this.fileContents.remove(0);
			}
			// The header has already been removed at this point, so currentLineNumber counts data
			// lines starting at 1. Each line becomes exactly one contact, even when no mapped
			// field is filled in, unless the duplicate check finds that contact already stored.
			for (String fileLine : this.fileContents) {
				currentLineNumber++;
				// Zerlege die Zeile in Spalten:
				String[] splittedContact = this.tokenizer.tokenize(fileLine);
				// Mape die geteilte Zeile auf einen DO_Contact
				DO_Contact currentContact = contactMapping(splittedContact);
				// Speichere den DO_Contact in der Datenbank
				try {
					// A database failure on one contact is recorded and the loop goes on with the
					// next line; the failure is reported on the wizard page after the last line.
					// With the duplicate check, a line whose contact is already stored is skipped.
					if (!this.checkForDuplicates || !isAlreadyStored(currentContact)) {
						DH_Contact_Handler.getInstance().store(currentContact, null);
					}
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
					this.storeFailed = true;
				}
				// Erhöhe den Fortschrittsbalken:
				this.wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						Thread_ImportContactsCvsStoring.this.wizardPage
								.incrementProgressValue();
					}
				});
			}
			// Notifications were stopped before the loop. They are restarted here through
			// asyncExec, which queues the call behind all the progress updates already posted, so
			// the bundled notification comes after the last store. This runs only when the file
			// had content, matching the branch that stopped the notifications.
			this.wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					DH_Contact_Handler.getInstance()
							.startTypeListener_andNotifyForBulkUpdate(null);
				}
			});

		}

		// When a contact could not be stored, the page shows the failure and does not become
		// complete, so the wizard cannot report the import as done.
		if (this.storeFailed) {
			this.wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					Thread_ImportContactsCvsStoring.this.wizardPage
							.setErrorMessage("Import failed: not every contact could be stored");
				}
			});
			return;
		}

		// Setze den Fortschrittsbalken auf 100%
		this.wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
			// This also runs for an empty file, so the page still becomes complete and shows 100 %
			// with nothing imported.
			@Override
			public void run() {
				Thread_ImportContactsCvsStoring.this.wizardPage
						.setProgressValue(Thread_ImportContactsCvsStoring.this.wizardPage
								.getProgressMaximum());
				Thread_ImportContactsCvsStoring.this.wizardPage
						.setProgressLabelText("100 %");
				Thread_ImportContactsCvsStoring.this.wizardPage.setPageComplete(true);
			}
		});
	}

	/**
	 * Builds a contact from one tokenized line, going through the mapping entries in order. When
	 * two mappings target the same setter, the later one overwrites the earlier. Business and
	 * private fields go to the contact's default business or private dataset respectively.
	 */
	private DO_Contact contactMapping(String[] splittedContact) {
		DO_Contact newContact = DO_Contact_Type.getInstance().createNewObj();

		// THINK: Caching und verschieben nach ganz oben, da konstant und unabhängig?
		List<CT_Entry> codestable = Contact_Codestables.getInstance()
				.getCodestable("country_intl_code");

		columns: for (MappingColumnsItem mappingEntry : this.mappingData) {
			E_DaishoColumnsCsv daishoColumn = mappingEntry
					.getEDaishoColumnsCsv();

			String columnValue;
			String csvColumnName = mappingEntry.getCsvColumnName();
			int columnIndex = getColumnIndex(csvColumnName);
			// A row with fewer fields than the first line leaves the trailing mapped columns unset
			// and does not fail.
			if (columnIndex >= 0 && columnIndex < splittedContact.length) {
				columnValue = splittedContact[columnIndex];
				columnValue = cleanValue(columnValue);
			} else {
				columnValue = null;
			}

			// Wenn das Spaltenfeld selbst null ist, oder der leere String,
			// dann...
			// Weitermachen!
			if (columnValue == null || columnValue.isEmpty()) {
				continue columns;
			}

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
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setCompany(columnValue);
				// TODO: Verhindere, daß ein leerer Dataset unnötig gespeichert
				// wird.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_POSITION: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setPosition(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_DEPARTMENT: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setDepartment(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_RESIDENTIAL_ADDRESS: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setResidentialAddress(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_RESIDENTIAL_CITY: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setResidentialCity(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_RESIDENTIAL_ZIPCODE: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setResidentialZipcode(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_RESIDENTIAL_STATE: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setResidentialState(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			// A country is stored as its code-table code. The cell text is compared, ignoring
			// case, to each entry's decode, and the first match wins. A name with no match is
			// silently dropped. Like the other dataset fields, a matched country registers its
			// dataset with addForStoring.
			case BUSINESS_DATASET_RESIDENTIAL_COUNTRY: {
				CT_Entry correctCTReference = null;
				for (CT_Entry current : codestable) {
					if (current.getDecode().equalsIgnoreCase(columnValue)) {
						correctCTReference = current;
						break;
					}
				}
				if (correctCTReference != null) {
					DO_Dataset dataset = newContact.getDefaultBusinessDataset();
					dataset.setResidentialCountry(correctCTReference.getCode());
					newContact.addForStoring(dataset, null);
				}
				break;
			}

			case BUSINESS_DATASET_POSTAL_ADDRESS: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setPostalAddress(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_POSTAL_CITY: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setPostalCity(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_POSTAL_ZIPCODE: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setPostalZipcode(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_POSTAL_STATE: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				dataset.setPostalState(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_POSTAL_COUNTRY: {
				CT_Entry correctCTReference = null;
				for (CT_Entry current : codestable) {
					if (current.getDecode().equalsIgnoreCase(columnValue)) {
						correctCTReference = current;
						break;
					}
				}
				if (correctCTReference != null) {
					DO_Dataset dataset = newContact.getDefaultBusinessDataset();
					dataset.setPostalCountry(correctCTReference.getCode());
					newContact.addForStoring(dataset, null);
				}
			}
				break;

			// Every phone, mobile, fax, email and website value creates a new detail object marked
			// as default and linked to its dataset. The dataset is then registered with the
			// contact. setPersonalFormat gets the raw cell text, the same value as the local
			// number.
			case BUSINESS_DATASET_TELEPHONE: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				DO_Telephone newTel = DO_Telephone_Type.getInstance()
						.createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				// THINK: This invocation is hacky at best. The mechanism for a
				// properly initialized object has to be separated into well
				// defined
				// units, always executed. Maybe have a look into java
				// processing of annotations...
				// If there are more problems of this kind, handle and fix it.
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				// Telefon-Type einstellen auf Telefon
				newTel.setTelephoneType(DO_Dataset.DatasetDetailType.PHONE);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_MOBILE: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				DO_Telephone newTel = DO_Telephone_Type.getInstance()
						.createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				// Telefon-Type einstellen auf Mobile
				newTel.setTelephoneType(DO_Dataset.DatasetDetailType.MOBILE);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);

				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_FAX: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				DO_Telephone newTel = DO_Telephone_Type.getInstance()
						.createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				// Telefon-Type einstellen auf Fax
				newTel.setTelephoneType(DO_Dataset.DatasetDetailType.FAX);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);

				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_EMAIL: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				DO_Email newEmail = DO_Email_Type.getInstance()
						.createNewObj();
				newEmail.setDaishoDataset(dataset);
				newEmail.setEmailAddress(columnValue);
				newEmail.setDefault(true);
				dataset.addForStoring(newEmail, null);
				newContact.addForStoring(dataset, null);
				break;
			}

			case BUSINESS_DATASET_WEBSITE: {
				DO_Dataset dataset = newContact.getDefaultBusinessDataset();
				DO_Website newWebsite = DO_Website_Type
						.getInstance().createNewObj();
				newWebsite.setWebsiteAddress(columnValue);
				newWebsite.setDaishoDataset(dataset);
				newWebsite.setDefault(true);
				dataset.addForStoring(newWebsite, null);
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_COMPANY: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setCompany(columnValue);
				// TODO: Verhindere, daß ein leerer Dataset unnötig gespeichert
				// wird.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_POSITION: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setPosition(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_DEPARTMENT: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setDepartment(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_RESIDENTIAL_ADDRESS: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setResidentialAddress(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_RESIDENTIAL_CITY: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setResidentialCity(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_RESIDENTIAL_ZIPCODE: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setResidentialZipcode(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_RESIDENTIAL_STATE: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setResidentialState(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_RESIDENTIAL_COUNTRY: {
				CT_Entry correctCTReference = null;
				for (CT_Entry current : codestable) {
					if (current.getDecode().equalsIgnoreCase(columnValue)) {
						correctCTReference = current;
						break;
					}
				}
				if (correctCTReference != null) {
					DO_Dataset dataset = newContact.getDefaultPrivateDataset();
					dataset.setResidentialCountry(correctCTReference.getCode());
					newContact.addForStoring(dataset, null);
				}
				break;
			}

			case PRIVATE_DATASET_POSTAL_ADDRESS: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setPostalAddress(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_POSTAL_CITY: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setPostalCity(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_POSTAL_ZIPCODE: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setPostalZipcode(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_POSTAL_STATE: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				dataset.setPostalState(columnValue);
				// TODO: u.s.
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_POSTAL_COUNTRY: {
				CT_Entry correctCTReference = null;
				for (CT_Entry current : codestable) {
					if (current.getDecode().equalsIgnoreCase(columnValue)) {
						correctCTReference = current;
						break;
					}
				}
				if (correctCTReference != null) {
					DO_Dataset dataset = newContact.getDefaultPrivateDataset();
					dataset.setPostalCountry(correctCTReference.getCode());
					newContact.addForStoring(dataset, null);
				}
			}
				break;
			case PRIVATE_DATASET_TELEPHONE: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				DO_Telephone newTel = DO_Telephone_Type.getInstance()
						.createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				// Telefon-Type einstellen auf Telefon
				newTel.setTelephoneType(DO_Dataset.DatasetDetailType.PHONE);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_MOBILE: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				DO_Telephone newTel = DO_Telephone_Type.getInstance()
						.createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				// Telefon-Type einstellen auf Mobile
				newTel.setTelephoneType(DO_Dataset.DatasetDetailType.MOBILE);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);

				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_FAX: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				DO_Telephone newTel = DO_Telephone_Type.getInstance()
						.createNewObj();
				newTel.setLocalPhoneNumber(columnValue);
				newTel.setPersonalFormat(columnValue);
				newTel.setDaishoDataset(dataset);
				// Telefon-Type einstellen auf Fax
				newTel.setTelephoneType(DO_Dataset.DatasetDetailType.FAX);
				newTel.setDefault(true);
				dataset.addForStoring(newTel, null);

				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_EMAIL: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				DO_Email newEmail = DO_Email_Type.getInstance()
						.createNewObj();
				newEmail.setDaishoDataset(dataset);
				newEmail.setEmailAddress(columnValue);
				newEmail.setDefault(true);
				dataset.addForStoring(newEmail, null);
				newContact.addForStoring(dataset, null);
				break;
			}

			case PRIVATE_DATASET_WEBSITE: {
				DO_Dataset dataset = newContact.getDefaultPrivateDataset();
				DO_Website newWebsite = DO_Website_Type
						.getInstance().createNewObj();
				newWebsite.setWebsiteAddress(columnValue);
				newWebsite.setDaishoDataset(dataset);
				newWebsite.setDefault(true);
				dataset.addForStoring(newWebsite, null);
				newContact.addForStoring(dataset, null);
				break;
			}

			default:
				break;
			}
		}
		return newContact;
	}

	/**
	 * Tells whether a contact with the same first and last name, in any case, is already stored.
	 * A contact without any name is never taken for a duplicate.
	 */
	private boolean isAlreadyStored(DO_Contact contact) throws DaishoDB_Exception {
		if (contact.getFirstName().isEmpty() && contact.getLastName().isEmpty()) {
			return false;
		}
		DA_ContactNameType nameType = (DA_ContactNameType) DO_Contact_Type.getInstance()
				.getAttrType(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def);
		FilterExpr filter = new FilterComposition(
				new BLeafFilter(nameType.getFirstNameType(), E_FilterOp.EQ, contact.getFirstName()),
				E_LogOp.AND,
				new BLeafFilter(nameType.getLastNameType(), E_FilterOp.EQ, contact.getLastName()));
		return !DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance(), filter).isEmpty();
	}

	/**
	 * Null and empty input both yield "". Otherwise the value is trimmed first, and then every
	 * double-quote character is removed, including inner ones. For example, '  "Smith"  ' becomes
	 * 'Smith'. A value of only quotes and spaces ends up empty and is skipped by the caller.
	 */
	private String cleanValue(String string) {
		if (string == null || string.isEmpty()) {
			string = "";
		} else {
			// Entferne alle führenden und endenden Leerzeichen
			string = string.trim();
			// Entferne alle "-Zeichen
			string = string.replaceAll("\"", "");
		}

		return string;
	}

	// Entferne alle Mapping-Zeilen, die keine Zuweisung auf eine CSV-Spalte
	// haben.
	private ArrayList<MappingColumnsItem> cleanUpMappingData() {
		// Erzeuge einen neuen Array gleicher Größe wie die Alte mit Datsätzen.
		ArrayList<MappingColumnsItem> cleanedMappingData = //
		new ArrayList<MappingColumnsItem>(this.mappingData.size());
		for (MappingColumnsItem singleMappingItem : this.mappingData) {
			// Wenn die Spalte nicht auf "keine Zuweisung" steht:
			if (!singleMappingItem.getCsvColumnName().equals("")) {
				cleanedMappingData.add(singleMappingItem);
			}
		}
		return cleanedMappingData;
	}

	/**
	 * Builds the lookup from CSV column identifier to array index out of the first line. It must
	 * run before run() removes the header row, because with a header it reads the column names
	 * from that row. Without a header the identifiers are 1-based strings matched to 0-based
	 * indices, so a three-field first line gives "1"->0, "2"->1 and "3"->2. The first line's field
	 * count sets how many columns can ever be resolved.
	 */
	private void initializeColumnIndexArrayList() {
		// Lies die erste Zeile, und zerlege sie in die Spalten-Felder:
		String firstLine = this.fileContents.get(0);
		// Zerlege die Zeile in Spalten:
		String[] firstLineSplitted = this.tokenizer.tokenize(firstLine);

		// Array zum Mappen der CSV-Spaltennamen auf einen Index
		this.columnIndexArrayList = new ArrayList<Pair<String, Integer>>(
				firstLineSplitted.length);

		for (int i = 0; i < firstLineSplitted.length; i++) {

			// With a header, a repeated column name produces two pairs. getColumnIndex stops at
			// the first match, so the later column of that name is never read.
			if (this.containsHeaderRow) {
				this.columnIndexArrayList.add(new Pair<String, Integer>(
						firstLineSplitted[i], i));

			} else {
				this.columnIndexArrayList.add(new Pair<String, Integer>(
						new StringBuilder().append(i + 1).toString(), i));
			}
		}
	}

	/**
	 * Returns the index of the first pair whose identifier equals the given name exactly, with
	 * case and whitespace counting. It returns -1 when nothing matches, and contactMapping treats
	 * that the same as a missing value.
	 */
	private int getColumnIndex(String csvColumnIdentifier) {
		for (Pair<String, Integer> currentPair : this.columnIndexArrayList) {
			if (currentPair.getE1().equals(csvColumnIdentifier)) {
				return currentPair.getE2();
			}
		}
		return -1;
	}
}
