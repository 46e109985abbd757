/*
 * Maps each selected contact into storable objects on a worker thread, trading object lists with a
 * partner thread through an Exchanger once per contact. Each list it receives goes to
 * Contact_MappingFunctions, which fills it with the current contact, and the next trade hands that
 * filled list back. In import mode, optional conflict checks search existing contacts by name,
 * email and telephone, and matches are counted as already imported or queued as conflicts.
 * Conflict mode maps every given contact with no checks. After the loop the last list and then
 * null are traded, while progress and counts are posted to the wizard page's display thread.
 */
package com.miberex.daisho.mail.contacts.data_import.logic;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAddress_Handler;
import com.miberex.daisho.core.business.obj.DH_ObjMappingExternal_Handler;
import com.miberex.daisho.core.business.obj.DH_Telephone_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.mail.contacts.data_import.wizard.WP_Contacts_Conflicts;
import com.miberex.daisho.mail.contacts.data_import.wizard.WP_Contacts_Importing;
import com.miberex.daisho.mail.obj.Contact_ConflictingContacts;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;
import com.miberex.daisho.mail.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Exchanger;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;

public class Thread_ContactMapping extends Thread {
	/**
	 * Holds IMPORTING_MAPPING or CONFLICT_MAPPING, set by whichever constructor was used, and
	 * picks the branch run takes.
	 */
	private int type;
	private final int IMPORTING_MAPPING = 1;
	private final int CONFLICT_MAPPING = 2;
	private List<DO_DaishoObject> mappingAttrData;
	private DO_ExternalSystem externalSystem;
	Logger log = Logger.getLogger(Thread_ContactMapping.class);
	/**
	 * Shared with the partner thread, which must make a matching exchange call for every trade
	 * this thread makes, or this thread blocks.
	 */
	private Exchanger<List<DO_DaishoObject>> exchanger;
	/**
	 * Filled only in import mode and read only there, while selectedContactsList serves only
	 * conflict mode.
	 */
	private Object[] selectedContactsArray;
	private List<Daisho_OutlookContact> selectedContactsList;
	private boolean checkConflicts;
	/**
	 * Receives one entry per contact that matched existing contacts but had no import mapping with
	 * the same modification time.
	 */
	private List<Contact_ConflictingContacts> conflictingContactsList;
	/**
	 * Index of the contact being mapped, which the progress runnables read when they run on the UI
	 * thread.
	 */
	private int counter = 0;
	/**
	 * Running totals, each bumped once per contact in import mode: mapped directly, queued as
	 * conflict, or skipped because an identical import already exists.
	 */
	private int imported = 0;
	private int attention = 0;
	private int alreadyExists = 0;
	private String ownerCountry;
	Daisho_OutlookContact currentContact;
	private WizardPage page;

	/**
	 * Import mode, and page must be a WP_Contacts_Importing because run casts it to that type.
	 */
	public Thread_ContactMapping(Object[] selectedContacts, WizardPage page,
			boolean checkConflicts,
			Exchanger<List<DO_DaishoObject>> exchanger,
			List<Contact_ConflictingContacts> conflictingContactsList,
			String ownerCountry,
			List<DO_DaishoObject> mappingAttrData,
			DO_ExternalSystem externalSystem) {
		this.type = IMPORTING_MAPPING;
		this.selectedContactsArray = selectedContacts;
		this.ownerCountry = ownerCountry;
		this.checkConflicts = checkConflicts;
		this.exchanger = exchanger;
		this.mappingAttrData = mappingAttrData;
		this.externalSystem = externalSystem;
		this.conflictingContactsList = conflictingContactsList;
		this.page = page;
	}

	/**
	 * Conflict mode, where page must be a WP_Contacts_Conflicts; checkConflicts and
	 * conflictingContactsList stay unset because only the import branch uses them.
	 */
	public Thread_ContactMapping(List<Daisho_OutlookContact> selectedContactsList,
			WizardPage page,
			Exchanger<List<DO_DaishoObject>> exchanger, String ownerCountry,
			List<DO_DaishoObject> mappingAttrData,
			DO_ExternalSystem externalSystem) {
		this.type = CONFLICT_MAPPING;
		this.selectedContactsList = selectedContactsList;
		this.ownerCountry = ownerCountry;
		this.exchanger = exchanger;
		this.mappingAttrData = mappingAttrData;
		this.externalSystem = externalSystem;
		this.page = page;
	};

