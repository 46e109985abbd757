/*
 * Wizard page where the user picks one folder from the loaded profiles and an import mode, and
 * which then runs the contact retrieval. The page counts as complete only while a table row is
 * selected. The wizard calls setTableViewerInput after createControl to fill the table, and calls
 * nextPressed to apply the choices to the wizard. nextPressed starts a Thread_ContactRetrieval
 * and, through an Exchanger, receives a total count, then one signal per contact, then the result
 * list. Back is always disabled.
 */
package com.miberex.daisho.mail.contacts.data_import.wizard;

import com.miberex.daisho.mail.contacts.data_import.logic.Thread_ContactRetrieval;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.utils.Outlook_Profiles;
import com.miberex.daisho.mail.viewer.Profile_LabelProvider_EmailMessages;
import com.miberex.daisho.mail.viewer.ViewerContentProvider_EmailMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Exchanger;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Progress is driven only from nextPressed, on the thread that calls it, by trading objects with
 * the retrieval thread.
 */
public class WP_Contacts_ProfileSelection extends WizardPage {
	
	private Button retrieveModifiedButton;
	private Button retrieveNeverButton;
	private Button retrieveAllContactsButton;	
	private ProgressBar progressBar;
	private Group chooseWhichContactsGroup;
	private Table table;
	private TableViewer tableViewer;
	
	public WP_Contacts_ProfileSelection(String pageName)
	{
		super(pageName);
		setTitle(Messages.getString("WP_Contacts_ProfileSelection.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Contacts_ProfileSelection.1") + //$NON-NLS-1$
				Messages.getString("WP_Contacts_ProfileSelection.2") + //$NON-NLS-1$
				Messages.getString("WP_Contacts_ProfileSelection.3")); //$NON-NLS-1$
	}
	
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		setControl(container);
		
