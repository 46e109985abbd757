/*
 * Shows the Outlook contacts handed over by setContacts in a check-box table, with buttons that
 * check or uncheck every row and a conflict check box that starts selected. The page is complete
 * while at least one row is checked. On nextPressed, which the dialog calls before moving on, the
 * page starts two threads linked by an Exchanger. Thread_ContactMapping turns the checked contacts
 * into lists of objects, while the nested storing thread stores each list it receives and, on a
 * null list, notifies the contact listeners and completes the importing page.
 */
package com.miberex.daisho.mail.contacts.data_import.wizard;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_AttrMapping_Handler;
import com.miberex.daisho.core.business.obj.DO_AttrMapping_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.mail.contacts.data_import.logic.Thread_ContactMapping;
import com.miberex.daisho.mail.contacts.data_import.logic.Thread_CreateNewEntry;
import com.miberex.daisho.mail.obj.Contact_ConflictingContacts;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;
import com.miberex.daisho.mail.utils.ExternalSystem;
import com.miberex.daisho.mail.viewer.Contacts_LabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Exchanger;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Lists the Outlook contacts read from the chosen folder; the checked ones are imported on Next,
 * optionally checking each against the existing contacts for conflicts.
 */
public class WP_Contacts_DisplayList extends WizardPage {
	private CheckboxTableViewer tableViewer;
	private Button checkConflictsButton;
	/**
	 * This list is never null, because setContacts replaces null with an empty list, so the table
	 * always has an input.
	 */
	private List<Daisho_OutlookContact> contacts = new ArrayList<Daisho_OutlookContact>(0);

