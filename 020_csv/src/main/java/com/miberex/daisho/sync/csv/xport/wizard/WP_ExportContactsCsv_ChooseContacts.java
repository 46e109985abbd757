/*
 * Shows the contacts in a checkbox table so the user can pick which ones to export, and keeps the
 * page complete only while at least one row is checked. createControl builds the group, the three
 * bulk-check buttons and the viewer's layout data; populateTableViewer must run after it, because
 * it creates the viewer inside that group and applies that layout data. Until the viewer exists,
 * the buttons and the completeness check treat the table as empty. On next, the checked contacts
 * go to the wizard, and the export thread starts here when the wizard goes straight to the
 * exporting page.
 */
package com.miberex.daisho.sync.csv.xport.wizard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.InconsistentTypeException;
import com.miberex.daisho.gui.tables.UnsupportedTypeException;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.impl.contact.E_ContactColumn;
import com.miberex.daisho.gui.tables.impl.contact.E_ContactColumnList;
import com.miberex.daisho.sync.csv.xport.logic.Thread_ExportContactsCvsStoring;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.TableItem;

public class WP_ExportContactsCsv_ChooseContacts extends WizardPage {
	
	/**
	 * Stays null until populateTableViewer succeeds, so every reader checks for null first.
	 */
	private DaishoVirtualTableViewer<E_ContactColumn, E_ContactColumnList> viewer;

	private Group daishoContactsGroup;
	private Button selectAllButton;
	private Button selectNoneButton;
	private Button invertSelectionButton;
	/**
	 * Built in createControl but only applied in populateTableViewer, which links the two calls.
	 */
	private FormData fd_viewer;

