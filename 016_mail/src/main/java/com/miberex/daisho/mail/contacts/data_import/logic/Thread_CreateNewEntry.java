package com.miberex.daisho.mail.contacts.data_import.logic;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.mail.logic.DatabaseHandlers;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Creates one new Daisho contact from an Outlook contact (the conflicts page's "Create"), with
 * its datasets, numbers, addresses and the Outlook mapping.
 */
public class Thread_CreateNewEntry extends Thread {
	private Daisho_OutlookContact outlookContact;
	private List<DO_DaishoObject> mappingAttrData;
	private DO_ExternalSystem externalSystem;

	public Thread_CreateNewEntry(Daisho_OutlookContact outlookContact, List<DO_DaishoObject> mappingAttrData,
			DO_ExternalSystem externalSystem) {
		this.outlookContact = outlookContact;
		this.mappingAttrData = mappingAttrData;
		this.externalSystem = externalSystem;
	}

	@Override
	public void run() {
		// The mapping functions fill this list through setObjectsToStore, so it has to be handed
		// over before mapOutlookContact runs.
		List<DO_DaishoObject> objectsToStore = new ArrayList<DO_DaishoObject>(10);
		Contact_MappingFunctions mappingFunctions = new Contact_MappingFunctions(mappingAttrData, externalSystem, ""); //$NON-NLS-1$
		mappingFunctions.setObjectsToStore(objectsToStore);
		// Defaults are initialized before the mapping, which reads them while filling the list.
		mappingFunctions.initializeBooleansOfDefaults();
		mappingFunctions.mapOutlookContact(outlookContact);
		// Everything is stored first, so the views reload only once the whole contact is in the
		// database.
		storeObjects(objectsToStore);
		notifyContactListeners();
	}

	/**
	 * Stores the objects one contact mapping made, in their order (contact first, then its
	 * datasets and their numbers, addresses and websites, the Outlook mapping last). The mapping
	 * points to the contact stored before it. Contact listeners stay quiet until
	 * notifyContactListeners.
	 */
	public static void storeObjects(List<DO_DaishoObject> objectsToStore) {
		// Each store would otherwise fire the contact listeners; notifyContactListeners switches
		// them back on.
		DH_Contact_Handler.getInstance().stopTypeListenerNotifications();
		// Stays null until a DO_Contact is met, so a mapping listed before any contact gets a null
		// local key.
		DO_Contact contact = null;
		for (DO_DaishoObject object : objectsToStore) {
			if (object instanceof DO_Contact) {
				contact = (DO_Contact) object;
				DatabaseHandlers.storeContact(contact);
			} else if (object instanceof DO_Dataset) {
				DatabaseHandlers.storeDataset((DO_Dataset) object);
			} else if (object instanceof DO_Telephone) {
				DatabaseHandlers.storeTelephone((DO_Telephone) object);
			} else if (object instanceof DO_Email) {
				DatabaseHandlers.storeEmail((DO_Email) object);
			} else if (object instanceof DO_Website) {
				DatabaseHandlers.storeWebsite((DO_Website) object);
			} else if (object instanceof DO_ObjMappingExternal) {
				DO_ObjMappingExternal objMappingExt = (DO_ObjMappingExternal) object;
				objMappingExt.setEntryLocalKey(contact);
				DatabaseHandlers.storeObjMappingExtr(objMappingExt);
			}
		}
	}

	/** Lets the contact views reload, later on the UI thread. */
	public static void notifyContactListeners() {
		// Returns at once; the listeners restart later, on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				DH_Contact_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
			}
		});
	}
}
