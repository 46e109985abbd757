/*
 * Shows the appointments of the Outlook folder chosen earlier in the wizard that were not imported
 * before, as a checkbox table, and hands the checked ones to background import threads when the
 * user moves on. createControl must run before updateOutlookAppointmentsToView, because it sets
 * outlookObj, which the load reads. Each load records the Outlook version, builds
 * hmAlreadyImported from stored external mapping records, then reads the folder and skips entries
 * whose entry ID is a key there. The check state of the rows decides page completeness, and
 * getNextPage starts a mapping thread and a storing thread that share an Exchanger and both get
 * the Importing page.
 */
package com.miberex.daisho.mail.calendar.data_import.wizard;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ObjMappingExternal_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.mail.calendar.data_import.logic.Thread_CalendarImportStoring;
import com.miberex.daisho.mail.calendar.data_import.logic.Thread_CalendarMapping_Import;
import com.miberex.daisho.mail.obj.Daisho_OutlookAppointment;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.miberex.daisho.mail.utils.ExternalSystem;
import com.miberex.daisho.mail.utils.OutlookSecurityUtil;
import com.miberex.daisho.mail.viewer.Calendar_LabelProvider;
import com.miberex.daisho.mail.viewer.ViewerContentProvider;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolderID;
import com.moyosoft.connector.ms.outlook.item.ItemsCollection;
import com.moyosoft.connector.ms.outlook.item.ItemsIterator;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Exchanger;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The calendar import wizard page DisplayList
 */
public class WP_Calendar_Import_DisplayList extends WizardPage {
	private Table table;
	private CheckboxTableViewer tableViewer;
	/**
	 * Rows of the table; a new list on each load, and still null if createControl runs before any
	 * load.
	 */
	private List<Daisho_OutlookAppointment> outlookAppoitments;
	/**
	 * Copied from the wizard in createControl; each load opens Outlook through it.
	 */
	public OutlookObj outlookObj = null;
	private Button allButton;
	private Button noneButton;
	private Button invertButton;
	/**
	 * Set from the running Outlook at each load; it picks the external system for the duplicate
	 * query and is passed to the mapping thread.
	 */
	private String outlookVersion; 
	/**
	 * Remote entry ID of each stored mapping record to that record; it must be filled by
	 * getAlreadyExistingItems before any folder read, which looks keys up in it.
	 */
	HashMap<String, DO_DaishoObject> hmAlreadyImported;
	Logger log = Logger.getLogger(WP_Calendar_Import_DisplayList.class);
	
	public WP_Calendar_Import_DisplayList(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Calendar_Import_DisplayList.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Calendar_Import_DisplayList.1")); //$NON-NLS-1$
	}
	
	@Override
	public void createControl(Composite parent)
	{		
		/*  Preparing Composite */
		Composite container = new Composite (parent, SWT.NONE);		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);		
		setControl(container);
		// updateOutlookAppointmentsToView dereferences this field, so it must not be called before
		// this page's controls exist.
		outlookObj = ((W_Calendar_Import)getWizard()).getOutlookObj(); 
		