		progressBar = new ProgressBar(container, SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.right = new FormAttachment(100, -5);
		fd_progressBar.bottom = new FormAttachment(100, -5);
		progressBar.setLayoutData(fd_progressBar);
		
		tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		
		// Any change of selection, including losing it, recomputes page completion, so Next
		// follows whether a folder is selected.
		tableViewer.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updatePageCompleted();
			}
		});

		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, -5);
		// A preferred width of 750 pixels, while the left and right attachments still pin both
		// edges to the container.
		fd_table.width = 750;
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);

		TableColumn profileNameColumn = new TableColumn(table, SWT.LEFT);
		profileNameColumn.setWidth(441);
		profileNameColumn.setText( Messages.getString("WP_Contacts_ProfileSelection.4") ); //$NON-NLS-1$

		tableViewer.setLabelProvider(new Profile_LabelProvider_EmailMessages( ) );
		tableViewer.setContentProvider(new ViewerContentProvider_EmailMessages( ));
		
		table.setHeaderVisible(true);
		
		Label pleaseChooseFromLabel = new Label(container, SWT.WRAP);
		// The table's top can only be attached once the label exists, so it is set here rather
		// than with the other table attachments.
		fd_table.top = new FormAttachment(pleaseChooseFromLabel, 5, SWT.BOTTOM);
		FormData fd_pleaseChooseFromLabel = new FormData();
		fd_pleaseChooseFromLabel.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_pleaseChooseFromLabel.top = new FormAttachment(0, 5);
		fd_pleaseChooseFromLabel.left = new FormAttachment(table, 0, SWT.LEFT);
		pleaseChooseFromLabel.setLayoutData(fd_pleaseChooseFromLabel);
		pleaseChooseFromLabel.setText(Messages.getString("WP_Contacts_ProfileSelection.5")); //$NON-NLS-1$
		
		chooseWhichContactsGroup = new Group(container, SWT.NONE);
		// The bar is left-aligned with the group and pinned to the bottom-right corner. The group
		// sits just above the bar, and the table fills the space between the label and the group.
		fd_progressBar.left = new FormAttachment(chooseWhichContactsGroup, 0, SWT.LEFT);
		fd_table.bottom = new FormAttachment(chooseWhichContactsGroup, -5, SWT.TOP);
		FormData fd_chooseWhichEmailsGroup = new FormData();
		fd_chooseWhichEmailsGroup.bottom = new FormAttachment(progressBar, -5, SWT.TOP);
		fd_chooseWhichEmailsGroup.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_chooseWhichEmailsGroup.left = new FormAttachment(table, 0, SWT.LEFT);
		chooseWhichContactsGroup.setLayoutData(fd_chooseWhichEmailsGroup);
		chooseWhichContactsGroup.setLayout(new FormLayout());
		chooseWhichContactsGroup.setText(Messages.getString("WP_Contacts_ProfileSelection.6")); //$NON-NLS-1$
		
		retrieveAllContactsButton = new Button(chooseWhichContactsGroup, SWT.RADIO);
		FormData fd_retrieveSinceLastRetrievalButton = new FormData();
		fd_retrieveSinceLastRetrievalButton.top = new FormAttachment(0, 2);
		fd_retrieveSinceLastRetrievalButton.left = new FormAttachment(0, 5);
		retrieveAllContactsButton.setLayoutData(fd_retrieveSinceLastRetrievalButton);
		// "All contacts" is the default mode; the three radio buttons share one parent group, so
		// SWT keeps just one of them selected.
		retrieveAllContactsButton.setSelection(true);
		retrieveAllContactsButton.setText(Messages.getString("WP_Contacts_ProfileSelection.7")); //$NON-NLS-1$
		
		retrieveNeverButton = new Button(chooseWhichContactsGroup, SWT.RADIO);
		FormData fd_retrieveAllEmailsButton = new FormData();
		// The right edge is set relative to the first radio button's right edge, 135 pixels inside
		// it.
		fd_retrieveAllEmailsButton.right = new FormAttachment(retrieveAllContactsButton, -135, SWT.RIGHT);
		fd_retrieveAllEmailsButton.top = new FormAttachment(retrieveAllContactsButton, 4, SWT.DEFAULT);
		fd_retrieveAllEmailsButton.left = new FormAttachment(0, 5);
		retrieveNeverButton.setLayoutData(fd_retrieveAllEmailsButton);
		retrieveNeverButton.setText(Messages.getString("WP_Contacts_ProfileSelection.8")); //$NON-NLS-1$
		
		retrieveModifiedButton = new Button(chooseWhichContactsGroup, SWT.RADIO);
		fd_retrieveSinceLastRetrievalButton.right = new FormAttachment(retrieveModifiedButton, -135, SWT.RIGHT);
		FormData fd_retrieveSinceTimeButton = new FormData();
		fd_retrieveSinceTimeButton.top = new FormAttachment(retrieveNeverButton, 4, SWT.DEFAULT);
		fd_retrieveSinceTimeButton.right = new FormAttachment(100, -5);
		fd_retrieveSinceTimeButton.left = new FormAttachment(0, 5);
		retrieveModifiedButton.setLayoutData(fd_retrieveSinceTimeButton);
		retrieveModifiedButton.setText(Messages.getString("WP_Contacts_ProfileSelection.9")); //$NON-NLS-1$
		
		// Runs once at build time. No row is selected yet, so the page starts incomplete.
		updatePageCompleted();
		parent.layout(true);
	}
	
	/**
	 * Blocks the caller until the retrieval thread has sent all its messages. It expects them in a
	 * fixed order: an Integer total, then Integer 1 once per contact, then one value that ends the
	 * loop, then the List of contacts. It returns that list, or null if the last object received
	 * is not a List.
	 */
	public List< Daisho_OutlookContact > nextPressed() {
		W_Contacts parentWizard = ((W_Contacts)this.getWizard());
		if ( retrieveAllContactsButton.getSelection() == true ) {
			parentWizard.setImportType_GetAllContacts();
		}else if ( retrieveNeverButton.getSelection() == true ) {
			parentWizard.setImportType_GetNeverRetrievedContacts();
		}else {
			parentWizard.setImportType_GetModifiedContacts();
		}
		
		// Get the selected folder
		Object selectedFolder = tableViewer.getElementAt( table.getSelectionIndex() ); 
		// If the selected element is not a folder, for example because no row is selected, the
		// wizard keeps whatever folder it had before.
		if (  selectedFolder instanceof Daisho_OutlookFolder ) {
			( (W_Contacts) this.getWizard() ).setSelectedFolder( (Daisho_OutlookFolder) selectedFolder );
		}
		
		// Begin thread retrieving all contacts.
		Exchanger< Object > exchanger = new Exchanger< Object >();
		
		// Reads the import type and folder back from the wizard, so the setters above must run
		// first.
		Thread_ContactRetrieval contactsRetrievalThread = new Thread_ContactRetrieval( parentWizard.getOutlookObj(), parentWizard.getImportTypeInt(), parentWizard.isAlterSecuritySetting(), parentWizard.getSelectedFolder(), exchanger );
		contactsRetrievalThread.start();
		
		Object obj = null;
		// Get the list size to be retrieved and update the progress bar according.
		try {
			// First exchange: an Integer total becomes the bar's maximum. Any other object leaves
			// the maximum unchanged, and an interruption is printed and ignored.
			obj = exchanger.exchange( null );
			if ( obj instanceof Integer ) {
				int itemsSize = new Integer( obj.toString() ).intValue();
				progressBar.setMaximum( itemsSize );
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Advance the progress bar for each retrieved contact.
		try {
			// Each Integer 1 moves the bar one step. The first object that is not Integer 1 ends
			// the loop and is then dropped.
			while ( ( obj = exchanger.exchange( null ) ) instanceof Integer && new Integer( obj.toString() ).intValue() == 1 ) {
				progressBar.setSelection( progressBar.getSelection() + 1 );
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Fills the bar completely even if fewer steps arrived than the announced total.
		progressBar.setSelection( progressBar.getMaximum() );
		
		try {
			// Final exchange, which is expected to carry the retrieved list.
			obj = exchanger.exchange( null );
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Return the retrieved contacts.
		if ( obj instanceof List ) {
			return ( List< Daisho_OutlookContact > ) obj; 
		}else {
			return null;
		} 
	}
	
	public IWizardPage getPreviousPage()
	{
		// Returning null disables Back on this page.
		return null;
	}
	
	private void updatePageCompleted() {
		// getSelectionIndex gives -1 when no row is selected.
		if ( table.getSelectionIndex() != -1 ) {
			this.setPageComplete(true);
		}else {
			this.setPageComplete(false);
		}
	}
	
	/**
	 * Needs both the wizard and the viewer to exist, so it must run after createControl. Each
	 * folder from every profile becomes one table row.
	 */
	public void setTableViewerInput() {
		// Populate the table
		Outlook_Profiles outlookProfiles = ( ( W_Contacts ) this.getWizard() ).getProfiles();
		ArrayList< Daisho_OutlookFolder > allOutlookFolders = outlookProfiles.getAllOutlookFolders();
		tableViewer.setInput( allOutlookFolders );
	}
}
