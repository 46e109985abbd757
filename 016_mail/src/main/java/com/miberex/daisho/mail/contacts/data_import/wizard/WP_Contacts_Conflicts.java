package com.miberex.daisho.mail.contacts.data_import.wizard;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_AttrMapping_Handler;
import com.miberex.daisho.core.business.obj.DO_AttrMapping_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;
import com.miberex.daisho.mail.contacts.data_import.logic.Contact_ConflictingEntries;
import com.miberex.daisho.mail.contacts.data_import.logic.Thread_CreateNewEntry;
import com.miberex.daisho.mail.interfaces.E_ConflictResolveOptions;
import com.miberex.daisho.mail.obj.Contact_ConflictingContacts;
import com.miberex.daisho.mail.obj.Contact_ConflictingEntry;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;
import com.miberex.daisho.mail.utils.ExternalSystem;
import com.miberex.daisho.mail.viewer.TextModelTable;

import de.kupzog.ktable.KTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/** 
 - This wizard page resolves the conflicts between the imported contacts and the existing contacts.
 - It contains the next sub-steps:
 	- Creating new Daisho entries based on the contacts from the external system
 	- Merging the contact details with the contact details of an existing contact from the CRM
 */
public class WP_Contacts_Conflicts extends WizardPage {

	private KTable table;
	private TextModelTable textModelTable;
	private Group conflictingContactsGroup;
	private Combo daishoContactsCombo;
	private Label daishoDetailsLabel;
	private Label daishoAddressLabel;
	private Label daishoAddressData;
	private Label daishoEmailData;
	private Label daishoEmailLabel;
	private Label daishoPhoneLabel;
	private Label daishoPhoneData;
	private Label daishoFullNameData;
	private Label daishoFullNameLabel;
	private Label outlookDetailsLabel;
	private Label outlookAddressData;
	private Label outlookFullNameLabel;
	private Label outlookEmailData;
	private Label outlookFullNameData;
	private Label outlookPhoneData;
	private Label outlookAddressLabel;
	private Label outlookEmailLabel;
	private Label outlookPhoneLabel;
	private Label mergeIntoTheLabel;
	private Button createButton;
	private Button mergeButton;
	private Button skipButton;
	private List<Contact_ConflictingContacts> conflictingContactsList;
	private List<Contact_ConflictingEntry> conflictingEntries;
	private org.eclipse.swt.widgets.List outlookContactsList;
	private Label contactsRetreivedFromLabel;
	private Composite container;
	private Group matchingDaishoContactsGroup;
	
	private DO_ExternalSystem externalSystem;
	private List<DO_DaishoObject> mappingAttrData;  
	/**
	 * Create the wizard page.
	 */
	public WP_Contacts_Conflicts(String pageName) {
		super(pageName);

		setTitle(Messages.getString("WP_Contacts_Conflicts.0")); //$NON-NLS-1$

		setDescription(Messages.getString("WP_Contacts_Conflicts.1")); //$NON-NLS-1$

	}

	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	public void createControl(Composite parent) {

		container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());


		setControl(container);