		/* Table */
		tableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,3,1));
		
		TableColumn subjectColumn = new TableColumn(table, SWT.LEFT);
		subjectColumn.setWidth(200);
		subjectColumn.setText(Messages.getString("WP_Calendar_Import_DisplayList.2")); //$NON-NLS-1$
		
		TableColumn locationColumn = new TableColumn(table, SWT.LEFT);
		locationColumn.setWidth(150);
		locationColumn.setText(Messages.getString("WP_Calendar_Import_DisplayList.3")); //$NON-NLS-1$
		
		TableColumn startColumn = new TableColumn(table, SWT.LEFT);
		startColumn.setWidth(200);
		startColumn.setText(Messages.getString("WP_Calendar_Import_DisplayList.4")); //$NON-NLS-1$
		
		TableColumn endColumn = new TableColumn(table, SWT.LEFT);
		endColumn.setWidth(200);
		endColumn.setText(Messages.getString("WP_Calendar_Import_DisplayList.5")); //$NON-NLS-1$
		
		tableViewer.setLabelProvider (new Calendar_LabelProvider());
		tableViewer.setContentProvider(new ViewerContentProvider());
		// The input may still be null here; updateOutlookAppointmentsToView replaces it with the
		// loaded list.
		tableViewer.setInput(outlookAppoitments);
		
		table.setHeaderVisible(true); // This makes the column headers visible
		
		/* Table Listeners */
		table.addSelectionListener(new SelectionListener() {
			// In a check-list table, toggling a row's box also arrives as a selection event, so
			// completeness is recomputed after every click on a row or its box.
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(getShouldPageComplete());
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		/* Select All Button */
		allButton = new Button(container, SWT.NONE);
		allButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				setCheckedForAllElements(true);
				setPageComplete(getShouldPageComplete());
			}
		});
		allButton.setText(Messages.getString("WP_Calendar_Import_DisplayList.6")); //$NON-NLS-1$
		
		/* Deselect All Button */
		noneButton = new Button(container, SWT.NONE);
		noneButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				setCheckedForAllElements(false);
				// Every row was just unchecked, so the page is set incomplete directly without
				// scanning the rows.
				setPageComplete(false);
			}
		});
		noneButton.setText(Messages.getString("WP_Calendar_Import_DisplayList.7")); //$NON-NLS-1$
		
		/* Invert Selection Button */
		invertButton = new Button(container, SWT.NONE);
		invertButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				invertSelection();
				setPageComplete(getShouldPageComplete());
			}
		});
		invertButton.setText(Messages.getString("WP_Calendar_Import_DisplayList.8")); //$NON-NLS-1$
		
		parent.layout();
	}

	
	/**
	 * Get all Appointments from the Folder
	 * @param outlookApplication
	 * @param byPassOutlookSecurity
	 */
	private void getAllAppoitments(Outlook outlookApplication, boolean byPassOutlookSecurity){
		// Null dates send the other overload to its unrestricted branch, which walks every item in
		// the folder.
		getAllAppointments(null, null, outlookApplication, byPassOutlookSecurity);
	}
	
	/**
	 * Get the not yet imported Appointments from the Folder,
	 * restricted to the given dates when both are set
	 * @param startDate
	 * @param endDate
	 * @param outlookApplication
	 * @param byPassOutlookSecurity
	 */
	private void getAllAppointments(GregorianCalendar startDate, GregorianCalendar endDate, Outlook outlookApplication, boolean byPassOutlookSecurity){		
		Daisho_OutlookAppointment daishoOutlookAppointment;
		// A new empty list on each call, so rows from an earlier load never remain; it stays empty
		// when no folder is selected.
		outlookAppoitments = new ArrayList<Daisho_OutlookAppointment>(0);
		// check security settings
		OutlookSecurityUtil securityUtil = null;
		if (byPassOutlookSecurity) 
		{
			// Outlook's security warning is switched off only while the folder is read and
			// switched back on at the end of this method.
			securityUtil = OutlookSecurityUtil.getInstance(outlookApplication);
			securityUtil.disableSecurityWarning();
		}
		
		Daisho_OutlookFolder selectedOutlookFolder = ((W_Calendar_Import)getWizard()).getSelectedFolder();			
		
		if (selectedOutlookFolder != null) {
			//Get the Folder with the given entry ID and the given store ID
			OutlookFolder folder=outlookApplication.getFolder(new OutlookFolderID(selectedOutlookFolder.getFolderEntryId(),selectedOutlookFolder.getFolderStoreId()));
			ItemsIterator iterator = null;
			// The folder is filtered only when both dates are set; if either is null, every item
			// is read.
			if ((startDate != null) && (endDate != null)) {
				// start date						
				startDate = DT_Utils.floorToWholeDay(startDate);
				// move 1 day from the start					
				startDate.add(GregorianCalendar.DAY_OF_YEAR, -1);
			
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
				String start = df.format(startDate.getTime());
				
				// end date
				endDate = DT_Utils.ceilToWholeDay(endDate);
				String end = df.format(endDate.getTime());
				
				// create restriction criteria
				String filter = "[Start] > '" + start + "' AND [Start] <= '" + end + "'";
				// The restriction compares [Start] against date-only strings in the default
				// locale's short format. Example: a start of 5 March 14:00 is floored to a whole
				// day, moved back to 4 March, and with an end of 31 March the filter reads [Start]
				// > '<4 March>' AND [Start] <= '<31 March>'.
				iterator = folder.getItems().findItems(filter, false);
			} else {
				ItemsCollection items = folder.getItems();
				iterator = items.iterator();
			}
			
			while (iterator.hasNext()) {
				OutlookItem item = iterator.nextItem();
				// Null entries and items that are not appointments are skipped.
				if ((item != null) && (item.getType().isAppointment())) {
						OutlookAppointment appointment = (OutlookAppointment) item;
						// get only not already imported
						if (!hmAlreadyImported.containsKey(appointment.getEntryId())) {
							// Appointments whose entry ID is already a key in hmAlreadyImported
							// were imported before and are left out; the rest are copied by
							// mapOutlookDaishoAppointment.
							daishoOutlookAppointment = mapOutlookDaishoAppointment(appointment);
							outlookAppoitments.add(daishoOutlookAppointment);
						}
				}
			}						
		}
		if (byPassOutlookSecurity) 
		{
			// securityUtil is non-null here because it was created under the same flag above.
			securityUtil.enableSecurityWarning();
		}
		
	}
		
	/**
	 * Copies the time, text, importance, reminder and recurrence fields one by one into a new
	 * object; the entry ID is copied so each row keeps the key the duplicate check relies on.
	 */
	private Daisho_OutlookAppointment mapOutlookDaishoAppointment(OutlookAppointment outlookAppointment)
	{
		Daisho_OutlookAppointment ret = new Daisho_OutlookAppointment();

		ret.setAllDayEvent(outlookAppointment.isAllDayEvent());
		ret.setBody(outlookAppointment.getBody());
		ret.setEnd(outlookAppointment.getEnd());
		ret.setEntryID(outlookAppointment.getEntryId());
		ret.setImportanceType(outlookAppointment.getImportance());
		ret.setLastModificationDate(outlookAppointment.getLastModificationTime());
		ret.setLocation(outlookAppointment.getLocation());
		
		ret.setRecurrencePattern(outlookAppointment.getRecurrencePattern());
		ret.setRecurrenceState(outlookAppointment.getRecurrenceState());
		ret.setRecurring(outlookAppointment.isRecurring());
		ret.setReminderMinutesBeforeStart(outlookAppointment.getReminderMinutesBeforeStart());
		ret.setReminderSet(outlookAppointment.isReminderSet());
		ret.setStart(outlookAppointment.getStart());
		ret.setSubject(outlookAppointment.getSubject());
				
		return ret;

	}
	
	/**
	 * updateOutlookAppointmentsToView
	 * 
	 * @param startDate
	 * @param endDate
	 */
	public void updateOutlookAppointmentsToView(GregorianCalendar startDate, GregorianCalendar endDate) {
				
		/* Loading data to the Table */
		
		/* 0. Pointer to wizard parent */			
		W_Calendar_Import parentWizard = (W_Calendar_Import)this.getWizard();
				
		/* 1. Open Outlook */
		Outlook outlookApplication = outlookObj.getInstanceOfOutlook(true);
		
		// Must come before getAlreadyExistingItems, which looks up the external system by this
		// version.
		setOutlookVersion(outlookApplication.getOutlookVersion());
		
		/* 2. Get already Imported items*/
		getAlreadyExistingItems();			
		
		/* 3. Get Appointments */
		boolean byPassOutlookSecurity = ((W_Calendar_Import)this.getWizard()).isAlterSecuritySetting();
		// When the wizard's all-appointments flag is set, the given dates are ignored.
		if (parentWizard.getAllAppointments())
		{
			getAllAppoitments(outlookApplication, byPassOutlookSecurity);
		}
		else
		{
			getAllAppointments(startDate, endDate, outlookApplication, byPassOutlookSecurity);
		}
		
		/* 4. Set input */
		tableViewer.setInput(outlookAppoitments);
	}
	
	/**
	 * Queries the stored mapping records whose remote system is this Outlook version's external
	 * system and whose local object type is ACTION, combining both leaf filters with AND, and
	 * indexes them by remote entry ID.
	 */
	private void getAlreadyExistingItems()
	{
		DO_ExternalSystem externalSystem = ExternalSystem.getInstance(outlookVersion);
		BLeafFilter bLeafFilter1 = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_SYSTEM_ID.def.getAttrID() ), E_FilterOp.EQ, externalSystem.getPrimaryKey());		
		
		BLeafFilter bLeafFilter2 = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def.getAttrID() ), E_FilterOp.EQ, new Long(DO_DaishoObjectType.E_DaishoObjType.ACTION.id));
		
		FilterExpr filter = new FilterComposition(bLeafFilter1, E_LogOp.AND, bLeafFilter2);		
		List<DO_DaishoObject> alreadyImported = null;
		
		try {
			alreadyImported = DH_ObjMappingExternal_Handler.getInstance().getAll(DO_ObjMappingExternal_Type.getInstance(), filter);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		// The map is built even if the query failed, so the folder read never sees null. After a
		// failure it is empty and every appointment counts as new. If two records share a remote
		// ID, the later one wins.
		hmAlreadyImported = new HashMap<String, DO_DaishoObject>();
		if (alreadyImported != null)
		{
			for (int j=0; j < alreadyImported.size() ; j++)
			{
				DO_ObjMappingExternal item = (DO_ObjMappingExternal)alreadyImported.get(j);
				hmAlreadyImported.put(item.getEntryRemotePrimaryId(), item);			
			}			
		}		
	}
	
	/**
	 * @return Selected Appointments
	 */
	public Object[] getSelectedAppointments()
	{
		// Returns the elements of the checked rows, which are the appointment objects from the
		// input list, in table order.
		return tableViewer.getCheckedElements();
	}


	private void setOutlookVersion(String newValue)
	{
		this.outlookVersion = newValue;
	}
	
	public String getOutlookVersion()
	{
		return this.outlookVersion;
	}
	
	/**
	 * @param checked
	 *            the checked state to set for all elements in the table
	 */
	public void setCheckedForAllElements(boolean checked) {
		// Changes the SWT items directly and does not update page completeness; the button
		// listeners recompute it afterwards.
		for (TableItem ti : tableViewer.getTable().getItems()) {
			ti.setChecked(checked);
		}
	}

	/**
	 * Inverts the selection
	 */
	private void invertSelection() {
		// Each row flips on its own, e.g. with rows one and three of three checked, only row two
		// ends up checked.
		for (TableItem ti : tableViewer.getTable().getItems()) {
			ti.setChecked(!ti.getChecked());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	@Override
	public IWizardPage getNextPage() {
		// The same Exchanger of object lists is given to both threads so they can swap lists with
		// each other.
		Exchanger<List<DO_DaishoObject>> exchanger = new Exchanger<List<DO_DaishoObject>>();
		WP_Calendar_Import_Importing nextPage = (WP_Calendar_Import_Importing)this.getWizard().getPage(E_WizardPageNames.CALENDAR_IMPORT_IMPORTING.getString());
		// Marked incomplete before the threads start, so the Importing page opens incomplete.
		nextPage.setPageComplete(false);
		Thread_CalendarMapping_Import th1 = new Thread_CalendarMapping_Import(getSelectedAppointments(), getOutlookVersion(), nextPage, exchanger);
		Thread_CalendarImportStoring th2 = new Thread_CalendarImportStoring(exchanger, nextPage);
		// Each call starts a new pair of background threads and returns the page at once without
		// waiting for them.
		th1.start();
		th2.start();

		
		return nextPage;
	}	
	
	
	/**
	 * Whether the page should be complete
	 * @return true when > 0 appointment is selected
	 */
	public boolean getShouldPageComplete()
	{
		boolean ret = false;
		
		TableItem[] tableItems = tableViewer.getTable().getItems();
		
		// The scan stops at the first checked row; an empty table or no checked row gives false.
		for (int i=0; (i < tableItems.length && !ret); i++)
			ret = ret || tableItems[i].getChecked();
		
		return ret;
	}
	
	/**
	 * Should flip to next page
	 * @return return true when PageComplete
	 */
	public boolean canFlipToNextPage()
	{
		// JFace's default also calls getNextPage to see whether a next page exists; overriding
		// avoids that call, which here would start the import threads.
		return isPageComplete();
	}
	
}