	@Override
	public void run() {
		//receive objects from the other thread
		List<DO_DaishoObject> objectsToStore = new ArrayList<DO_DaishoObject>(30);
		// A single mapping helper serves every contact, so its defaults are reset and its target
		// list is replaced on each pass.
		Contact_MappingFunctions mappingFunctions = new Contact_MappingFunctions(this.mappingAttrData, this.externalSystem, this.ownerCountry);
		if (this.type == this.IMPORTING_MAPPING) {
			counter = 0;
			while (counter < selectedContactsArray.length) {
				try {
					// Hands over the list filled for the previous contact, or the empty starting
					// list on the first pass, and takes the partner's list; if the exchange
					// throws, the old list is kept and reused.
					objectsToStore = exchanger.exchange(objectsToStore);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				//give the new object package to the mapping functions
				mappingFunctions.setObjectsToStore(objectsToStore);
				//reset the internal booleans
				mappingFunctions.initializeBooleansOfDefaults();
				//get current contact from the selected contacts
				currentContact = (Daisho_OutlookContact)selectedContactsArray[counter];
				/*****
				 * start import
				 *****/
				if (this.checkConflicts) {
					// The merged candidates come from name, email and telephone searches, so one
					// match on any of them routes the contact away from a direct import.
					List<DO_Contact> uniquePossibleConflictingContacts = checkExistingContact(currentContact);
					if (uniquePossibleConflictingContacts.size() == 0) {
						mappingFunctions.mapOutlookContact(currentContact);
						imported++;
					} else {
						// Candidates exist, so the contact is only skipped when an earlier import
						// with the same modification time is recorded; otherwise it is left for
						// the user to resolve.
						if (!hasExistingImport(currentContact)) {
							Contact_ConflictingContacts conflictingEntry = new Contact_ConflictingContacts(currentContact, uniquePossibleConflictingContacts);
							conflictingContactsList.add(conflictingEntry);
							attention++;
						}
						else {
							alreadyExists++;
						}

					}
				}
				else {
					mappingFunctions.mapOutlookContact(currentContact);
					imported++;
				}

				((WP_Contacts_Importing)page).getDisplay().asyncExec(new Runnable(){
					@Override
					public void run() {
						// Turns the zero-based counter into a one-based position for the "x of n"
						// label.
						int tempCounter = counter + 1;
						if (((WP_Contacts_Importing)page).getProgressBarIsDisposed()) {
							return;
						}
						// The last contact snaps the bar to its maximum, because the per-step
						// increment is truncated: with a maximum of 100 and 3 contacts each step
						// adds 33, and the final set fills the remaining 1.
						if (counter >= selectedContactsArray.length - 1) {
							((WP_Contacts_Importing)page).setProgressLabelText(Messages.getString("Thread_ContactMapping.0")); //$NON-NLS-1$
							((WP_Contacts_Importing)page).setProgressBarSelection(((WP_Contacts_Importing)page).getProgressBarMaximum());
						}
						else {
							((WP_Contacts_Importing)page).setProgressBarSelection(((WP_Contacts_Importing)page).getProgressBarSelection() +
									(((WP_Contacts_Importing)page).getProgressBarMaximum()/selectedContactsArray.length));
							((WP_Contacts_Importing)page).setProgressLabelText(Messages.getString("Thread_ContactMapping.1") + tempCounter + Messages.getString("Thread_ContactMapping.2") + selectedContactsArray.length); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// Value 1 picks the singular message, while any other count, zero
						// included, picks the plural one.
						if (imported == 1) {
							((WP_Contacts_Importing)page).setImportedLabelText(imported + Messages.getString("Thread_ContactMapping.4")); //$NON-NLS-1$
						}
						else {
							((WP_Contacts_Importing)page).setImportedLabelText(imported + Messages.getString("Thread_ContactMapping.6")); //$NON-NLS-1$
						}
						// Conflict count goes first, then the already-imported count is appended,
						// so the label is empty only when both are zero.
						String attentionText = "";
						if (attention > 0) {
							if (attention == 1) {
								attentionText = attention + Messages.getString("Thread_ContactMapping.8");
							}
							else {
								attentionText = attention + Messages.getString("Thread_ContactMapping.9");
							}
						}
						else {
							attentionText = "";
						}
						if (alreadyExists > 0) {
							attentionText += alreadyExists + Messages.getString("Thread_ContactMapping.11");
						}
						((WP_Contacts_Importing)page).setAttentionLabelText(attentionText);
					}});

				// Advanced only after the progress update has been queued, so the loop ends once
				// every contact has had exactly one trade.
				counter++;
			}
		}
		else {
			counter = 0;
			// Conflict mode skips the duplicate checks, since these contacts were already chosen
			// for import after resolving conflicts.
			while (counter < selectedContactsList.size()) {
				try {
					objectsToStore = exchanger.exchange(objectsToStore);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				//give the new object package to the mapping functions
				mappingFunctions.setObjectsToStore(objectsToStore);
				//reset the internal booleans
				mappingFunctions.initializeBooleansOfDefaults();
				//get current contact from the selected contacts
				currentContact = selectedContactsList.get(counter);
				/*****
				 * start import
				 *****/
				mappingFunctions.mapOutlookContact(currentContact);

				((WP_Contacts_Conflicts)page).getDisplay().asyncExec(new Runnable(){
					// Adds maximum divided by the contact count per contact, truncated, with no
					// final snap to the maximum in this mode.
					@Override
					public void run() {
						((WP_Contacts_Conflicts)page).setProgressBarSelection(((WP_Contacts_Conflicts)page).getProgressBarSelection() + 
								(((WP_Contacts_Conflicts)page).getProgressBarMaximum()/selectedContactsList.size()));
					}
				});

				counter++;
			}
		}
		//write the last mapping
		try {
			// The contact mapped last has only filled its list, so this extra trade delivers it to
			// the partner thread.
			exchanger.exchange(objectsToStore);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		//close the exchanger
		try {
			// Trading null tells the partner that no more lists will follow.
			exchanger.exchange(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Treats the contact as already imported when any external mapping has its entry id and a
	 * stored modification time equal to the contact's, in milliseconds.
	 */
	private boolean hasExistingImport(Daisho_OutlookContact currentContact) {
		BLeafFilter entryIdFilter = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_PRIMARY_ID.def.getAttrID()), E_FilterOp.EQ, currentContact.getEntryId());
		
		List<DO_DaishoObject> matchingMappings = null;
		try {
			matchingMappings = DH_ObjMappingExternal_Handler.getInstance().getAll(DO_ObjMappingExternal_Type.getInstance(), entryIdFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed query leaves the list null, which counts as no earlier import.
		if (matchingMappings == null || matchingMappings.size() <= 0) {
			return false;
		}
		else {
			for (int i = 0; i < matchingMappings.size(); i++) {
				Long date1 = currentContact.getLastModificationDate().getTime();
				Long date2 = ((DO_ObjMappingExternal)matchingMappings.get(i)).getEntryLastModificationDate().getTime();
				// Example: a mapping stored at 1000 ms against a contact still at 1000 ms returns
				// true, but a contact since changed to 2000 ms falls through to false and becomes
				// a conflict.
				if (date1.equals(date2)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects the existing contacts that may overlap with the current one, searching by email,
	 * telephone numbers and name. Each contact appears only once in the returned list, which is
	 * empty if nothing was found.
	 **/
	private List<DO_Contact> checkExistingContact(Daisho_OutlookContact currentContact) {
		List<DO_Contact> byEmail = checkExistingContactByEmail(currentContact);
		List<DO_Contact> byPhone = checkExistingContactByTelephone(currentContact);
		List<DO_Contact> byName = checkExistingContactByName(currentContact);
		List<DO_Contact> ret = new ArrayList<DO_Contact>(0);
		// Name matches are added first, so when a contact is found by several searches the earlier
		// copy is the one that stays.
		mergeLists(ret, byName);
		mergeLists(ret, byEmail);
		mergeLists(ret, byPhone);
		return ret;
	}

	/**
	 * ORs up to three address filters, where a later address counts only if every earlier one is
	 * non-empty; with email1 empty the method returns an empty list without querying.
	 */
	private List<DO_Contact> checkExistingContactByEmail(Daisho_OutlookContact currentContact) {
		FilterExpr finalFilter = null;
		List<DO_Contact> ret = new ArrayList<DO_Contact>(0);
		if (!currentContact.getEmail1Address().equals("")) {
			BLeafFilter filter1 = new BLeafFilter(DO_Email_Type.getInstance().getAttrType(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()), E_FilterOp.EQ, currentContact.getEmail1Address());
			if (!currentContact.getEmail2Address().equals("")) {
				BLeafFilter filter2 = new BLeafFilter(DO_Email_Type.getInstance().getAttrType(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()), E_FilterOp.EQ, currentContact.getEmail2Address());
				FilterExpr filter3 = new FilterComposition(filter1, E_LogOp.OR, filter2);
				if (!currentContact.getEmail3Address().equals("")) {
					BLeafFilter filter4 = new BLeafFilter(DO_Email_Type.getInstance().getAttrType(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()), E_FilterOp.EQ, currentContact.getEmail3Address());
					FilterExpr filter5 = new FilterComposition(filter3, E_LogOp.OR, filter4);
					finalFilter = filter5;
				}
				else {
					finalFilter = filter3;
				}
			}
			else {
				finalFilter = filter1;
			}
		}
		else {
			return ret;
		}
		List<DO_DaishoObject> emailsMatching = null;
		try {
			emailsMatching = DH_EmailAddress_Handler.getInstance().getAll(DO_Email_Type.getInstance(), finalFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each matching address is traced through its dataset to the owning contact, so one
		// contact can appear several times here until mergeLists removes the repeats.
		if (emailsMatching != null) {
			for (int i = 0; i<emailsMatching.size(); i++) {
				DO_Dataset emailDataset = ((DO_Email)emailsMatching.get(i)).getDaishoDataset();
				DO_Contact datasetContact = emailDataset.getDaishoContact();
				ret.add(datasetContact);
			}
		}
		else {
			return ret;
		}
		return ret;
	}

	/**
	 * Returns null, not an empty list, when the contact yields no phone filters; mergeLists skips
	 * a null argument.
	 */
	private List<DO_Contact> checkExistingContactByTelephone(Daisho_OutlookContact currentContact) {
		List<DO_Contact> ret = new ArrayList<DO_Contact>(0);
		FilterExpr filter = null;
		List<BLeafFilter> filters = PhoneUtils.getInstance().getPhoneFilters(currentContact);
		if (filters.size() == 0) {
			return null;
		}
		else if (filters.size() == 1) {
			filter = filters.get(0);
		}
		else {
			// Folds the filters from the left: three filters a, b, c become (a OR b) OR c.
			filter = new FilterComposition(filters.get(0), E_LogOp.OR, filters.get(1));
			for (int i=2;i<filters.size();i++) {
				filter = new FilterComposition(filter, E_LogOp.OR, filters.get(i));
			}
		}
		List<DO_DaishoObject> telephonesMatching = null;
		try {
			telephonesMatching = DH_Telephone_Handler.getInstance().getAll(DO_Telephone_Type.getInstance(), filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (telephonesMatching != null) {
			for (int i = 0; i<telephonesMatching.size(); i++) {
				DO_Dataset telephoneDataset = ((DO_Telephone)telephonesMatching.get(i)).getDaishoDataset();
				DO_Contact datasetContact = telephoneDataset.getDaishoContact();
				ret.add(datasetContact);
			}
		}
		else {
			return ret;
		}
		return ret;
	}

	/**
	 * Requires both names to match when both are present, uses just the one given otherwise, and
	 * returns an empty list without querying when both are empty.
	 */
	private List<DO_Contact> checkExistingContactByName(Daisho_OutlookContact currentContact) {
		List<DO_Contact> ret = new ArrayList<DO_Contact>(0);
		String prename = currentContact.getFirstName();
		String lastname = currentContact.getLastName();
		FilterExpr filter = null;
		BLeafFilter firstnameFilter = null;
		BLeafFilter lastnameFilter = null;
		if (!prename.equals("")) {
			DA_ContactNameType nameType = (DA_ContactNameType)DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.createAttrType(DO_Contact_Type.getInstance());
			firstnameFilter = new BLeafFilter(DO_Contact_Type.getInstance().getAttrType(nameType.getFirstNameAttrDef().getAttrID()), E_FilterOp.EQ, prename);
		}
		if (!lastname.equals("")) {
			DA_ContactNameType nameType = (DA_ContactNameType)DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.createAttrType(DO_Contact_Type.getInstance());
			lastnameFilter = new BLeafFilter(DO_Contact_Type.getInstance().getAttrType(nameType.getLastNameAttrDef().getAttrID()), E_FilterOp.EQ, lastname);
		}
		if (firstnameFilter != null && lastnameFilter != null) {
			filter = new FilterComposition(firstnameFilter, E_LogOp.AND, lastnameFilter);
		}
		else if (firstnameFilter != null) {
			filter = firstnameFilter;
		}
		else if (lastnameFilter != null) {
			filter = lastnameFilter;
		}
		if (filter != null) {
			List<DO_DaishoObject> contactsMatching = null;
			try {
				contactsMatching = DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance(), filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (contactsMatching != null) {
				for (int i = 0; i<contactsMatching.size(); i++) {
					ret.add((DO_Contact)contactsMatching.get(i));
				}
			}
			else {
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Appends each contact from dataToFill that fullList lacks, leaving fullList's existing order
	 * intact; each added contact is compared against every entry already in fullList.
	 */
	private void mergeLists(List<DO_Contact> fullList, List<DO_Contact> dataToFill) {
		if (dataToFill != null) {
			for (int i = 0; i < dataToFill.size(); i++) {
				DO_Contact currentContact = dataToFill.get(i);
				boolean alreadyExists = false;
				for (int j = 0; j < fullList.size(); j++) {
					DO_Contact contactToScan = fullList.get(j);
					// Two contacts count as the same when their primary keys agree on both node id
					// and local object id.
					if (currentContact.getPrimaryKey().getNodeId() == contactToScan.getPrimaryKey().getNodeId() && currentContact.getPrimaryKey().getLocalObjId() == contactToScan.getPrimaryKey().getLocalObjId()) {
						alreadyExists = true;
						break;
					}
				}
				if (!alreadyExists) {
					fullList.add(currentContact);
				}
			}
		}
	}
}
