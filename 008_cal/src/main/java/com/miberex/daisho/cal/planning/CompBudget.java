/*
 * Composite that shows budgets for a Monday-aligned period. A vertical sash holds a graphical
 * budget view on top and, below, a tab folder with a budget list and a weekly schedule view. The
 * full constructor registers it as a date-change listener and unregisters it on dispose. A date
 * change recomputes the start, pushes it to the graphical view and then refreshes the list with
 * that view's start and end, so the graphical view must be updated first. Width changes of the top
 * pane go to the graphical and schedule views.
 */
package com.miberex.daisho.cal.planning;

import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.gui_core.Activator;
import com.miberex.daisho.gui_core.DH_DateChangeHandler;
import com.miberex.daisho.gui_core.widgets.IDateSetter;
import com.swtdesigner.ResourceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class CompBudget extends Composite implements IDateSetter {
	private GregorianCalendar selectedDate;
	private GregorianCalendar startDate;
	private GregorianCalendar endDate;
	/**
	 * Number of visible days; recalcStartDate can raise it from 5 to 7.
	 */
	private int days;
	private CompGraphicalBudgets compGraphicBudgets;
	private CompGraphicalTSWeeks compGraphicalTS;
	/**
	 * Singleton source of the active and inactive sash colours.
	 */
	private CalendarPreferenceStore prefs=CalendarPreferenceStore.getInstance();
	private CompBudgetList compBudgetsTable;
	private SashForm sash;


	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public CompBudget(Composite parent, int style) {
		// Creates no child views; only the other constructor calls createContents.
		super(parent, style);
	}
	public CompBudget(Composite parent, short par_days, GregorianCalendar par_startdate, int style) {
		super(parent, style);
		// Registration is paired with the removal in the dispose listener so the handler drops
		// this composite once it is gone.
		DH_DateChangeHandler.getInstance().addDateChangeListener(this);
		this.addDisposeListener(new DisposeListener(){

			@Override
			public void widgetDisposed(DisposeEvent e) {
				DH_DateChangeHandler.getInstance().removeDateChangeListener(CompBudget.this);
				
			}
			
		});
		// when the composites are created, we initialize the values
		this.days=par_days;
		// days and selectedDate must be set before createContents, which reads both.
		this.selectedDate=par_startdate;
		createContents();
		// Here we add the hook for the destructor of the timeline.
		this.addDisposeListener(new DisposeListener(){

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The schedule view is disposed explicitly and the field cleared, so a second
				// dispose event does nothing.
				if(compGraphicalTS!=null && !compGraphicalTS.isDisposed()){
					compGraphicalTS.dispose();
					compGraphicalTS=null;
				}
			}});
	}
	private void createContents() {
	
		// Example: a Wednesday at 14:30 gives a start of Monday 00:00:00 and an end of the
		// following Sunday at 23:59, with seconds inherited as 0.
		startDate = recalcStartDate(selectedDate, true);
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		endDate = (GregorianCalendar) startDate.clone();
		endDate.add(Calendar.DAY_OF_YEAR, 6);
		endDate.set(Calendar.HOUR_OF_DAY, 23);
		endDate.set(Calendar.MINUTE, 59);
		
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		this.setLayout(gridLayout);
		
		sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sash.setBackground(prefs.getActiveSashColor());
		Composite budgetContainer=new Composite(sash,SWT.NONE);
		budgetContainer.setLayout(new GridLayout());
		compGraphicBudgets= new CompGraphicalBudgets(budgetContainer, SWT.NONE,startDate);
		compGraphicBudgets.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true));
		Composite folderContainer=new Composite(sash,SWT.NONE);
		folderContainer.setLayout(new GridLayout());
		final TabFolder tabFolder = new TabFolder(folderContainer, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true));
		final TabItem tbtmNewItem = new TabItem(tabFolder, SWT.NONE);
		tbtmNewItem.setText(Messages.getString("CompBudget.0")); //$NON-NLS-1$
		tbtmNewItem.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "images/time-budget.png")); //$NON-NLS-1$
		// Built after the graphical view because it takes that view's total end day.
		compBudgetsTable = new CompBudgetList(tabFolder, SWT.NONE,startDate,compGraphicBudgets.getTotal_end_day());
		tbtmNewItem.setControl(compBudgetsTable);
		
		final TabItem tabItemSchedule = new TabItem(tabFolder, SWT.NONE);
		tabItemSchedule.setText(Messages.getString("CompBudget.2")); //$NON-NLS-1$
		tabItemSchedule.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "images/planning.png")); //$NON-NLS-1$
		
		// Opens on the schedule tab.
		tabFolder.setSelection(1);
		// Start is already a Monday, so recalculating leaves it as is; days may by now have become
		// 7.
		compGraphicalTS = new CompGraphicalTSWeeks(tabFolder, SWT.NONE, recalcStartDate(startDate, true),(short) days);
		tabItemSchedule.setControl(compGraphicalTS);
		// Splits the sash evenly between the budget view and the tab folder.
		sash.setWeights(new int[]{1,1});
		budgetContainer.addControlListener(new ControlAdapter(){
			// Per-listener last width, starting at 0, so the first non-zero resize is always
			// passed on.
			private int oldWidth=0;

			public void controlResized(ControlEvent e){
				final int newWidth=budgetContainer.getSize().x;
				if(newWidth!=oldWidth){
					// Views are refreshed only when they report that the new width changed
					// something.
					if( compGraphicBudgets.setNewWidth(newWidth )){
						compGraphicBudgets.refresh(true);
						compBudgetsTable.refresh(compGraphicBudgets.getStart_date(), compGraphicBudgets.getTotal_end_day());
						
					}
					if(compGraphicalTS.setNewWidth(newWidth)){
						compGraphicalTS.refresh(compGraphicalTS.getStart_date());
						
					}
					oldWidth=newWidth;
				}
			}
		});

	}
	
	private GregorianCalendar recalcStartDate(GregorianCalendar par_start_date, boolean isSelected){
		// Works on a copy, so the caller's calendar does not move. With isSelected and days 5, a
		// weekend date switches the field days to 7 for this composite before the switch runs.
		GregorianCalendar start_date = (GregorianCalendar) par_start_date.clone();
		
		// First of all, some specific stuff. If start date is on SATURDAY or SUNDAY, then we change the 
		// number of days of the component as well.
		if(isSelected && days == 5 && (start_date.get(GregorianCalendar.DAY_OF_WEEK) == Calendar.SATURDAY || start_date.get(GregorianCalendar.DAY_OF_WEEK) == Calendar.SUNDAY)) 
			days=7;
		
		// GregorianCalendar.DAY_OF_WEEK == Calendar.SATURDAY or Calendar.SUNDAY are removed as we populate the real start-date
		// of the visualization week.
		switch(days){
			case 5:
				// Weekend with 5 days is reachable only when isSelected is false; Saturday or
				// Sunday then moves forward to the next Monday.
				if(start_date.get(GregorianCalendar.DAY_OF_WEEK)==Calendar.SATURDAY || start_date.get(GregorianCalendar.DAY_OF_WEEK)==Calendar.SUNDAY){
					while(start_date.get(GregorianCalendar.DAY_OF_WEEK)!=Calendar.MONDAY)
						start_date.add(GregorianCalendar.DAY_OF_MONTH, 1);
				}
				// Calendar numbers SUNDAY as 1 and MONDAY as 2, so a Thursday (5) steps back three
				// days to Monday.
				while(start_date.get(GregorianCalendar.DAY_OF_WEEK)>Calendar.MONDAY)
					start_date.add(GregorianCalendar.DAY_OF_MONTH, -1);
				break;
			case 7:
				// Sunday (1) is matched explicitly, steps to Saturday, then back to Monday, six
				// days earlier; a Monday stops at once.
				while(start_date.get(GregorianCalendar.DAY_OF_WEEK)>Calendar.MONDAY || start_date.get(GregorianCalendar.DAY_OF_WEEK)==Calendar.SATURDAY || start_date.get(GregorianCalendar.DAY_OF_WEEK)==Calendar.SUNDAY)
					start_date.add(GregorianCalendar.DAY_OF_MONTH, -1);
				break;
			// Any other day count leaves the date unchanged.
			default:
				break;
		}
		return start_date;
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public int getDays() {
		return days;
	}
	@Override
	public GregorianCalendar getSelectedDay() {
		return selectedDate;
	}
	@Override
	public GregorianCalendar getStart_date(){
		return startDate;
	}
	@Override
	public void setSelectedDay(GregorianCalendar selectedDay) {
		selectedDate=selectedDay;
		
		// All children follow the new start, graphical view first since the list reads its span.
		startDate=recalcStartDate(selectedDay,true);
		compGraphicBudgets.setSelectedDay(startDate);
		compGraphicBudgets.refresh(true);
		compBudgetsTable.refresh(compGraphicBudgets.getStart_date(),compGraphicBudgets.getTotal_end_day());
		compGraphicalTS.refresh(startDate);
		
	}

	@Override
	public void setStart_date(GregorianCalendar date, boolean bFirst) {
		// Only stores the reference; the children see it on the next refresh call.
		this.startDate=date;
		
	}
	public int getTimeUnit(){
		return compGraphicBudgets.getTimeUnit();
	}
	
	public void refresh(boolean reload) {
		// reload is passed only to the graphical view; the list and schedule are always refreshed.
		compGraphicBudgets.setSelectedDay(startDate);
		compGraphicBudgets.refresh(reload);
		compBudgetsTable.refresh(compGraphicBudgets.getStart_date(),compGraphicBudgets.getTotal_end_day());
		compGraphicalTS.refresh(startDate);
		
	}
	public void changeView(boolean b_percentage_view){
		// The list is refreshed because its span follows the graphical view.
		compGraphicBudgets.changeView(b_percentage_view);
		compBudgetsTable.refresh(compGraphicBudgets.getStart_date(), compGraphicBudgets.getTotal_end_day());
		
		
	}
	public void updateSelectedDate(GregorianCalendar selectedDay) {
		selectedDate= selectedDay;
		// Same steps as setSelectedDay.
		startDate=recalcStartDate(selectedDay, true);
		compGraphicBudgets.setSelectedDay(startDate);
		compGraphicBudgets.refresh(true);
		compBudgetsTable.refresh(compGraphicBudgets.getStart_date(),compGraphicBudgets.getTotal_end_day());
		compGraphicalTS.refresh(startDate);
		
	}


	public void setNewWidth(int width) {
		int newWidth;
	
		newWidth=width;
		// Non-positive widths are ignored, and unlike the resize listener no refresh follows.
		if(newWidth>0){
			compGraphicBudgets.setNewWidth(newWidth);
			compGraphicalTS.setNewWidth(newWidth);
		}
		
	}
	public void focusGained() {
		// Sash colour reflects whether this composite has focus.
		sash.setBackground(prefs.getActiveSashColor());
		
	}
	public void focusLost() {
		sash.setBackground(prefs.getInactiveSashColor());
		
	}
	public void setSashWeights(int[] sashWeights){
		// Lets callers restore a saved split between the two panes.
		sash.setWeights(sashWeights);
		
	}
	public int[] getSashWeights(){
		
		return sash.getWeights();
	}
	
}
