/*
 * Builds the calendar export page that lists the wizard's Outlook folders in a one-column table
 * and lets the user pick one. The input is loaded by setTableViewerInput, which the first page
 * calls before showing this one. Selecting a row marks the page complete, which enables Next.
 * getNextPage then stores the selected folder in the wizard and has the display-list page load its
 * values.
 */
package com.miberex.daisho.mail.calendar.data_export.wizard;

import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.utils.Outlook_Profiles;
import com.miberex.daisho.mail.viewer.Profile_LabelProvider_EmailMessages;
import com.miberex.daisho.mail.viewer.ViewerContentProvider_EmailMessages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class WP_Calendar_Export_ProfileSelection extends WizardPage {
	private Table table;
	private TableViewer tableViewer;

	public WP_Calendar_Export_ProfileSelection(String pageName) {
		super(pageName);
		setTitle(Messages.getString("W_Calendar_Export_ProfileSelection.0")); //$NON-NLS-1$
		setDescription(Messages.getString("W_Calendar_Export_ProfileSelection.1") + //$NON-NLS-1$
				Messages.getString("W_Calendar_Export_ProfileSelection.2") + //$NON-NLS-1$
				Messages.getString("W_Calendar_Export_ProfileSelection.3") //$NON-NLS-1$
				); 
	}

	/**
	 * Create contents of the wizard
	 * 
	 */
	public void createControl(final Composite parent) {

		final Composite container = new Composite(parent, SWT.NULL);
		
		container.setLayout(new GridLayout());
		setControl(container);
		
		final Label pleaseChooseFromLabel = new Label(container, SWT.NONE);
		pleaseChooseFromLabel.setText(Messages.getString("W_Calendar_Export_ProfileSelection.4")); //$NON-NLS-1$
		
		tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		
		final TableColumn profileNameColumn = new TableColumn(table, SWT.LEFT);
		profileNameColumn.setWidth(464);
		profileNameColumn.setText(Messages.getString("W_Calendar_Export_ProfileSelection.5")); //$NON-NLS-1$

		tableViewer.setLabelProvider(new Profile_LabelProvider_EmailMessages());
		tableViewer.setContentProvider(new ViewerContentProvider_EmailMessages());
		table.setHeaderVisible(true);
		// Every row selection re-evaluates completeness, while a default selection such as a
		// double-click or Enter does nothing extra.
		table.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				updatePageCompleted();
			}
		});
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		parent.layout();
		
		// No input is set yet, so the selection index is -1 and the page starts incomplete.
		updatePageCompleted();
	}

	public void setCheckedForAllElements(boolean checked){
		for ( TableItem item : tableViewer.getTable().getItems() ) {
			item.setChecked(checked);
		}
	}
	
	public IWizardPage getNextPage(){
		
		// getSelectionIndex returns -1 when nothing is selected, but Next is only enabled when a
		// row is selected.
		final Object selectedItem = tableViewer.getElementAt(table.getSelectionIndex());
		// A null or non-folder element leaves the wizard's previously stored folder unchanged.
		if(selectedItem instanceof Daisho_OutlookFolder){
			((W_Calendar_Export)getWizard()).setSelectedFolder((Daisho_OutlookFolder)selectedItem);
		}
		
		final WP_Calendar_Export_DisplayList nextPage = (WP_Calendar_Export_DisplayList)getWizard().getPage(E_WizardPageNames.CALENDAR_EXPORT_DISPLAYLIST.getString());
		// Values are loaded on every forward move, so the next page reflects the folder stored
		// just above.
		nextPage.populateValues();
		return nextPage;
	}

	private void updatePageCompleted(){
		// -1 is SWT's value for no selected row.
		if( table.getSelectionIndex()==-1 ){
			setPageComplete(false);
		}else{
			setPageComplete(true);
		}
	}

	public boolean canFlipToNextPage(){
		return isPageComplete();
	}
	
	@SuppressWarnings("unchecked")
	public void setTableViewerInput(){
		final Outlook_Profiles outlookProfiles = ((W_Calendar_Export)getWizard()).getProfiles();
		final ArrayList<Daisho_OutlookFolder> allOutlookFolders = outlookProfiles.getAllOutlookFolders();
		// Replacing the input rebuilds the rows through the content and label providers set in
		// createControl, so this must run after createControl.
		tableViewer.setInput(allOutlookFolders);
	}
}