		createButton = new Button(container, SWT.NONE);
		/*
		- When the user has selected one or more conflicting contacts and clicks on the 'Create' button
		- When this button is pressed, a new contact is created based on the details of the selected contacts.
		 */
		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				try{
					prepareMappingData();
				
					int []selectedIndices = outlookContactsList.getSelectionIndices();
					for(int index : selectedIndices){
						// Retrieving the details of one of the selected wizard_contacts and create directly a new Daisho entry based on this
						Daisho_OutlookContact outlookContact = conflictingContactsList.get(index).getOutlookContact();
						
						Thread_CreateNewEntry newEntryThread = new Thread_CreateNewEntry(outlookContact, mappingAttrData,externalSystem);
						newEntryThread.start();
						
						while(newEntryThread.isAlive());
					}
					outlookContactsList.remove(selectedIndices);
					
					// Also the items in the conflictingWizard_Contacts List need to be removed, highest index first
					for(int counter=0;counter<selectedIndices.length;counter++){
						int maxIndex = -1;
						int maxPosition = -1;
						for(int i=0;i<selectedIndices.length;i++){
							if(selectedIndices[i]>maxIndex){
								maxIndex = selectedIndices[i];
								maxPosition = i;
							}
						}
						selectedIndices[maxPosition] = -1;
						conflictingContactsList.remove(maxIndex);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				updatePageComplete();
			}
		});
		FormData fd_createButton = new FormData();
		fd_createButton.width = 95;
		createButton.setLayoutData(fd_createButton);
		createButton.setText(Messages.getString("WP_Contacts_Conflicts.2")); //$NON-NLS-1$

		mergeButton = new Button(container, SWT.NONE);
		mergeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Merging the contact details
				mergeContacts();
				
				// The current Outlook contact is removed from the list
				removeItem(outlookContactsList.getSelectionIndex());
				
				updatePageComplete();
			}
		});
		FormData fd_mergeButton = new FormData();
		fd_mergeButton.width = 95;
		mergeButton.setLayoutData(fd_mergeButton);
		mergeButton.setText(Messages.getString("WP_Contacts_Conflicts.3")); //$NON-NLS-1$

		skipButton = new Button(container, SWT.NONE);
		fd_mergeButton.left = new FormAttachment(skipButton, 15, SWT.DEFAULT);
		fd_mergeButton.top = new FormAttachment(skipButton, 0, SWT.TOP);
		skipButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int []selectedIndices = outlookContactsList.getSelectionIndices();
				outlookContactsList.remove(selectedIndices);
				// Removing the skipped items, highest index first
				Arrays.sort(selectedIndices);
				for(int counter=0;counter<selectedIndices.length;counter++){
					conflictingContactsList.remove(selectedIndices[selectedIndices.length-1-counter]);
				}
				
				updatePageComplete();
			}
		});
		FormData fd_skipButton = new FormData();
		fd_skipButton.left = new FormAttachment(createButton, 15, SWT.DEFAULT);
		fd_skipButton.top = new FormAttachment(createButton, -23, SWT.BOTTOM);
		fd_skipButton.width = 95;
		skipButton.setLayoutData(fd_skipButton);
		skipButton.setText(Messages.getString("WP_Contacts_Conflicts.5")); //$NON-NLS-1$

		conflictingContactsGroup = new Group(container, SWT.NONE);
		conflictingContactsGroup.setLayout(new FormLayout());
		conflictingContactsGroup.setText(Messages.getString("WP_Contacts_Conflicts.6")); //$NON-NLS-1$
		FormData formData = new FormData();
		formData.bottom = new FormAttachment(100, -5);
		formData.right = new FormAttachment(0, 210);
		formData.left = new FormAttachment(0, 10);
		conflictingContactsGroup.setLayoutData(formData);

		outlookContactsList = new org.eclipse.swt.widgets.List(conflictingContactsGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		outlookContactsList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				int itemsSelected = outlookContactsList.getSelectionCount();				
				if(itemsSelected==0){
					setMergingDetailsEnabled(false);
				}else if(itemsSelected>1){
					setMergingDetailsEnabled(false);
					// A multiple selection is done: no merging can be possible, just creating or skipping the items
					createButton.setEnabled(true);
					skipButton.setEnabled(true);
				}
				else {
					setMergingDetailsEnabled(true);
					updateMatchingGroup();
				}
			}
		});
		FormData fd_outlookContactsList = new FormData();
		fd_outlookContactsList.bottom = new FormAttachment(100, -5);
		fd_outlookContactsList.right = new FormAttachment(100, -5);
		fd_outlookContactsList.top = new FormAttachment(0, 2);
		fd_outlookContactsList.left = new FormAttachment(0, 7);
		outlookContactsList.setLayoutData(fd_outlookContactsList);

		contactsRetreivedFromLabel = new Label(container, SWT.WRAP);
		formData.top = new FormAttachment(contactsRetreivedFromLabel, 15, SWT.DEFAULT);
		FormData formData_4 = new FormData();
		formData_4.right = new FormAttachment(0, 772);
		formData_4.top = new FormAttachment(0, 5);
		formData_4.left = new FormAttachment(conflictingContactsGroup, 0, SWT.LEFT);
		contactsRetreivedFromLabel.setLayoutData(formData_4);
		contactsRetreivedFromLabel.setText(Messages.getString("WP_Contacts_Conflicts.7")); //$NON-NLS-1$

		matchingDaishoContactsGroup = new Group(container, SWT.NONE);
		fd_createButton.left = new FormAttachment(matchingDaishoContactsGroup, 0, SWT.LEFT);
		fd_createButton.top = new FormAttachment(matchingDaishoContactsGroup, 8, SWT.DEFAULT);
		matchingDaishoContactsGroup.setLayout(new FormLayout());
		matchingDaishoContactsGroup.setText(Messages.getString("WP_Contacts_Conflicts.8")); //$NON-NLS-1$
		FormData fd_matchingDaishoContactsGroup = new FormData();
		fd_matchingDaishoContactsGroup.right = new FormAttachment(0, 772);
		fd_matchingDaishoContactsGroup.left = new FormAttachment(conflictingContactsGroup, 20, SWT.RIGHT);
		fd_matchingDaishoContactsGroup.top = new FormAttachment(contactsRetreivedFromLabel, 15, SWT.DEFAULT);
		matchingDaishoContactsGroup.setLayoutData(fd_matchingDaishoContactsGroup);

		FontData fontData = new FontData(Messages.getString("WP_Contacts_Conflicts.9"), 8, SWT.BOLD);                                                  //$NON-NLS-1$
		Font font = new Font(Display.getCurrent(), fontData);

		outlookDetailsLabel = new Label(matchingDaishoContactsGroup, SWT.CENTER);
		FormData fd_outlookDetailsLabel = new FormData();
		fd_outlookDetailsLabel.right = new FormAttachment(0, 235);
		fd_outlookDetailsLabel.left = new FormAttachment(0, 5);
		fd_outlookDetailsLabel.top = new FormAttachment(0, 10);
		outlookDetailsLabel.setLayoutData(fd_outlookDetailsLabel);
		outlookDetailsLabel.setText(Messages.getString("WP_Contacts_Conflicts.10")); //$NON-NLS-1$
		outlookDetailsLabel.setFont(font);

		daishoContactsCombo = new Combo(matchingDaishoContactsGroup, SWT.READ_ONLY);				
		daishoContactsCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateMatchingDaishoContact();
			}
		});
		FormData fd_combo_1 = new FormData();
		daishoContactsCombo.setLayoutData(fd_combo_1);
		daishoContactsCombo.select(0);

		mergeIntoTheLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		fd_combo_1.left = new FormAttachment(mergeIntoTheLabel, 5, SWT.RIGHT);
		FormData fd_mergeIntoTheLabel = new FormData();
		fd_mergeIntoTheLabel.right = new FormAttachment(0, 350);
		mergeIntoTheLabel.setLayoutData(fd_mergeIntoTheLabel);
		mergeIntoTheLabel.setText(Messages.getString("WP_Contacts_Conflicts.11")); //$NON-NLS-1$

		outlookPhoneLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		FormData fd_outlookPhoneLabel = new FormData();
		outlookPhoneLabel.setLayoutData(fd_outlookPhoneLabel);
		outlookPhoneLabel.setFont(font);
		outlookPhoneLabel.setText(Messages.getString("WP_Contacts_Conflicts.12")); //$NON-NLS-1$

		outlookEmailLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		FormData fd_outlookEmailLabel = new FormData();
		fd_outlookEmailLabel.right = new FormAttachment(outlookPhoneLabel, 0, SWT.RIGHT);
		fd_outlookEmailLabel.top = new FormAttachment(outlookPhoneLabel, 5, SWT.BOTTOM);
		fd_outlookEmailLabel.left = new FormAttachment(outlookPhoneLabel, 0, SWT.LEFT);
		outlookEmailLabel.setLayoutData(fd_outlookEmailLabel);
		outlookEmailLabel.setFont(font);
		outlookEmailLabel.setText(Messages.getString("WP_Contacts_Conflicts.13")); //$NON-NLS-1$

		outlookAddressLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		FormData fd_outlookAddressLabel = new FormData();
		fd_outlookAddressLabel.right = new FormAttachment(outlookEmailLabel, 0, SWT.RIGHT);
		fd_outlookAddressLabel.top = new FormAttachment(outlookEmailLabel, 5, SWT.BOTTOM);
		fd_outlookAddressLabel.left = new FormAttachment(outlookEmailLabel, 0, SWT.LEFT);
		outlookAddressLabel.setLayoutData(fd_outlookAddressLabel);
		outlookAddressLabel.setFont(font);
		outlookAddressLabel.setText(Messages.getString("WP_Contacts_Conflicts.14")); //$NON-NLS-1$

		outlookPhoneData = new Label(matchingDaishoContactsGroup, SWT.NONE);
		FormData fd_outlookPhoneData = new FormData();
		fd_outlookPhoneData.top = new FormAttachment(outlookPhoneLabel, 0, SWT.TOP);
		outlookPhoneData.setLayoutData(fd_outlookPhoneData);
		outlookPhoneData.setText(""); //$NON-NLS-1$

		outlookFullNameData = new Label(matchingDaishoContactsGroup, SWT.NONE);
		fd_outlookPhoneData.right = new FormAttachment(outlookFullNameData, 0, SWT.RIGHT);
		fd_outlookPhoneData.left = new FormAttachment(outlookFullNameData, 0, SWT.LEFT);
		FormData fd_outlookFullNameData = new FormData();
		fd_outlookFullNameData.right = new FormAttachment(outlookDetailsLabel, 0, SWT.RIGHT);
		outlookFullNameData.setLayoutData(fd_outlookFullNameData);
		outlookFullNameData.setText(""); //$NON-NLS-1$

		outlookEmailData = new Label(matchingDaishoContactsGroup, SWT.NONE);
		FormData fd_outlookEmailData = new FormData();
		fd_outlookEmailData.top = new FormAttachment(outlookEmailLabel, 0, SWT.TOP);
		fd_outlookEmailData.right = new FormAttachment(outlookPhoneData, 0, SWT.RIGHT);
		fd_outlookEmailData.left = new FormAttachment(outlookFullNameData, 0, SWT.LEFT);
		outlookEmailData.setLayoutData(fd_outlookEmailData);
		outlookEmailData.setText(""); //$NON-NLS-1$

		outlookFullNameLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		fd_outlookFullNameData.top = new FormAttachment(outlookFullNameLabel, 0, SWT.TOP);
		fd_outlookFullNameData.left = new FormAttachment(outlookFullNameLabel, 5, SWT.RIGHT);
		fd_outlookPhoneLabel.right = new FormAttachment(outlookFullNameLabel, 0, SWT.RIGHT);
		fd_outlookPhoneLabel.top = new FormAttachment(outlookFullNameLabel, 5, SWT.BOTTOM);
		fd_outlookPhoneLabel.left = new FormAttachment(outlookFullNameLabel, 0, SWT.LEFT);
		FormData fd_outlookFullNameLabel = new FormData();
		fd_outlookFullNameLabel.right = new FormAttachment(0, 70);
		fd_outlookFullNameLabel.left = new FormAttachment(outlookDetailsLabel, 5, SWT.LEFT);
		outlookFullNameLabel.setLayoutData(fd_outlookFullNameLabel);
		outlookFullNameLabel.setFont(font);
		outlookFullNameLabel.setText(Messages.getString("WP_Contacts_Conflicts.18")); //$NON-NLS-1$

		daishoDetailsLabel = new Label(matchingDaishoContactsGroup, SWT.CENTER);
		fd_mergeIntoTheLabel.top = new FormAttachment(daishoDetailsLabel, 8, SWT.DEFAULT);
		fd_combo_1.right = new FormAttachment(daishoDetailsLabel, 0, SWT.RIGHT);
		fd_combo_1.top = new FormAttachment(daishoDetailsLabel, 5, SWT.BOTTOM);
		FormData fd_daishoDetailsLabel = new FormData();
		fd_daishoDetailsLabel.top = new FormAttachment(outlookDetailsLabel, 0, SWT.TOP);
		fd_daishoDetailsLabel.right = new FormAttachment(100, -5);
		daishoDetailsLabel.setLayoutData(fd_daishoDetailsLabel);
		daishoDetailsLabel.setFont(font);
		daishoDetailsLabel.setText(Messages.getString("WP_Contacts_Conflicts.19")); //$NON-NLS-1$

		outlookAddressData = new Label(matchingDaishoContactsGroup, SWT.NONE);
		FormData fd_outlookAddressData = new FormData();
		fd_outlookAddressData.right = new FormAttachment(outlookEmailData, 0, SWT.RIGHT);
		fd_outlookAddressData.top = new FormAttachment(outlookEmailLabel, 5, SWT.BOTTOM);
		fd_outlookAddressData.left = new FormAttachment(outlookAddressLabel, 5, SWT.RIGHT);
		outlookAddressData.setLayoutData(fd_outlookAddressData);
		outlookAddressData.setText(""); //$NON-NLS-1$

		daishoFullNameLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		fd_outlookFullNameLabel.top = new FormAttachment(daishoFullNameLabel, 0, SWT.TOP);
		FormData fd_daishoFullNameLabel = new FormData();
		fd_daishoFullNameLabel.right = new FormAttachment(daishoContactsCombo, -5, SWT.LEFT);
		fd_daishoFullNameLabel.top = new FormAttachment(daishoContactsCombo, 5, SWT.BOTTOM);
		fd_daishoFullNameLabel.left = new FormAttachment(mergeIntoTheLabel, 0, SWT.LEFT);
		daishoFullNameLabel.setLayoutData(fd_daishoFullNameLabel);
		daishoFullNameLabel.setFont(font);
		daishoFullNameLabel.setText(Messages.getString("WP_Contacts_Conflicts.21")); //$NON-NLS-1$

		daishoFullNameData = new Label(matchingDaishoContactsGroup, SWT.NONE);
		FormData fd_daishoFullNameData = new FormData();
		fd_daishoFullNameData.right = new FormAttachment(daishoContactsCombo, 0, SWT.RIGHT);
		fd_daishoFullNameData.top = new FormAttachment(daishoFullNameLabel, 0, SWT.TOP);
		daishoFullNameData.setLayoutData(fd_daishoFullNameData);
		daishoFullNameData.setText(""); //$NON-NLS-1$

		daishoPhoneData = new Label(matchingDaishoContactsGroup, SWT.NONE);
		FormData fd_daishoPhoneData = new FormData();
		fd_daishoPhoneData.right = new FormAttachment(daishoFullNameData, 0, SWT.RIGHT);
		fd_daishoPhoneData.top = new FormAttachment(daishoFullNameLabel, 18, SWT.TOP);
		daishoPhoneData.setLayoutData(fd_daishoPhoneData);
		daishoPhoneData.setText(""); //$NON-NLS-1$

		daishoPhoneLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		fd_daishoFullNameData.left = new FormAttachment(daishoPhoneLabel, 5, SWT.RIGHT);
		fd_daishoPhoneData.left = new FormAttachment(daishoPhoneLabel, 5, SWT.RIGHT);
		FormData fd_daishoPhoneLabel = new FormData();
		fd_daishoPhoneLabel.right = new FormAttachment(daishoFullNameLabel, 0, SWT.RIGHT);
		fd_daishoPhoneLabel.top = new FormAttachment(daishoFullNameLabel, 19, SWT.TOP);
		fd_daishoPhoneLabel.left = new FormAttachment(daishoFullNameLabel, 0, SWT.LEFT);
		daishoPhoneLabel.setLayoutData(fd_daishoPhoneLabel);
		daishoPhoneLabel.setFont(font);
		daishoPhoneLabel.setText(Messages.getString("WP_Contacts_Conflicts.24")); //$NON-NLS-1$

		daishoEmailLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		FormData fd_daishoEmailLabel = new FormData();
		fd_daishoEmailLabel.right = new FormAttachment(daishoPhoneLabel, 0, SWT.RIGHT);
		fd_daishoEmailLabel.top = new FormAttachment(daishoFullNameLabel, 38, SWT.TOP);
		fd_daishoEmailLabel.left = new FormAttachment(daishoFullNameLabel, 0, SWT.LEFT);
		daishoEmailLabel.setLayoutData(fd_daishoEmailLabel);
		daishoEmailLabel.setFont(font);
		daishoEmailLabel.setText(Messages.getString("WP_Contacts_Conflicts.25")); //$NON-NLS-1$

		daishoEmailData = new Label(matchingDaishoContactsGroup, SWT.NONE);
		FormData fd_daishoEmailData = new FormData();
		fd_daishoEmailData.right = new FormAttachment(daishoPhoneData, 0, SWT.RIGHT);
		fd_daishoEmailData.top = new FormAttachment(daishoFullNameLabel, 36, SWT.TOP);
		daishoEmailData.setLayoutData(fd_daishoEmailData);
		daishoEmailData.setText(""); //$NON-NLS-1$

		daishoAddressData = new Label(matchingDaishoContactsGroup, SWT.NONE);
		FormData fd_daishoAddressData = new FormData();
		fd_daishoAddressData.right = new FormAttachment(daishoEmailData, 0, SWT.RIGHT);
		fd_daishoAddressData.top = new FormAttachment(daishoFullNameLabel, 57, SWT.TOP);
		daishoAddressData.setLayoutData(fd_daishoAddressData);
		daishoAddressData.setText(""); //$NON-NLS-1$

		daishoAddressLabel = new Label(matchingDaishoContactsGroup, SWT.RIGHT);
		fd_daishoAddressData.left = new FormAttachment(daishoAddressLabel, 5, SWT.RIGHT);
		fd_daishoEmailData.left = new FormAttachment(daishoAddressLabel, 5, SWT.RIGHT);
		FormData fd_daishoAddressLabel = new FormData();
		fd_daishoAddressLabel.right = new FormAttachment(daishoEmailLabel, 0, SWT.RIGHT);
		fd_daishoAddressLabel.top = new FormAttachment(daishoFullNameLabel, 57, SWT.TOP);
		fd_daishoAddressLabel.left = new FormAttachment(daishoFullNameLabel, 0, SWT.LEFT);
		daishoAddressLabel.setLayoutData(fd_daishoAddressLabel);
		daishoAddressLabel.setFont(font);
		daishoAddressLabel.setText(Messages.getString("WP_Contacts_Conflicts.28")); //$NON-NLS-1$

		Label label = new Label(matchingDaishoContactsGroup, SWT.SEPARATOR);
		fd_mergeIntoTheLabel.left = new FormAttachment(label, 5, SWT.RIGHT);
		fd_daishoDetailsLabel.left = new FormAttachment(label, 30, SWT.DEFAULT);
		FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(100, -5);
		fd_label.left = new FormAttachment(outlookAddressData, 5, SWT.RIGHT);
		fd_label.top = new FormAttachment(0, 5);
		label.setLayoutData(fd_label);

		Group resolveConflictGroup = new Group(container, SWT.NONE);
		resolveConflictGroup.setLayout(new FillLayout());
		resolveConflictGroup.setText(Messages.getString("WP_Contacts_Conflicts.29")); //$NON-NLS-1$
		FormData fd_resolveConflictGroup = new FormData();
		fd_resolveConflictGroup.bottom = new FormAttachment(conflictingContactsGroup, 0, SWT.BOTTOM);
		fd_resolveConflictGroup.top = new FormAttachment(skipButton, 5, SWT.BOTTOM);
		fd_resolveConflictGroup.left = new FormAttachment(createButton, 0, SWT.LEFT);
		fd_resolveConflictGroup.height = 150;
		fd_resolveConflictGroup.right = new FormAttachment(matchingDaishoContactsGroup, 0, SWT.RIGHT);
		resolveConflictGroup.setLayoutData(fd_resolveConflictGroup);

		table = new KTable(resolveConflictGroup, 1073939200);
		
		parent.layout(true);
	}

	public void setConflictingList(List<Contact_ConflictingContacts> list){
		this.conflictingContactsList = list;

		for(int i=0;i<conflictingContactsList.size();i++){
			Daisho_OutlookContact currentOutlookContact = conflictingContactsList.get(i).getOutlookContact();
			String fullName = currentOutlookContact.getFullName();
			String companyName = currentOutlookContact.getCompanyName();

			outlookContactsList.add(fullName+" ("+companyName+")");
		}
	}

	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	@Override
	public IWizardPage getNextPage() {

		WP_Contacts_LastPage lastPage = (WP_Contacts_LastPage) getWizard().getPage(E_WizardPageNames.CONTACTS_LASTPAGE.getString());
		lastPage.setPageComplete(true);

		return lastPage;
	}
	
	public IWizardPage getPreviousPage() {
	    return null;
	}

	public void setProgressBarSelection(int nextValue){
	}

	public int getProgressBarMaximum(){
		return 0;
	}

	public int getProgressBarSelection(){
		return 0;
	}

	public Display getDisplay(){
		return this.getShell().getDisplay();
	}

	public void setNewEntriesCreated(boolean value){
	}
	
	
	private void updateMatchingGroup(){

		// Selecting the items
		int selectedIndex = outlookContactsList.getSelectionIndex();
		// Means that the selected item is valid
		if(selectedIndex>-1){
			// Showing the outlook data
			Daisho_OutlookContact outlookContact =  conflictingContactsList.get(selectedIndex).getOutlookContact();

			outlookFullNameData.setText(outlookContact.getFullName());
			outlookEmailData.setText(outlookContact.getEmail1Address());
			outlookPhoneData.setText(outlookContact.getBusinessTelephoneNumber());
			outlookAddressData.setText(formatAddress(outlookContact.getBusinessAddressStreet(), outlookContact.getBusinessAddressCity(),
					outlookContact.getBusinessAddressPostalCode(), outlookContact.getBusinessAddressCountry()));

			Contact_ConflictingContacts tempConflictingEntry = conflictingContactsList.get(selectedIndex);
			daishoContactsCombo.removeAll();

			for(DO_Contact tempDaishoContact:tempConflictingEntry.getMatchingContactsList()){
				daishoContactsCombo.add(tempDaishoContact.getFullName());
			}

			if(daishoContactsCombo.getItemCount()>0){
				daishoContactsCombo.select(0);
			}
			updateMatchingDaishoContact();		

		}else{
			outlookFullNameData.setText("");
			outlookEmailData.setText("");
			outlookPhoneData.setText("");
			outlookAddressData.setText("");
			daishoContactsCombo.removeAll();
		}
	}

	/* 
	 * An item from the the combo-box is selected  => we will show now the details of the Daisho contact
	 */
	private void updateMatchingDaishoContact(){
		
		int selectedIndex = daishoContactsCombo.getSelectionIndex();
		// Means that the selected item is valid
		if(selectedIndex>-1){
			
			// Showing the Daisho data
			Contact_ConflictingContacts conflictingEntry = conflictingContactsList.get(outlookContactsList.getSelectionIndex());
			DO_Contact selectedDaishoContact = conflictingEntry.getMatchingContactsList().get(selectedIndex);
			DO_Dataset defaultDataset = selectedDaishoContact.getDefaultBusinessDataset();

			daishoFullNameData.setText(selectedDaishoContact.getFullName());

			String email = "";
			String phone = "";

			if(defaultDataset.getDefaultEmail()!=null){
				email = defaultDataset.getDefaultEmail().getEmailAddress();  			
			}
			if(defaultDataset.getDefaultTelephone(DO_Dataset.DatasetDetailType.PHONE)!=null){
				phone = defaultDataset.getDefaultTelephone(DO_Dataset.DatasetDetailType.PHONE).getPersonalFormat();
			}

			daishoEmailData.setText(email);
			daishoPhoneData.setText(phone);

			daishoAddressData.setText(formatAddress(defaultDataset.getResidentialAddress(), defaultDataset.getResidentialCity(),
					defaultDataset.getResidentialZipcode(), defaultDataset.getResidentialCountry()));
			// End of showing the Daisho data

			
			conflictingEntries = getConflictingEntries();
			textModelTable = new TextModelTable(table,conflictingEntries);
			table.setModel(textModelTable);
			
		}else{
			daishoFullNameData.setText("");
			daishoEmailData.setText("");
			daishoPhoneData.setText("");
			daishoAddressData.setText("");	// End of showing the Daisho data
			
			textModelTable = new TextModelTable(table,null);
			table.setModel(textModelTable);
		}
	}

	/* The address as the details show it: street, then city-zip code, then country, one a line */
	private static String formatAddress(String streetAddress, String cityAddress, String zipCodeAddress, String countryAddress){
		String address = "";
		if(!streetAddress.equals("")){
			address+=streetAddress;
		}
		if(!cityAddress.equals("")){
			if(!address.equals("")){
				address+="\n";
			}
			address+=cityAddress+"-"+zipCodeAddress;
		}
		if(!countryAddress.equals("")){
			if(!address.equals("")){
				address+="\n";
			}
			address+=countryAddress;
		}
		return address;
	}

	/* 
	 * For the currently chosen Outlook contact and associated Daisho contact, this method 'ammends' the conflicting entries
	 */
	private List<Contact_ConflictingEntry> getConflictingEntries(){
		List<Contact_ConflictingEntry> entries = new ArrayList<Contact_ConflictingEntry>(0);
		Contact_ConflictingContacts conflictingEntry = conflictingContactsList.get(outlookContactsList.getSelectionIndex());

		Daisho_OutlookContact outlookContact = conflictingEntry.getOutlookContact();
		DO_Contact daishoContact = conflictingEntry.getMatchingContactsList().get(daishoContactsCombo.getSelectionIndex());
		
		Contact_ConflictingEntries conflictingEntries = new Contact_ConflictingEntries(outlookContact, daishoContact);

		ammendConflictingEntryList(entries, conflictingEntries.checkEmails());
		ammendConflictingEntryList(entries, conflictingEntries.checkWebsites());
		ammendConflictingEntryList(entries, conflictingEntries.checkCompanyName());
		ammendConflictingEntryList(entries, conflictingEntries.checkTelephones());
		ammendConflictingEntryList(entries, conflictingEntries.checkFax());
		ammendConflictingEntryList(entries, conflictingEntries.checkMobiles());
		
		return entries;
	}
	
	private void ammendConflictingEntryList(List<Contact_ConflictingEntry> originalList, List<Contact_ConflictingEntry> listToAmmend){
		for(int i=0;i<listToAmmend.size();i++){
			originalList.add(listToAmmend.get(i));
		}
	}
	
	private void ammendConflictingEntryList(List<Contact_ConflictingEntry> originalList, Contact_ConflictingEntry itemToAmmend){
		if(itemToAmmend!=null){
			originalList.add(itemToAmmend);
		}
	}
	
	private void setMergingDetailsEnabled(boolean value){
		table.setEnabled(value);
		daishoContactsCombo.setEnabled(value);
		daishoDetailsLabel.setEnabled(value); 
		daishoAddressLabel.setEnabled(value); 
		daishoAddressData.setEnabled(value);
		daishoEmailData.setEnabled(value);
		daishoEmailLabel.setEnabled(value);
		daishoPhoneLabel.setEnabled(value);
		daishoPhoneData.setEnabled(value);
		daishoFullNameData.setEnabled(value);
		daishoFullNameLabel.setEnabled(value);
		outlookDetailsLabel.setEnabled(value);
		outlookAddressData.setEnabled(value);
		outlookFullNameLabel.setEnabled(value);
		outlookEmailData.setEnabled(value);
		outlookFullNameData.setEnabled(value);
		outlookPhoneData.setEnabled(value);
		outlookAddressLabel.setEnabled(value);
		outlookEmailLabel.setEnabled(value);
		outlookPhoneLabel.setEnabled(value);
		mergeIntoTheLabel.setEnabled(value);
		createButton.setEnabled(value);
		mergeButton.setEnabled(value);
		skipButton.setEnabled(value);
		matchingDaishoContactsGroup.setEnabled(value);
		
		if(!value){
			clearAllValues();
		}
	}
	
	private void clearAllValues(){
		daishoContactsCombo.removeAll();
		daishoAddressData.setText(""); 
		daishoEmailData.setText("");
		daishoPhoneData.setText("");
		daishoFullNameData.setText("");
		outlookAddressData.setText("");
		outlookEmailData.setText("");
		outlookFullNameData.setText("");
		outlookPhoneData.setText("");
		
		textModelTable = new TextModelTable(table,null);
		table.setModel(textModelTable);
	}	
	
	private void prepareMappingData(){
		if(mappingAttrData==null || externalSystem ==null){
			DH_AttrMapping_Handler attrMappingHandler = DH_AttrMapping_Handler.getInstance();

			try{
				// Generating the filter
				FilterExpr filterExpr = new BLeafFilter(DO_AttrMapping_Type.getInstance().getAttrType(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_OBJ_TYPE_ID.def.getAttrID()), E_FilterOp.EQ,DO_DaishoObjectType.E_DaishoObjType.CONTACT_FLAT.id);
				
				// Preparing the filter
				attrMappingHandler.setFilterExpr(filterExpr);
				mappingAttrData = attrMappingHandler.getAll(DO_AttrMapping_Type.getInstance());
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			externalSystem = ExternalSystem.getInstance(((W_Contacts)getWizard()).getOutlookVersion());
		}
	}
	
	private void mergeContacts(){
		
		for(int tableRow = textModelTable.getFixedHeaderRowCount();tableRow<textModelTable.doGetRowCount();tableRow++){
			int entryRow = tableRow-textModelTable.getFixedHeaderRowCount();
			
			Contact_ConflictingEntry currentConflictingEntry = conflictingEntries.get(entryRow);
			
			Integer selectedActionID = E_ConflictResolveOptions.convert(textModelTable.getContentAt(2,tableRow).toString());
			
			currentConflictingEntry.setSelectedActionId(selectedActionID);
			
			// The merging with the Daisho entry only needs to be done if we have an add or overwrite
			if(selectedActionID.equals(E_ConflictResolveOptions.ADD.getCode()) || selectedActionID.equals(E_ConflictResolveOptions.REPLACE.getCode())){

				// Reading the Replacement value from the table
				if(selectedActionID.equals(E_ConflictResolveOptions.REPLACE.getCode())){
					String replacementValue = textModelTable.getContentAt(3,tableRow).toString();
					currentConflictingEntry.setReplacementValue(replacementValue);
				}

				int selectedOutlookIndex = outlookContactsList.getSelectionIndex();
				List<DO_Contact> daishoContacts = conflictingContactsList.get(selectedOutlookIndex).getMatchingContactsList();
				int selectedDaishoIndex = daishoContactsCombo.getSelectionIndex();

				DO_Contact daishoContact = daishoContacts.get(selectedDaishoIndex);

				currentConflictingEntry.store(daishoContact);
			}
			
		}		
	}

	
	private void removeItem(int index){
		outlookContactsList.remove(index);
		conflictingContactsList.remove(index);		

		setMergingDetailsEnabled(false);     
	}
	
	private void updatePageComplete(){
		if(this.outlookContactsList.getItemCount()==0){
			setPageComplete(true);
		}
	}
}
