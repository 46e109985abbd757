/*
 * Builds the first page of the contacts CSV export wizard, where the user picks a folder, a file
 * name, whether to write a header row, and whether to export all or only selected contacts and
 * columns. The folder dialog handlers and the file-name listener each recheck both fields and mark
 * the page complete only when neither is empty. nextPressed copies the choices into the parent
 * wizard, builds the full path, asks before overwriting, probes that the file can be opened, and
 * starts the export thread when the next page is the exporting page. getNextPage picks the
 * following page from the flags that nextPressed stores, so those flags must be set before it is
 * asked.
 */
package com.miberex.daisho.sync.csv.xport.wizard;

import com.miberex.daisho.sync.csv.xport.logic.Thread_ExportContactsCvsStoring;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WP_ExportContactsCsv_FirstPage extends WizardPage {
	private Text folderPathText;
	private Text fileNameText;

	/** Wizzard page width */
	private static final int WIZZARD_PAGE_WIDTH = 700;
	/** Wizzard page height */
	private static final int WIZZARD_PAGE_HEIGHT = 600;
	
	private Button exportAllContactsButton;
	private Button exportSelectedContactsButton;
	private Button exportAllColumnsButton;
	private Button exportSelectedColumnsButton;
	private Button includeHeaderButton;
	private DirectoryDialog directoryDialog;
	/**
	 * Target of the last nextPressed call, reused for the existence check and the writability
	 * probe.
	 */
	private File file;
	/**
	 * Kept so that nextPressed and canWrite can open their dialogs on the wizard's shell.
	 */
	private Composite parent;
	private Group contactsToExportGroup;
	/**
	 * Create the wizard page.
	 */
	public WP_ExportContactsCsv_FirstPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_ExportContactsCsv_FirstPage.2")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_ExportContactsCsv_FirstPage.0")+Messages.getString("WP_ExportContactsCsv_FirstPage.1")+Messages.getString("WP_ExportContactsCsv_FirstPage.3")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The page starts incomplete. createControl can complete it when it fills in the default
		// file name.
		setPageComplete(false);
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		this.parent = parent;
		
		// Resizes the whole wizard shell to 700 by 600 when this page's control is built, not just
		// this page.
		parent.getShell().setSize(WIZZARD_PAGE_WIDTH, WIZZARD_PAGE_HEIGHT);
		
		// One dialog is shared by the read-only folder field and the Browse button, and both
		// handlers behave the same way.
		directoryDialog = new DirectoryDialog(parent.getShell());
		directoryDialog.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.5")); //$NON-NLS-1$
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());

		
		setControl(container);
		
		Label csvLabel = new Label(container, SWT.NONE);
		FormData fd_csvLabel = new FormData();
		fd_csvLabel.top = new FormAttachment(0, 5);
		fd_csvLabel.left = new FormAttachment(0, 5);
		csvLabel.setLayoutData(fd_csvLabel);
		csvLabel.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.9")); //$NON-NLS-1$
		
		folderPathText = new Text(container, SWT.BORDER);
		// Starts with the user's home folder, so a non-empty file name is enough to complete the
		// page.
		folderPathText.setText(System.getProperty("user.home")); //$NON-NLS-1$
		folderPathText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				String dialogResult = directoryDialog.open();
				
				// A cancelled dialog returns null. The folder is then cleared, so the page stays
				// incomplete until another folder is chosen.
				if (dialogResult == null)
				{
					folderPathText.setText(""); //$NON-NLS-1$
					setErrorMessage(Messages.getString("WP_ExportContactsCsv_FirstPage.11")); //$NON-NLS-1$
					setPageComplete(false);
				}
				else
				{
					folderPathText.setText(dialogResult);
					// The file name must be non-empty as well. Picking a folder alone does not
					// complete the page.
					if (!fileNameText.getText().equals("")) //$NON-NLS-1$
					{
						setPageComplete(true);
						setErrorMessage(null);
					}
					else
					{
						setPageComplete(false);
						setErrorMessage(Messages.getString("WP_ExportContactsCsv_FirstPage.4")); //$NON-NLS-1$
					}
				}
			}
		});
		FormData fd_folderPathText = new FormData();
		fd_folderPathText.top = new FormAttachment(csvLabel, 10, SWT.BOTTOM);
		folderPathText.setLayoutData(fd_folderPathText);
		// Not editable, so the folder can only change through the directory dialog, which runs on
		// a mouse click here or on the Browse button.
		folderPathText.setEditable(false);
		
		Button browseButton = new Button(container, SWT.NONE);
		// The right edge is attached here because the Browse button must exist first. The left
		// edge waits until the folder label is created further down.
		fd_folderPathText.right = new FormAttachment(browseButton, -5, SWT.LEFT);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String dialogResult = directoryDialog.open();
				
				// Same rules as the mouse handler: a cancel clears the folder, and a chosen folder
				// completes the page only if a file name is present.
				if (dialogResult == null)
				{
					folderPathText.setText(""); //$NON-NLS-1$
					setErrorMessage(Messages.getString("WP_ExportContactsCsv_FirstPage.14")); //$NON-NLS-1$
					setPageComplete(false);
				}
				else
				{
					folderPathText.setText(dialogResult);
					if (!fileNameText.getText().equals("")) //$NON-NLS-1$
					{
						setPageComplete(true);
						setErrorMessage(null);
					}
					else
					{
						setPageComplete(false);
						setErrorMessage(Messages.getString("WP_ExportContactsCsv_FirstPage.6")); //$NON-NLS-1$
					}
				}
			}
		});
		FormData fd_browseButton = new FormData();
		fd_browseButton.right = new FormAttachment(100, -5);
		fd_browseButton.top = new FormAttachment(folderPathText, -2, SWT.TOP);
		browseButton.setLayoutData(fd_browseButton);
		browseButton.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.18")); //$NON-NLS-1$
		
		Label folderPathLabel = new Label(container, SWT.NONE);
		folderPathLabel.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.7")); //$NON-NLS-1$
		fd_folderPathText.left = new FormAttachment(folderPathLabel, 8, SWT.RIGHT);
		FormData fd_folderPathLabel = new FormData();
		fd_folderPathLabel.top = new FormAttachment(folderPathText, 3, SWT.TOP);
		fd_folderPathLabel.left = new FormAttachment(csvLabel, 0, SWT.LEFT);
		folderPathLabel.setLayoutData(fd_folderPathLabel);
		
		// Holds the all-or-selected contacts radio pair on the left half of the page. Its top is
		// attached later, below the header checkbox.
		contactsToExportGroup = new Group(container, SWT.NONE);
		contactsToExportGroup.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.19")); //$NON-NLS-1$
		FormData fd_contactsToExportGroup = new FormData();
		fd_contactsToExportGroup.right = new FormAttachment(50, -10);
		fd_contactsToExportGroup.left = new FormAttachment(folderPathLabel, 0, SWT.LEFT);
		contactsToExportGroup.setLayoutData(fd_contactsToExportGroup);
		contactsToExportGroup.setLayout(new FormLayout());
		
		exportAllContactsButton = new Button(contactsToExportGroup, SWT.RADIO);
		exportAllContactsButton.setSelection(true);
		FormData fd_exportAllContactsButton = new FormData();
		fd_exportAllContactsButton.top = new FormAttachment(0, 5);
		fd_exportAllContactsButton.left = new FormAttachment(0, 5);
		exportAllContactsButton.setLayoutData(fd_exportAllContactsButton);
		exportAllContactsButton.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.20")); //$NON-NLS-1$
		
		exportSelectedContactsButton = new Button(contactsToExportGroup, SWT.RADIO);
		FormData fd_exportSelectedContactsButton = new FormData();
		fd_exportSelectedContactsButton.top = new FormAttachment(exportAllContactsButton, 5, SWT.BOTTOM);
		fd_exportSelectedContactsButton.left = new FormAttachment(exportAllContactsButton, 0, SWT.LEFT);
		exportSelectedContactsButton.setLayoutData(fd_exportSelectedContactsButton);
		exportSelectedContactsButton.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.23")); //$NON-NLS-1$
		
		includeHeaderButton = new Button(container, SWT.CHECK);
		// Attached now that the checkbox exists. Top to bottom the order is: CSV label, folder
		// row, file-name row, header checkbox, then the two groups side by side.
		fd_contactsToExportGroup.top = new FormAttachment(includeHeaderButton, 10, SWT.BOTTOM);
		includeHeaderButton.setSelection(true);
		FormData fd_includeHeaderButton = new FormData();
		fd_includeHeaderButton.left = new FormAttachment(folderPathText, 0, SWT.LEFT);
		includeHeaderButton.setLayoutData(fd_includeHeaderButton);
		includeHeaderButton.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.24")); //$NON-NLS-1$
		
		Label fileNameLabel = new Label(container, SWT.NONE);
		FormData fd_fileNameLabel = new FormData();
		fd_fileNameLabel.top = new FormAttachment(folderPathText, 8, SWT.BOTTOM);
		fd_fileNameLabel.left = new FormAttachment(folderPathLabel, 0, SWT.LEFT);
		fileNameLabel.setLayoutData(fd_fileNameLabel);
		fileNameLabel.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.8")); //$NON-NLS-1$
		
		fileNameText = new Text(container, SWT.BORDER);
		fileNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				
				// An empty name always blocks completion. Otherwise the folder field decides.
				if (fileNameText.getText().equals("")) //$NON-NLS-1$
				{
					setErrorMessage(Messages.getString("WP_ExportContactsCsv_FirstPage.10")); //$NON-NLS-1$
					setPageComplete(false);
				}
				else
				{
					if (folderPathText.getText().equals("")) //$NON-NLS-1$
					{
						setPageComplete(false);
						setErrorMessage(Messages.getString("WP_ExportContactsCsv_FirstPage.12")); //$NON-NLS-1$
					}
					else
					{
						setPageComplete(true);
						setErrorMessage(null);
					}
				}
			}
		});
		// Setting the text fires the modify listener above. With the home folder already filled
		// in, a non-empty default name leaves the page complete.
		fileNameText.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.13")); //$NON-NLS-1$
		
		// Set only after fileNameText exists, because the checkbox is positioned below it.
		fd_includeHeaderButton.top = new FormAttachment(fileNameText, 10, SWT.BOTTOM);
		
		FormData fd_fileNameText = new FormData();
		fd_fileNameText.left = new FormAttachment(folderPathText, 0, SWT.LEFT);
		// A fixed right edge at 295 pixels leaves space for the ".csv" label placed just after the
		// field.
		fd_fileNameText.right = new FormAttachment(0, 295);
		fd_fileNameText.top = new FormAttachment(fileNameLabel, -3, SWT.TOP);
		fileNameText.setLayoutData(fd_fileNameText);
		
		Label csvExtensionLabel = new Label(container, SWT.NONE);
		FormData fd_csvExtensionLabel = new FormData();
		fd_csvExtensionLabel.bottom = new FormAttachment(fileNameText, 0, SWT.BOTTOM);
		fd_csvExtensionLabel.left = new FormAttachment(fileNameText, 0, SWT.RIGHT);
		csvExtensionLabel.setLayoutData(fd_csvExtensionLabel);
		csvExtensionLabel.setText(".csv"); //$NON-NLS-1$
		
		Group columnsToExportGroup = new Group(container, SWT.NONE);
		columnsToExportGroup.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.15")); //$NON-NLS-1$
		FormData fd_columnsToExportGroup = new FormData();
		fd_columnsToExportGroup.left = new FormAttachment(50, 10);
		// Aligned with the contacts group's top so the two groups sit side by side, split at the
		// page's midpoint.
		fd_columnsToExportGroup.top = new FormAttachment(contactsToExportGroup, 0, SWT.TOP);
		fd_columnsToExportGroup.right = new FormAttachment(100, -5);
		columnsToExportGroup.setLayoutData(fd_columnsToExportGroup);
		columnsToExportGroup.setLayout(new FormLayout());
		
		exportAllColumnsButton = new Button(columnsToExportGroup, SWT.RADIO);
		exportAllColumnsButton.setSelection(true);
		FormData fd_exportAllColumnsButton = new FormData();
		fd_exportAllColumnsButton.top = new FormAttachment(0, 5);
		fd_exportAllColumnsButton.left = new FormAttachment(0, 5);
		exportAllColumnsButton.setLayoutData(fd_exportAllColumnsButton);
		exportAllColumnsButton.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.16")); //$NON-NLS-1$
		
		exportSelectedColumnsButton = new Button(columnsToExportGroup, SWT.RADIO);
		FormData fd_exportSelectedColumnsButton = new FormData();
		fd_exportSelectedColumnsButton.top = new FormAttachment(exportAllColumnsButton, 5, SWT.BOTTOM);
		fd_exportSelectedColumnsButton.left = new FormAttachment(exportAllColumnsButton, 0, SWT.LEFT);
		exportSelectedColumnsButton.setLayoutData(fd_exportSelectedColumnsButton);
		exportSelectedColumnsButton.setText(Messages.getString("WP_ExportContactsCsv_FirstPage.17")); //$NON-NLS-1$
		
		// Clears any message that the listener showed while the page was being built.
		setErrorMessage(null);
		
		parent.layout(true);
	}

	/**
	 * Performs when pressing "next" button
	 * @return true if we can change the page or false if not  
	 */
	public boolean nextPressed()
	{
		// Assumes the page belongs to W_Contacts_Export_Csv, which receives every choice made
		// here.
		W_Contacts_Export_Csv parentWizard = (W_Contacts_Export_Csv) getWizard();
		
		// The platform separator is appended; a folder that already ends with one gets it doubled,
		// which the file system ignores.
		String filePath = folderPathText.getText()+File.separator; //$NON-NLS-1$
		String fileName = fileNameText.getText(); 
		
		// The check ignores case. "Contacts.CSV" is used as typed, while "contacts" becomes
		// "contacts.csv".
		if (fileName.toLowerCase().endsWith(".csv")) //$NON-NLS-1$
		{
			filePath += fileName;
		}
		else
		{
			filePath += fileName + ".csv"; //$NON-NLS-1$
		}
		
		// These values must be stored before getNextPage is called below, because it reads the two
		// flags back from the wizard.
		parentWizard.setFilePath(filePath);
		parentWizard.setExportAllContacts(exportAllContactsButton.getSelection());
		parentWizard.setExportAllColumns(exportAllColumnsButton.getSelection());
		parentWizard.setIncludeHeaderRow(includeHeaderButton.getSelection());
		
		boolean cont = true;
		
		file = new File(filePath);
		if (file.exists())
		{
			// Declining the overwrite question makes cont false, so the method returns false and
			// nothing is exported.
			cont = MessageDialog.openQuestion(parent.getShell(), Messages.getString("WP_ExportContactsCsv_FirstPage.21"), Messages.getString("WP_ExportContactsCsv_FirstPage.22")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// skip the write check when overwriting was declined
		if (cont && !canWrite(file))
		{
			return false;
		}
		
		if (cont)
		{
			// The thread starts here only when all contacts and all columns were chosen, because
			// only then is the exporting page next.
			if (getNextPage().getName().equals(E_WizardPageNames.CONTACTS_CSV_EXPORT_EXPORTING.getString()))
			{
				// The thread receives the exporting page itself, together with the path,
				// selections and format settings held by the wizard.
				Thread_ExportContactsCvsStoring exportThread = new Thread_ExportContactsCvsStoring(parentWizard.getFilePath(), parentWizard.getSelectedContacts(), parentWizard.getSelectedColumns(), (WP_ExportContactsCsv_Exporting)(getNextPage()), parentWizard.getSettings());
				exportThread.start();
			}
		}
		
		return cont;
	}
	
	@Override
	public IWizardPage getNextPage() {
		// Until nextPressed stores the radio choices, both flags keep their default of false, so
		// the choose-contacts page is returned.
		if (((W_Contacts_Export_Csv) getWizard()).isExportAllContacts())
		{
			if (((W_Contacts_Export_Csv) getWizard()).isExportAllColumns())
			{
				return ((W_Contacts_Export_Csv) getWizard()).getPage(E_WizardPageNames.CONTACTS_CSV_EXPORT_EXPORTING.getString());
			}
			else
			{
				return ((W_Contacts_Export_Csv) getWizard()).getPage(E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECOLUMNS.getString());
			}
		}
		else
		{
			// Choosing selected contacts always leads to the contacts page first, whatever the
			// column choice.
			return ((W_Contacts_Export_Csv) getWizard()).getPage(E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECONTACTS.getString());
		}
	}
	
	/**
	 * Opening the file for appending creates it if missing but keeps existing contents, so a true
	 * result leaves a file at the path.
	 */
	private boolean canWrite(File file)
	{
		try {
			PrintWriter pWrite = new PrintWriter(new FileOutputStream(file, true));
			pWrite.close();
			
			return true;
		} catch (FileNotFoundException e) {
			String message = e.getMessage();
			
			// Picks a message from the exception text: "denied" or "process" gets a page-specific
			// message after the absolute path, and anything else shows the exception's own
			// localized text.
			if (message.contains("denied"))
			{
				message = file.getAbsolutePath() + Messages.getString("WP_ExportContactsCsv_FirstPage.29");
			}
			else if (message.contains("process"))
			{
				message = file.getAbsolutePath() + Messages.getString("WP_ExportContactsCsv_FirstPage.31");
			}
			else
			{
				message = e.getLocalizedMessage();
			}
			
			// The warning wraps the chosen message between two fixed texts. The method then
			// returns false, so nextPressed stops.
			MessageDialog.openWarning(parent.getShell(), Messages.getString("WP_ExportContactsCsv_FirstPage.25"), Messages.getString("WP_ExportContactsCsv_FirstPage.26") + message + Messages.getString("WP_ExportContactsCsv_FirstPage.27") );
		}
		return false;
	}
}