	public WP_Contacts_DisplayList(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Contacts_DisplayList.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Contacts_DisplayList.1")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		setControl(container);

		tableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		table.setHeaderVisible(true);
		// Four columns, i from 2 to 5, are headed by the texts WP_Contacts_DisplayList.2 through
		// WP_Contacts_DisplayList.5.
		for (int i = 2; i <= 5; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setWidth(150);
			column.setText(Messages.getString("WP_Contacts_DisplayList." + i)); //$NON-NLS-1$
		}
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new Contacts_LabelProvider());
		tableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updatePageCompleted();
			}
		});
		// Shows any contacts set before the control existed; these rows start unchecked.
		tableViewer.setInput(contacts);

		Button selectAllButton = new Button(container, SWT.NONE);
		selectAllButton.setText(Messages.getString("WP_Contacts_DisplayList.6")); //$NON-NLS-1$
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setAllChecked(true);
				updatePageCompleted();
			}
		});
		Button deselectAllButton = new Button(container, SWT.NONE);
		deselectAllButton.setText(Messages.getString("WP_Contacts_DisplayList.7")); //$NON-NLS-1$
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setAllChecked(false);
				updatePageCompleted();
			}
		});
		checkConflictsButton = new Button(container, SWT.CHECK);
		checkConflictsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		checkConflictsButton.setText(Messages.getString("WP_Contacts_DisplayList.8")); //$NON-NLS-1$
		// The check box's state is read only when Next is pressed.
		checkConflictsButton.setSelection(true);

		parent.layout(true);
	}

	/** Shows the contacts read from Outlook, all checked. */
	public void setContacts(List<Daisho_OutlookContact> contacts) {
		// Before the control is built, the list is only kept. Afterwards every row gets checked
		// and completion is recomputed, so an empty list leaves the page incomplete.
		this.contacts = contacts == null ? new ArrayList<Daisho_OutlookContact>(0) : contacts;
		if (tableViewer != null) {
			tableViewer.setInput(this.contacts);
			tableViewer.setAllChecked(true);
			updatePageCompleted();
		}
	}

	/** Starts mapping the checked contacts and storing them; the importing page shows the progress. */
	public void nextPressed() {
		W_Contacts wizard = (W_Contacts) getWizard();
		WP_Contacts_Importing importingPage = (WP_Contacts_Importing) wizard.getPage(E_WizardPageNames.CONTACTS_IMPORTING.getString());
		// The importing page holds the same list that the mapping thread fills with conflicts, and
		// the page stays incomplete until the storing thread finishes.
		List<Contact_ConflictingContacts> conflictingContacts = new ArrayList<Contact_ConflictingContacts>();
		importingPage.setConflictingList(conflictingContacts);
		importingPage.setPageComplete(false);

		// The storing thread offers a fresh empty list each round and takes whatever list the
		// mapping thread hands over.
		final Exchanger<List<DO_DaishoObject>> exchanger = new Exchanger<List<DO_DaishoObject>>();
		DO_ExternalSystem externalSystem = ExternalSystem.getInstance(wizard.getOutlookVersion());
		// The checked elements and the check box are read here on the UI thread, before either
		// thread starts.
		Thread_ContactMapping mappingThread = new Thread_ContactMapping(tableViewer.getCheckedElements(), importingPage,
				checkConflictsButton.getSelection(), exchanger, conflictingContacts, wizard.getOwnerCountry(),
				getMappingAttrData(), externalSystem);
		Thread storingThread = new Thread_ContactStoring(exchanger, importingPage);
		// Both threads run on their own; the dialog's super.nextPressed then shows the importing
		// page while they work.
		mappingThread.start();
		storingThread.start();
	}

	/** The Outlook-to-Daisho field mapping of contacts. */
	private List<DO_DaishoObject> getMappingAttrData() {
		DH_AttrMapping_Handler attrMappingHandler = DH_AttrMapping_Handler.getInstance();
		try {
			// Keeps only the attribute mappings whose local object type is the flat contact type.
			FilterExpr filterExpr = new BLeafFilter(DO_AttrMapping_Type.getInstance().getAttrType(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_OBJ_TYPE_ID.def.getAttrID()), E_FilterOp.EQ, DO_DaishoObjectType.E_DaishoObjType.CONTACT_FLAT.id);
			// The filter is set on the shared handler instance before getAll reads with it.
			attrMappingHandler.setFilterExpr(filterExpr);
			return attrMappingHandler.getAll(DO_AttrMapping_Type.getInstance());
		} catch (Exception ex) {
			// On any exception the stack trace is printed and the mapping thread gets an empty
			// list.
			ex.printStackTrace();
		}
		return new ArrayList<DO_DaishoObject>(0);
	}

	private void updatePageCompleted() {
		// For example, three rows with none checked leave the page incomplete, so JFace keeps Next
		// disabled.
		setPageComplete(tableViewer.getCheckedElements().length > 0);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// JFace disables Back when this is null, so the user cannot go back to the folder page
		// once the import has started.
		return null;
	}

	/**
	 * The other side of the mapping thread's exchanger: stores each contact's objects as they come
	 * and completes the importing page at the end (a null list).
	 */
	private static class Thread_ContactStoring extends Thread {
		private final Exchanger<List<DO_DaishoObject>> exchanger;
		private final WP_Contacts_Importing page;

		Thread_ContactStoring(Exchanger<List<DO_DaishoObject>> exchanger, WP_Contacts_Importing page) {
			this.exchanger = exchanger;
			this.page = page;
		}

		@Override
		public void run() {
			while (true) {
				List<DO_DaishoObject> objectsToStore = null;
				try {
					// Each round waits here until the mapping thread calls exchange as well.
					objectsToStore = exchanger.exchange(new ArrayList<DO_DaishoObject>(10));
				} catch (InterruptedException e) {
					// After an interrupt, objectsToStore stays null, so the thread ends the same
					// way as when the end is signalled.
					e.printStackTrace();
				}
				// Listeners are notified once for the whole import, and the page is completed
				// through asyncExec because SWT widgets may only be touched on the UI thread.
				if (objectsToStore == null) {
					Thread_CreateNewEntry.notifyContactListeners();
					page.getDisplay().asyncExec(new Runnable() {
						public void run() {
							page.setPageComplete(true);
						}
					});
					return;
				}
				// Each list holds one contact's objects, with the contact ahead of the mapping
				// that points to it.
				Thread_CreateNewEntry.storeObjects(objectsToStore);
			}
		}
	}
}
