/*
 * Wizard page where the user picks a date range and a set of contexts, then starts exporting the
 * matching actions in a background thread on Next. createControl builds the widgets, presets the
 * range to the current month and fetches the Outlook object, so populateValues, which uses the
 * viewer and that object, must run after it. The date pickers, the context checkboxes and the
 * all/none/invert buttons each call updateIsPageComplete, which disables Next while the end day is
 * before the start day. getNextPage rebuilds the timeslots and an action filter from the widgets,
 * then hands both to a new Thread_CalendarMapping_Export tied to the exporting page's widgets and
 * starts it.
 */
package com.miberex.daisho.mail.calendar.data_export.wizard;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_ObjMappingExternal_Handler;
import com.miberex.daisho.core.business.obj.DH_TimeslotHandler;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate;
import com.miberex.daisho.mail.calendar.data_export.logic.Thread_CalendarMapping_Export;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.miberex.daisho.mail.viewer.ContextsListViewer;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.moyosoft.connector.ms.outlook.Outlook;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;

public class WP_Calendar_Export_DisplayList extends WizardPage {
	
	/**
	 * Set in createMainGroup from the wizard; populateValues asks it for the Outlook instance.
	 */
	public OutlookObj outlookObj = null;
	/**
	 * Stays null until populateValues runs; getNextPage passes it to the export thread and
	 * getOutlookVersion reads it.
	 */
	private Outlook outlookApplication = null;
	private ContextsListViewer contextsListViewer;
	/**
	 * Rebuilt from the viewer by updateSelectedContexts before each timeslot or filter
	 * computation, so it never holds stale checks.
	 */
	private List<DO_Context> selectedContexts;
	private List<DO_DaishoObject> actions;
	/**
	 * Empty list, not null, when the block box is unchecked, so the export thread always receives
	 * a list.
	 */
	private List<Pair<GregorianCalendar, GregorianCalendar>> timeslots;
	private DW_EntryDate startDate = null;
	private DW_EntryDate endDate = null;
	/**
	 * The start keeps 00:00:00 and the end keeps 23:59:59 on their days; setDetailedTime reapplies
	 * this after each picker change.
	 */
	private GregorianCalendar startDateTime;
	private GregorianCalendar endDateTime;
	private Label startLabel;
	private Label endLabel;
	private Core_Preferences prefs = Core_Preferences.getInstance();
	private Button allButton;
	private Button noneButton;
	private Button invertButton;
	/**
	 * Replaced by a new thread on each call to getNextPage.
	 */
	private Thread_CalendarMapping_Export thread_calendarMappingExport;
	private Button btnBlock;
	private Button btnForceExport;