	public WP_ExportContactsCsv_ChooseContacts(String pageName) {
		super(pageName);

		setTitle(Messages.getString("WP_ExportContactsCsv_ChooseContacts.5")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_ExportContactsCsv_ChooseContacts.6")); //$NON-NLS-1$
		
		// The page starts incomplete and only updatePageComplete can enable it, once a checked row
		// is found.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		FormLayout fl_container = new FormLayout();
		container.setLayout(fl_container);

		setControl(container);
		
		daishoContactsGroup = new Group(container, SWT.NONE);
		daishoContactsGroup.setText(Messages.getString("WP_ExportContactsCsv_ChooseContacts.0")); //$NON-NLS-1$
		FormData fd_daishoContactsGroup = new FormData();
		fd_daishoContactsGroup.right = new FormAttachment(100, -5);
		fd_daishoContactsGroup.bottom = new FormAttachment(100, -5);
		fd_daishoContactsGroup.top = new FormAttachment(0, 5);
		fd_daishoContactsGroup.left = new FormAttachment(0, 5);
		daishoContactsGroup.setLayoutData(fd_daishoContactsGroup);
		FormLayout fl_daishoContactsGroup = new FormLayout();
		daishoContactsGroup.setLayout(fl_daishoContactsGroup);

		selectAllButton = new Button(daishoContactsGroup, SWT.NONE);
		selectAllButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewer != null){
					// Checks every row the table currently holds; with no viewer the loop is
					// skipped and the page ends up incomplete.
					for(TableItem tItem : viewer.getTableViewer().getTable().getItems()){
						tItem.setChecked(true);
					}
				}
				// Checking rows from code does not fire the viewer's listener, so completeness is
				// recomputed here by hand.
				updatePageComplete();
			}
		});
		FormData fd_selectAllButton = new FormData();
		fd_selectAllButton.width = 60;
		fd_selectAllButton.bottom = new FormAttachment(100, -5);
		fd_selectAllButton.left = new FormAttachment(0, 1);
		selectAllButton.setLayoutData(fd_selectAllButton);
		selectAllButton.setText(Messages.getString("WP_ExportContactsCsv_ChooseContacts.1")); //$NON-NLS-1$

		selectNoneButton = new Button(daishoContactsGroup, SWT.NONE);
		selectNoneButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewer != null){
					for(TableItem tItem : viewer.getTableViewer().getTable().getItems()){
						tItem.setChecked(false);
					}
				}
				updatePageComplete();
			}
		});
		FormData fd_selectNoneButton = new FormData();
		fd_selectNoneButton.width = 60;
		// The buttons form a row: each is 60 px wide, aligned to the top of the one before it and
		// placed 5 px to its right.
		fd_selectNoneButton.top = new FormAttachment(selectAllButton, 0, SWT.TOP);
		fd_selectNoneButton.left = new FormAttachment(selectAllButton, 5, SWT.RIGHT);
		selectNoneButton.setLayoutData(fd_selectNoneButton);
		selectNoneButton.setText(Messages.getString("WP_ExportContactsCsv_ChooseContacts.2")); //$NON-NLS-1$

		invertSelectionButton = new Button(daishoContactsGroup, SWT.NONE);
		invertSelectionButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewer != null){
					for(TableItem tItem : viewer.getTableViewer().getTable().getItems()){
						// Flips each row, so with three of five rows checked, two end up checked.
						tItem.setChecked(!tItem.getChecked());
					}
				}
				updatePageComplete();
			}
		});
		FormData fd_invertSelectionButton = new FormData();
		fd_invertSelectionButton.width = 60;
		fd_invertSelectionButton.top = new FormAttachment(selectNoneButton, 0, SWT.TOP);
		fd_invertSelectionButton.left = new FormAttachment(selectNoneButton, 5, SWT.RIGHT);
		invertSelectionButton.setLayoutData(fd_invertSelectionButton);
		invertSelectionButton.setText(Messages.getString("WP_ExportContactsCsv_ChooseContacts.3")); //$NON-NLS-1$

		fd_viewer = new FormData();
		fd_viewer.right = new FormAttachment(100, -5);
		fd_viewer.top = new FormAttachment(0, 5);
		fd_viewer.left = new FormAttachment(0, 5);
		// The table fills the group down to 5 px above the button row.
		fd_viewer.bottom = new FormAttachment(invertSelectionButton, -5, SWT.TOP);
		
		parent.layout();
	}
	
	/**
	 * Stops at the first checked row. For example, with rows unchecked, checked, unchecked it
	 * returns at the second, marks the page complete and clears the error; with no checked rows,
	 * or no viewer, the page becomes incomplete and the error message is shown.
	 */
	private void updatePageComplete(){
		if(viewer != null){
			for(TableItem tItem : viewer.getTableViewer().getTable().getItems()){
				if(tItem.getChecked()){
					this.setPageComplete(true);
					this.setErrorMessage(null);
					return;
				}
			}
		}

		this.setPageComplete(false);
		this.setErrorMessage(Messages.getString("WP_ExportContactsCsv_ChooseContacts.4")); //$NON-NLS-1$
	}

	/**
	 * Each call builds a new viewer in the group with the five name and company columns; it needs
	 * createControl to have run.
	 */
	public void populateTableViewer() {
		List<E_ContactColumnList> list = new ArrayList<E_ContactColumnList>();
		list.add(E_ContactColumnList.FULL_NAME);
		list.add(E_ContactColumnList.FIRST_NAME);
		list.add(E_ContactColumnList.MIDDLE_NAME);
		list.add(E_ContactColumnList.LAST_NAME);
		list.add(E_ContactColumnList.COMPANY);
		ColumnProvider<E_ContactColumn, E_ContactColumnList> columnProvider =
			    new ColumnProvider<E_ContactColumn, E_ContactColumnList>(list);

		DO_Contact_Type objectType = DO_Contact_Type.getInstance();
		
		E_ContactColumnList columnType = E_ContactColumnList.FULL_NAME;
		
	    try {
	    	viewer = new DaishoVirtualTableViewer<E_ContactColumn, E_ContactColumnList>(daishoContactsGroup,
	    			SWT.BORDER | SWT.CHECK | SWT.MULTI, objectType, columnType, columnProvider);
			// Lets a change made by the user in the table update the page state.
			viewer.addSelectionChangedListener(new ISelectionChangedListener(){
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					updatePageComplete();
				}
			});
		} catch (DaishoDB_Exception e) {
			// Failures are only printed, so the page can stay without a viewer and therefore
			// incomplete.
			e.printStackTrace();
		} catch (InconsistentTypeException e) {
			e.printStackTrace();
		} catch (UnsupportedTypeException e) {
			e.printStackTrace();
		}
		// If the constructor threw, viewer is still null here (or the instance from an earlier
		// call), and the rest is skipped when it is null.
		if(viewer == null){
			return;
		}
		viewer.setLayoutData(fd_viewer);
		
	    viewer.setHeaderVisible(true);
	    viewer.setLinesVisible(true);

		// The group is laid out again so the viewer added after createControl gets its place.
		daishoContactsGroup.layout();
	}
	
	/**
	 * Gathers the checked rows whose data is a DO_Contact and stores them in the wizard, or stores
	 * null when there is no viewer. The cast assumes the wizard is a W_Contacts_Export_Csv.
	 */
	public void nextPressed(){
		ArrayList<DO_Contact> selectedContacts = null;
		if(viewer != null){
			TableItem[] tableItems = viewer.getTableViewer().getTable().getItems();
			// The item count is the most rows that can be checked, so the list never needs to
			// grow.
			selectedContacts = new ArrayList<DO_Contact>(tableItems.length);
			for(TableItem tableItem : tableItems){
				if(tableItem.getChecked()){
					Object data = tableItem.getData();
					if(data instanceof DO_Contact){
						selectedContacts.add((DO_Contact) data);
					}
				}
			}
		}

		W_Contacts_Export_Csv exportWizard = (W_Contacts_Export_Csv) this.getWizard();
		exportWizard.setSelectedContacts(selectedContacts);
		
		W_Contacts_Export_Csv parentWizard = (W_Contacts_Export_Csv) this.getWizard();
		
		IWizardPage nextPage = this.getNextPage();
		// The export only starts here when column choice is skipped; the thread reads the contacts
		// from the wizard, so setSelectedContacts must come first.
		if(nextPage.getName().equals(E_WizardPageNames.CONTACTS_CSV_EXPORT_EXPORTING.getString())){
			Thread_ExportContactsCvsStoring exportThread = new Thread_ExportContactsCvsStoring(parentWizard.getFilePath(),
					parentWizard.getSelectedContacts(), parentWizard.getSelectedColumns(),
					(WP_ExportContactsCsv_Exporting) nextPage, exportWizard.getSettings());
			exportThread.start();
		}
	}
	
	/**
	 * Skips the column-choice page when the wizard is set to export all columns.
	 */
	public IWizardPage getNextPage(){
		if(((W_Contacts_Export_Csv) this.getWizard()).isExportAllColumns()){
			return ((W_Contacts_Export_Csv) this.getWizard()).getPage(
					E_WizardPageNames.CONTACTS_CSV_EXPORT_EXPORTING.getString());
		}
		return ((W_Contacts_Export_Csv) this.getWizard()).getPage(
				E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECOLUMNS.getString());
	}
	
}
