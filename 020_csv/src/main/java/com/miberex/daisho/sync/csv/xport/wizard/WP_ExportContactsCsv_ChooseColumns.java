/*
 * Wizard page that lists the mapping columns in a checkable table and records which ones the user
 * ticks. createControl builds the table and the All, None and Invert buttons. Every button press
 * and every row selection change runs updatePageComplete, which allows progress only while at
 * least one row is checked. When Next is pressed the dialog calls nextPressed, which stores the
 * checked items on the W_Contacts_Export_Csv wizard and, if the following page is the exporting
 * page, starts the export thread with the wizard's file path, contacts, columns and settings.
 */
package com.miberex.daisho.sync.csv.xport.wizard;

import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;
import com.miberex.daisho.sync.csv.xport.logic.Thread_ExportContactsCvsStoring;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * WizardPage where user chooses the DAISHO fields he/she wants to export. The WizardPage behaves as follows:
 * <ul>
 * <li>The "All" button checks all columns of the viewer</li>
 * <li>The "None" button unchecks all columns of the viewer</li>
 * <li>The "Invert selection" button changes the checking status of all columns of the viewer</li>
 * <li>The page cannot be completed when there is no column checked</li>
 * </ul>
 */
public class WP_ExportContactsCsv_ChooseColumns extends WizardPage {
	private Composite container;
	private Table daishoTable;
	/**
	 * Null until createControl runs, which is why the button handlers, updatePageComplete and
	 * nextPressed all test it before reading rows.
	 */
	private TableViewer daishoColumnsViewer;
	private Button allButton;
	private Group daishoColumnsGroup;

	/**
	 * Create the wizard page
	 *  @param pageName
	 *
	 */
	public WP_ExportContactsCsv_ChooseColumns(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_ExportContactsCsv_ChooseColumns.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_ExportContactsCsv_ChooseColumns.1")); //$NON-NLS-1$
		// Starts incomplete, so Next stays disabled until updatePageComplete finds a checked row.
		setPageComplete(false);
	}

	/**
	 * Create contents of the wizard page
	 * @param parent
	 */
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		// Registers the container as this page's top-level control with the wizard.
		setControl(container);

		daishoColumnsGroup = new Group(container, SWT.NONE);
		daishoColumnsGroup.setText("DAISHO columns"); //$NON-NLS-1$
		final FormData fd_daishoColumnsGroup = new FormData();
		// The four attachments keep the group 5 pixels inside each edge of the container, so it
		// stretches with the page.
		fd_daishoColumnsGroup.right = new FormAttachment(100, -5);
		fd_daishoColumnsGroup.bottom = new FormAttachment(100, -5);
		fd_daishoColumnsGroup.top = new FormAttachment(0, 5);
		fd_daishoColumnsGroup.left = new FormAttachment(0, 5);
		daishoColumnsGroup.setLayoutData(fd_daishoColumnsGroup);
		daishoColumnsGroup.setLayout(new FormLayout());