	public WP_Calendar_Export_DisplayList(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Calendar_Export_DisplayList.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Calendar_Export_DisplayList.1")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		
			
		setControl(container);
		
		// Default range is the current month: on any day of a 30-day month, start becomes the 1st
		// at 00:00:00 and end the 30th at 23:59:59, since getActualMaximum gives the month's real
		// length and getMaximum gives 23, 59, 59.
		startDateTime = new GregorianCalendar();
		startDateTime.set(Calendar.DAY_OF_MONTH, 1);
		startDateTime.set(Calendar.HOUR_OF_DAY, startDateTime.getMinimum(Calendar.HOUR_OF_DAY));
		startDateTime.set(Calendar.MINUTE, startDateTime.getMinimum(Calendar.MINUTE));
		startDateTime.set(Calendar.SECOND, startDateTime.getMinimum(Calendar.SECOND));
		endDateTime = new GregorianCalendar();
		endDateTime.set(Calendar.DAY_OF_MONTH, endDateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
		endDateTime.set(Calendar.HOUR_OF_DAY, endDateTime.getMaximum(Calendar.HOUR_OF_DAY));
		endDateTime.set(Calendar.MINUTE, endDateTime.getMaximum(Calendar.MINUTE));
		endDateTime.set(Calendar.SECOND, endDateTime.getMaximum(Calendar.SECOND));
		
		Label infoLabel = new Label(container, SWT.WRAP );
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		infoLabel.setText(Messages.getString("WP_Calendar_Export_DisplayList.2")); //$NON-NLS-1$
		
		Group contextsContraintsGroup = new Group(container, SWT.NONE);
		contextsContraintsGroup.setText(Messages.getString("WP_Calendar_Export_DisplayList.3")); //$NON-NLS-1$
		contextsContraintsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout groupLayout = new GridLayout();
		// Three columns: label, date picker, and the context table, which spans five rows on the
		// right.
		groupLayout.numColumns = 3;
		contextsContraintsGroup.setLayout(groupLayout);
		
		createMainGroup(contextsContraintsGroup);


		// Lays out the children now that the page's widgets exist.
		parent.layout();
	}

	private void createMainGroup( Group group ) {
		// An exception part-way through is only printed, so the fields created after that point
		// stay null.
		try{
			//Get Start Date
			startLabel = new Label(group, SWT.RIGHT);
			startLabel.setText(Messages.getString("WP_Calendar_Export_DisplayList.4")); //$NON-NLS-1$
			startLabel.setLayoutData( new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			
			startDate = new DW_EntryDate(group, SWT.NONE,null, prefs.getDateFormat(), SWT.NO_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
			startDate.setDate(new Date(startDateTime.getTimeInMillis()));
			
			// Listen on deactivate to update error message
					startDate.addShellListenerToPopup(new ShellAdapter() {
						public void shellDeactivated(ShellEvent e) {
							setDetailedTime();
							updateIsPageComplete();
						}
					});
			
			// Contexts
			Composite tableComposite = new Composite(group, SWT.BORDER);
			GridLayout tableLayout = new GridLayout();
			tableLayout.numColumns = 2;
			tableComposite.setLayout(tableLayout);
			// Spans one column and five rows, so it sits in the third column beside the date rows,
			// the two check boxes and the filler.
			tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5));
			createTableComposite(tableComposite);
			
			

			//Get End Date
			endLabel = new Label(group, SWT.RIGHT);
			
			endLabel.setText(Messages.getString("WP_Calendar_Export_DisplayList.5")); //$NON-NLS-1$
			endLabel.setLayoutData( new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			endDate = new DW_EntryDate(group, SWT.NONE,null, prefs.getDateFormat(), SWT.NO_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
			endDate.setDate(new Date(endDateTime.getTimeInMillis()));
			
			// Listen on deactivate to update error message
			endDate.addShellListenerToPopup(new ShellAdapter() {
				public void shellDeactivated(ShellEvent e) {
					setDetailedTime();
					updateIsPageComplete();
				}
			});
			
			// Block
			btnBlock = new Button(group, SWT.CHECK);
			btnBlock.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			Label selectedTimeslotsAsLabel = new Label(group, SWT.WRAP);
			selectedTimeslotsAsLabel.setText(Messages.getString("WP_Calendar_Export_DisplayList.16"));
			selectedTimeslotsAsLabel.setLayoutData(new GridData(150,-1));
			
			// Force export
			btnForceExport = new Button(group, SWT.CHECK);
			btnForceExport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			Label lblForceExport = new Label(group, SWT.WRAP);
			lblForceExport.setText(Messages.getString("WP_Calendar_Export_DisplayList.17"));
			lblForceExport.setLayoutData(new GridData(150,-1));
			
			// Filler cell in the grid's last row beside the table.
			new Label(group, SWT.NONE);
			
			//Get Outlook Object
			outlookObj = ((W_Calendar_Export)getWizard()).getOutlookObj();
			
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}


	}
	
	
	
	private void createTableComposite(Composite tableComposite) {
		
		contextsListViewer = new ContextsListViewer( tableComposite, SWT.NONE );
		// Spans four rows in the first column, leaving the second column for the three buttons and
		// the filler label.
		contextsListViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true , 1, 4));

		// Each check change in the viewer revalidates the page.
		contextsListViewer.addExternalSelectionListener( new SelectionListener() {
			
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateIsPageComplete();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		//CHECK ALL BUTTON
		allButton = new Button(tableComposite, SWT.NONE);
		allButton.setText(Messages.getString("WP_Calendar_Export_DisplayList.6")); //$NON-NLS-1$
		allButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		allButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setCheckedForAllElements(true);
				updateIsPageComplete();
			}
		});

		noneButton = new Button(tableComposite, SWT.NONE);
		noneButton.setText(Messages.getString("WP_Calendar_Export_DisplayList.7")); //$NON-NLS-1$
		noneButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		noneButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setCheckedForAllElements(false);
				updateIsPageComplete();
			}
		});

		invertButton = new Button(tableComposite, SWT.NONE);
		invertButton.setText(Messages.getString("WP_Calendar_Export_DisplayList.8")); //$NON-NLS-1$
		invertButton
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		invertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				invertSelection();
				updateIsPageComplete();
			}
		});
		
		//Filler
		 new Label(tableComposite, SWT.NONE);
		
	}
	
	/**
	 * Copies the viewer's selected objects into a typed list, casting each one to DO_Context; an
	 * empty selection gives an empty list.
	 */
	private void updateSelectedContexts(){
	
		Object[] arrayOfContexts = contextsListViewer.getSelectedDaishoObjects();
		selectedContexts = new ArrayList<DO_Context>(arrayOfContexts.length);
		for(int i=0; i<arrayOfContexts.length; i++){
			selectedContexts.add((DO_Context)arrayOfContexts[i]);
		}
	}
	
	/**
	 * Refreshes the contexts first, since the timeslot query uses them together with the two
	 * picker values.
	 */
	private void updateTimeslots(){
		updateSelectedContexts();
		if(btnBlock.getSelection()){
			timeslots = DH_TimeslotHandler.getInstance().getTimeslotsInverse(selectedContexts, startDate.getSelectedGregorian(), endDate.getSelectedGregorian());
		}else{
			timeslots = new ArrayList<Pair<GregorianCalendar,GregorianCalendar>>();
		}
		
	}
	
	
	/**
	 * Combines the filters left to right: with two contexts A and B and force export off, the
	 * result is ((date AND (A OR B)) AND notExported). With no context selected, the context
	 * filter is null, so every context in the range matches.
	 */
	private void updateActions(){
		FilterExpr filter = null;
		FilterExpr dateFilter = null;
		FilterExpr contextFilter = null;
		FilterExpr alreadyExportedFilter = null;
		
		
		// Create Date filter
		updateSelectedContexts();
		dateFilter = generateDateFilter();
		contextFilter = generateContextFilter();
		// With force export checked, the mapping lookup is skipped and previously exported actions
		// are fetched again.
		if(!btnForceExport.getSelection()){
			alreadyExportedFilter = generateAlreadyExportedFilter();
		}
		filter = dateFilter;
		if(contextFilter!=null){
			filter = new FilterComposition(filter, 
					E_LogOp.AND, 
					contextFilter);
		}
		if(alreadyExportedFilter!=null){
			filter = new FilterComposition(filter, 
					E_LogOp.AND, 
					alreadyExportedFilter);
		}
		
		
		// Generate actions
		try {
			// If the query throws, actions is an empty list.
			actions = DH_Action_Handler.getInstance().getAll(DO_Action_Type.getInstance(), filter);
		} catch (Exception e) {
			e.printStackTrace();
			actions = new ArrayList<DO_DaishoObject>();
		} 
		
	}
	/**
	 * An action matches only if START is at or after the start picker and END is at or before the
	 * end picker, so it must lie wholly inside the range.
	 */
	private FilterExpr generateDateFilter(){
		BLeafFilter startFilter = new BLeafFilter(DO_Action_Type.getInstance().getAttrType(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID()), E_FilterOp.GE, startDate.getSelectedGregorian());
		BLeafFilter endFilter = new BLeafFilter(DO_Action_Type.getInstance().getAttrType(DO_Action_Type.E_DaishoActionAttr.END.def.getAttrID()), E_FilterOp.LE, endDate.getSelectedGregorian());
		return new FilterComposition(startFilter, E_LogOp.AND, endFilter);
	}
	
	/**
	 * Builds one EQ filter per selected context key and chains them with OR, left-nested: c1, c2,
	 * c3 gives ((c1 OR c2) OR c3). No contexts gives null, which updateActions treats as no
	 * restriction.
	 */
	private FilterExpr generateContextFilter(){
		FilterExpr ret = null;
		//Generate list of filters
		List<BLeafFilter> filtersList = new ArrayList<BLeafFilter>(selectedContexts.size());
		for(int i=0; i<selectedContexts.size(); i++){
			filtersList.add(new BLeafFilter(DO_Action_Type.getInstance().getAttrType(DO_Action_Type.E_DaishoActionAttr.CONTEXT.def.getAttrID()), E_FilterOp.EQ, selectedContexts.get(i).getPrimaryKey()));
		}
		// If ONE filter, return that filter
		if(filtersList.size()==1){
			ret = filtersList.get(0);
		}
		// If TWO or more filters, compose with OR
		else if(filtersList.size()>1){
			ret = new FilterComposition(filtersList.get(0), E_LogOp.OR, filtersList.get(1));
			for(int i=2; i<filtersList.size(); i++){
				ret = new FilterComposition(ret, E_LogOp.OR, filtersList.get(i));
			}
		}
		return ret;
	}

	/**
	 * Fetches the external mappings whose local object type is ACTION and whose IS_IMPORT is
	 * false, then excludes each mapped local key from the action query. Keys 5, 9 and 12 give ((pk
	 * != 5 AND pk != 9) AND pk != 12). No mappings, or a DaishoDB_Exception that leaves
	 * objMappings null, gives null and excludes nothing.
	 */
	private FilterExpr generateAlreadyExportedFilter(){
		FilterExpr ret = null;
		FilterExpr objMappingFilter = null;
		BLeafFilter outlookFilter = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def.getAttrID()), E_FilterOp.EQ, new Long(DO_DaishoObjectType.E_DaishoObjType.ACTION.id));
		BLeafFilter exportFilter = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.IS_IMPORT.def.getAttrID()), E_FilterOp.EQ, false);
		objMappingFilter = new FilterComposition(outlookFilter, E_LogOp.AND, exportFilter);
		List<DO_DaishoObject> objMappings = null;
		try {
			objMappings = DH_ObjMappingExternal_Handler.getInstance().getAll(DO_ObjMappingExternal_Type.getInstance(), objMappingFilter);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		if(objMappings!=null){
			// One mapping needs no composition; two or more start from the first pair and AND the
			// rest on in order.
			if(objMappings.size()==1){
				DO_ObjMappingExternal mappedEntry = (DO_ObjMappingExternal)objMappings.get(0);
				ret = new BLeafFilter(DO_Action_Type.getInstance().getPrimaryKeyType(), E_FilterOp.NE, mappedEntry.getEntryLocalKey());
			}else if(objMappings.size()>1){
				DO_ObjMappingExternal obj0 = (DO_ObjMappingExternal)objMappings.get(0);
				DO_ObjMappingExternal obj1 = (DO_ObjMappingExternal)objMappings.get(1);
				BLeafFilter filter0 = new BLeafFilter(DO_Action_Type.getInstance().getPrimaryKeyType(), E_FilterOp.NE, obj0.getEntryLocalKey());
				BLeafFilter filter1 = new BLeafFilter(DO_Action_Type.getInstance().getPrimaryKeyType(), E_FilterOp.NE, obj1.getEntryLocalKey());
				ret = new FilterComposition(filter0, E_LogOp.AND, filter1);
				for(int i=2; i<objMappings.size(); i++){
					DO_ObjMappingExternal objTemp = (DO_ObjMappingExternal)objMappings.get(i);
					BLeafFilter filterTemp = new BLeafFilter(DO_Action_Type.getInstance().getPrimaryKeyType(), E_FilterOp.NE, objTemp.getEntryLocalKey());
					ret = new FilterComposition(ret, E_LogOp.AND, filterTemp);
				}
			}
		}
		return ret;
		
	}
	
	
	
	/**
	 * Updates all elements of the table to a certain state
	 * @param flag get if each element should be on or off
	 */
	private void setCheckedForAllElements(boolean flag){
		// Sets the checkboxes on the table items directly, and SWT fires no selection event for
		// setChecked, so the button handlers call updateIsPageComplete themselves.
		TableItem[] tableItems = contextsListViewer.getTable().getItems();
		for(int i=0; i<tableItems.length; i++){
			tableItems[i].setChecked(flag);
		}
	}
	
	/**
	 * Inverts current selection
	 */
	private void invertSelection(){
		TableItem[] tableItems = contextsListViewer.getTable().getItems();
		for(int i=0; i<tableItems.length; i++){
			tableItems[i].setChecked(!tableItems[i].getChecked());
		}
	}

	@Override
	public IWizardPage getNextPage(){
		
		// Both calls refresh selectedContexts from the viewer, so the export uses the checks as
		// they are when Next is pressed.
		updateTimeslots();
		updateActions();
		
		//Initialize new thread in next page
		WP_Calendar_Export_Exporting nextPage = (WP_Calendar_Export_Exporting)getWizard().getPage(E_WizardPageNames.CALENDAR_EXPORT_EXPORTING.getString());
		// The exporting page starts incomplete, so the user cannot move past it at once.
		nextPage.setPageComplete(false);
		Daisho_OutlookFolder selectedFolder =((W_Calendar_Export)getWizard()).getSelectedFolder();
		// getOutlookVersion runs before the thread is built and yields null if it fails. The
		// thread receives the exporting page's display, progress bar and labels, and pressing Back
		// then Next again builds and starts another thread.
		this.thread_calendarMappingExport = new Thread_CalendarMapping_Export(actions, timeslots, getOutlookVersion(), nextPage.getShell().getDisplay(), nextPage.progressBar, nextPage.progressLabel, nextPage.importedLabel, outlookApplication, nextPage, selectedFolder);
		this.thread_calendarMappingExport.start();
		return nextPage;
	}
	
	/**
	 * Validates the contents of this wizard page.
	 */
	private void updateIsPageComplete(){
		// Compares whole days only, so equal start and end days are valid.
		if (endDate.getSelectedDay().before(
				startDate.getSelectedDay())) 
		{
			setErrorMessage(Messages.getString("WP_Calendar_Export_DisplayList.15"));
			setPageComplete(false);
		}
		else{
			setErrorMessage(null);
			setPageComplete(true);
		}

	}
	
	/**
	 * JFace's default canFlipToNextPage calls getNextPage, which here starts an export thread, so
	 * only the completeness flag is checked.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}


	/**
	 * Must run after createControl: it recomputes the timeslots from the current pickers and
	 * contexts, gives them to the viewer, and obtains the Outlook instance that getNextPage later
	 * passes on.
	 */
	public void populateValues() {
		updateTimeslots();
		contextsListViewer.setData(timeslots);
		outlookApplication = outlookObj.getInstanceOfOutlook(true);
	}
	
	/**
	 * Returns null when the call throws, which includes outlookApplication still being null before
	 * populateValues.
	 */
	private String getOutlookVersion(){
		String ret = null;
		try {
			ret = outlookApplication.getOutlookVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Copies the picked days into the two calendars, forces 00:00:00 on the start and 23:59:59 on
	 * the end, then writes them back into the pickers. Picking the 3rd and the 10th gives 3rd
	 * 00:00:00 to 10th 23:59:59.
	 */
	private void setDetailedTime(){
		try{
			//Start
			startDateTime.setTime(startDate.getSelectedDay().getTime());
			startDateTime.set(Calendar.HOUR_OF_DAY, startDateTime.getMinimum(Calendar.HOUR_OF_DAY));
			startDateTime.set(Calendar.MINUTE, startDateTime.getMinimum(Calendar.MINUTE));
			startDateTime.set(Calendar.SECOND, startDateTime.getMinimum(Calendar.SECOND));
			startDate.setSelectedDay(startDateTime);
			//End
			endDateTime.setTime(endDate.getSelectedDay().getTime());
			endDateTime.set(Calendar.HOUR_OF_DAY, endDateTime.getMaximum(Calendar.HOUR_OF_DAY));
			endDateTime.set(Calendar.MINUTE, endDateTime.getMaximum(Calendar.MINUTE));
			endDateTime.set(Calendar.SECOND, endDateTime.getMaximum(Calendar.SECOND));
			endDate.setSelectedDay(endDateTime);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