		allButton = new Button(daishoColumnsGroup, SWT.NONE);
		// Checks every row and then recomputes completeness explicitly, because programmatic
		// setChecked calls fire no SWT event.
		allButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (daishoColumnsViewer != null) {
					TableItem[] items = daishoColumnsViewer.getTable().getItems();
					for (TableItem tItem : items) {
						tItem.setChecked(true);
					}
				}
				updatePageComplete();
			}
		});
		final FormData fd_allButton = new FormData();
		fd_allButton.width = 60;
		fd_allButton.left = new FormAttachment(0, 5);
		fd_allButton.bottom = new FormAttachment(100, -5);
		allButton.setLayoutData(fd_allButton);
		allButton.setText(Messages.getString("WP_ExportContactsCsv_ChooseColumns.2")); //$NON-NLS-1$

		// SWT.CHECK gives each row a checkbox; the checked state, not the row selection, decides
		// which columns are exported.
		daishoColumnsViewer = new TableViewer(daishoColumnsGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		daishoColumnsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updatePageComplete();
			}
		});
		// The ArrayContentProvider makes one row per element of the input given to setInput, and
		// the label provider shows each element's column name.
		daishoColumnsViewer.setLabelProvider(new DaishoColumnsLabelProvider());
		daishoColumnsViewer.setContentProvider(new ArrayContentProvider());

		daishoTable = daishoColumnsViewer.getTable();
		final FormData fd_table_2 = new FormData();
		// The table's bottom sits 5 pixels above the All button's top, so the table fills the
		// space the buttons leave.
		fd_table_2.bottom = new FormAttachment(allButton, -5, SWT.TOP);
		fd_table_2.right = new FormAttachment(100, -5);
		fd_table_2.top = new FormAttachment(0, 5);
		fd_table_2.left = new FormAttachment(0, 5);
		daishoTable.setLayoutData(fd_table_2);
		daishoTable.setLinesVisible(true);
		daishoTable.setHeaderVisible(true);

		TableColumn daishoTableColumn = new TableColumn(daishoTable, SWT.NONE);
		daishoTableColumn.setWidth(167);
		daishoTableColumn.setText(Messages.getString("WP_ExportContactsCsv_ChooseColumns.3")); //$NON-NLS-1$

		// Each row's data is its MappingColumnsItem from this mapping, and nextPressed reads that
		// data back.
		daishoColumnsViewer.setInput(MappingColumnsItem.getDaishoEmptyMapping());

		Button noneButton = new Button(daishoColumnsGroup, SWT.NONE);
		noneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (daishoColumnsViewer != null) {
					TableItem[] items = daishoColumnsViewer.getTable().getItems();
					for (TableItem tItem : items) {
						tItem.setChecked(false);
					}
				}				
				updatePageComplete();
			}
		});
		final FormData fd_noneButton = new FormData();
		fd_noneButton.width = 60;
		// Level with the All button and 5 pixels to its right; the Invert button chains off this
		// one in the same way.
		fd_noneButton.top = new FormAttachment(allButton, 0, SWT.TOP);
		fd_noneButton.left = new FormAttachment(allButton, 5, SWT.RIGHT);
		noneButton.setLayoutData(fd_noneButton);
		noneButton.setText(Messages.getString("WP_ExportContactsCsv_ChooseColumns.4")); //$NON-NLS-1$

		Button invertButton = new Button(daishoColumnsGroup, SWT.NONE);
		invertButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (daishoColumnsViewer != null) {
					TableItem[] items = daishoColumnsViewer.getTable().getItems();
					for (TableItem tItem : items) {
						// Flips each row on its own: with row A checked and row B unchecked, the
						// result is A unchecked and B checked.
						tItem.setChecked(!tItem.getChecked());
					}
				}					
				updatePageComplete();
			}
		});
		final FormData fd_invertButton = new FormData();
		fd_invertButton.width = 60;
		fd_invertButton.top = new FormAttachment(noneButton, 0, SWT.TOP);
		fd_invertButton.left = new FormAttachment(noneButton, 5, SWT.RIGHT);
		invertButton.setLayoutData(fd_invertButton);
		invertButton.setText(Messages.getString("WP_ExportContactsCsv_ChooseColumns.5")); //$NON-NLS-1$
		// Lays out the parent so the new controls get their sizes at once.
		parent.layout();
	}
	
	// Page is complete when there is at least one checked column in the table 
	private void updatePageComplete() {
		if (daishoColumnsViewer != null) {
			// Stops at the first checked row; an empty table, a table with nothing checked, or a
			// null viewer all fall through to the error branch.
			TableItem[] items = daishoColumnsViewer.getTable().getItems();
			for (TableItem tItem : items) {
				if (tItem.getChecked()) {
					// At least one checked column found - finish of the check 
					setPageComplete(true);
					// Clears the hint that was shown while no row was checked.
					setErrorMessage(null);
					return;
				} 
			}				
		}			
		// At this point we know there is no checked column so page cannot be completed 
		setPageComplete(false);
		setErrorMessage(Messages.getString("WP_ExportContactsCsv_ChooseColumns.6")); //$NON-NLS-1$
	}

	public void nextPressed() {
		// Stays null if the controls were never created, and in that case null is what the wizard
		// receives.
		ArrayList<MappingColumnsItem> selectedColumns = null;
		if (daishoColumnsViewer != null) {
			TableItem[] items = daishoColumnsViewer.getTable().getItems();
			// ArrayList with initial capacity set to number of all columns
			selectedColumns = new ArrayList<MappingColumnsItem>(items.length);
			for (TableItem tableItem : items) {
				// Only checked rows whose data is a MappingColumnsItem are kept, in table order;
				// for example, rows A, B and C with A and C checked give [A, C].
				if (tableItem.getChecked()) {
					Object data = tableItem.getData(); 
					if (data instanceof MappingColumnsItem) {
						selectedColumns.add((MappingColumnsItem)data);
					}
				}
			}
		}
		W_Contacts_Export_Csv exportWizard = (W_Contacts_Export_Csv)getWizard(); 
		// Must be stored before the thread is built, because the thread's column list is read back
		// through getSelectedColumns.
		exportWizard.setSelectedColumns(selectedColumns);

		IWizardPage nextPage = getNextPage();
		// The export is started only when the following page is the exporting page, and that page
		// is passed to the thread together with the data.
		if (nextPage.getName().equals(E_WizardPageNames.CONTACTS_CSV_EXPORT_EXPORTING.getString())) {
			Thread_ExportContactsCvsStoring exportThread = new Thread_ExportContactsCvsStoring(exportWizard.getFilePath(), exportWizard.getSelectedContacts(), exportWizard.getSelectedColumns(), (WP_ExportContactsCsv_Exporting)nextPage, exportWizard.getSettings());
			// start runs the export on a separate thread, so this method returns and the dialog
			// moves to the next page while the export runs.
			exportThread.start();
		}			
	}	
}
