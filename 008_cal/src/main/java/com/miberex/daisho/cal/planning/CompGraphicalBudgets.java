package com.miberex.daisho.cal.planning;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_Budget_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_TimeslotHandler;
import com.miberex.daisho.core.business.obj.DO_Budget;
import com.miberex.daisho.core.business.obj.DO_Budget_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_Timeslot;
import com.miberex.daisho.core.business.obj.DO_TimeslotType;
import com.miberex.daisho.core.codestable.Budget_Codestables;
import com.miberex.daisho.core.interfaces.E_Budget_Entry_Type;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;
import com.miberex.daisho.gui_core.widgets.IDateSetter;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Used for presentation of budgets and timeslots graphically.
 */
public class CompGraphicalBudgets extends Composite implements IDateSetter, IPropertyChangeListener
{

	/** Size that the internal widgets need */
	public static final int MIN_WIDTH_OF_COMP = 210;

	/** Used for remembering how many components are currently displayed */
	private int numOfComponents=0;
	/** Number of extra days added to the three weeks of end_date */
	private short span = 5;
	/** Start date */
	private GregorianCalendar startDate;
	/** End date of the graph (current) */
	private GregorianCalendar endDate;
	/** Needed for getting the budgets in the selected date */
	private GregorianCalendar end_date;

	/** How many days to display (used in week view) */
	private int days = 5; // current setting of displaying; 5 or 7
	/** Contains all the contexts relevant to current view - contexts order by name DESC */
	private ArrayList<DO_Context> contexts = new ArrayList<DO_Context>();
	/** Contains all budgets for contexts - first index context index, second budget - containing minimum of second level - all elements per context layour vertically */
	private ArrayList<ArrayList<DO_Budget>>	budgets;
	/** Contains all timeslots for contexts - first index context index, second budget - containing minimum of second level - all elements per context layour vertically */
	private ArrayList<ArrayList<ITimeslot>> tslots;
	private CalendarPreferenceStore pref = CalendarPreferenceStore.getInstance();
	/** How many hours is the work week/month/weekend */
	private int hours = pref.getWeekdayWorkBudget(); // default value is week
	
	/** Cached value of the maximum number in the budget page */
	private float maxHours; // cached value of the maximum hours
	/** Used for filtering relevant budgets - work week/month/weekend */
	private	FilterExpr filterBudget;
	/** Used for filtering relevant timeslots - work week/month/weekend */
	private	FilterExpr filterTS;
	
	private DO_Budget_Type budgetType = DO_Budget_Type.getInstance();
	private DO_TimeslotType tslotType = DO_TimeslotType.getInstance();
	
	// visual components
	/** Contains all CompBudgetsTS components currently in use. */
	private ArrayList<CompBudgetTS> budgetTimeSlots = new ArrayList<CompBudgetTS>();
	/** Contains all CompScale components currently in use. */
	private ArrayList<CompScale>	compScales = new ArrayList<CompScale>();
	/** Contains all labels for filling the scale room. */
	private ArrayList<Label> fillLabels = new ArrayList<Label>();
	private DW_Combo_CT_Fix	comboSelectUnit;
	private Composite compGraphicalDisplay;
	private Composite compScale;
	private GregorianCalendar total_end_day;
	private GridLayout glCompGraphicalDisplay;
	/** Holds if it is now shown in single row graph */
	private boolean isSingleRow=true; 
	
	// My Listeners
	private final MyBudgetLister myBudgetListener;
	private final MyTimeSlotListener myTimeSlotListener;
	private MyContextListener myContextListener;

	/**
	 * Constructor
	 * @param parent parent of the widget
	 * @param style SWT style of the widget
	 * @param startDate selected start date of the budgets
	 */
	public CompGraphicalBudgets(Composite parent, int style, GregorianCalendar startDate)
	{
		// The listeners are registered on singleton handlers and on the preference store. The
		// dispose listener below removes them, so the handlers stop calling into a disposed
		// widget.
		super(parent, style);
		this.startDate = startDate;
		endDate = (GregorianCalendar) startDate.clone();
		// Four days after the start, ending at 23:59, spans a five-day work week. For example,
		// Monday to Friday.
		endDate.add(GregorianCalendar.DAY_OF_YEAR, 4);
		endDate.set(GregorianCalendar.HOUR_OF_DAY, 23);
		endDate.set(GregorianCalendar.MINUTE, 59);
		end_date = (GregorianCalendar) startDate.clone();
		// 21 days are 3 weeks
		end_date.add(GregorianCalendar.DAY_OF_YEAR,21+span);
		end_date.set(GregorianCalendar.HOUR_OF_DAY, 23);
		end_date.set(GregorianCalendar.MINUTE, 59);

		myBudgetListener = new MyBudgetLister();
		DH_Budget_Handler.getInstance().addObjectTypeListener(myBudgetListener);
		myTimeSlotListener = new MyTimeSlotListener();
		DH_TimeslotHandler.getInstance().addObjectTypeListener(myTimeSlotListener);
		myContextListener = new MyContextListener();
		DH_ContextHandler.getInstance().addObjectTypeListener(myContextListener);

		// create widgets
		createComponents();

		pref.addPropertyChangeListener(this);
        
		// Every registration made above must be undone here. Otherwise the singletons keep calling
		// refresh on a disposed composite.
		addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
           		DH_Budget_Handler.getInstance().removeObjectTypeListener(myBudgetListener);
        		DH_TimeslotHandler.getInstance().removeObjectTypeListener(myTimeSlotListener);
        		DH_ContextHandler.getInstance().removeObjectTypeListener(myContextListener);
        		pref.removePropertyChangeListener(CompGraphicalBudgets.this);
                for(CompBudgetTS budgetTS:budgetTimeSlots)
                	budgetTS.dispose();
                budgetTimeSlots.clear();
            }
		});

	}

	protected void checkSubclass()
	{

	}

	public int getDays()
	{
		return 0;
	}

	public GregorianCalendar getSelectedDay()
	{
		return null;
	}

	public GregorianCalendar getStart_date()
	{
		return startDate;
	}

	public void setSelectedDay(GregorianCalendar selectedDay)
	{
		startDate = selectedDay;
		
	}

	public void setStart_date(GregorianCalendar startDate, boolean bFirst)
	{
	}
	/**
	 * Create the needed widgets.
	 */
	@SuppressWarnings("unused")
	private void createComponents() {
        
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.numColumns = 3;
		gridLayout.verticalSpacing = 0;
		this.setLayout(gridLayout);
		
		Label labelFiller = new Label(this, SWT.NONE);
		
		Label displayLabel = new Label(this, SWT.CENTER);
		GridData gd_displayLabel = new GridData(53, SWT.DEFAULT);
		displayLabel.setLayoutData(gd_displayLabel);
		displayLabel.setText(Messages.getString("CompGraphicalBudget.0")); //$NON-NLS-1$
		
		comboSelectUnit = new DW_Combo_CT_Fix(this, SWT.BORDER);
		comboSelectUnit.setCodestable(Budget_Codestables.getInstance().getCodestable(Budget_Codestables.UNIT));
		comboSelectUnit.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				refresh(true);
			}
		});
        GridData gd_comboSelectUnit = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd_comboSelectUnit.widthHint = 110;
        comboSelectUnit.setLayoutData(gd_comboSelectUnit);
        comboSelectUnit.selectByCode(E_Budget_Entry_Type.WORK_WEEK.code().toString());
		
		compScale = new Composite(this, SWT.NONE);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.verticalSpacing = 0;
		gridLayout_2.marginHeight = 0;
		gridLayout_2.horizontalSpacing = 0;
		gridLayout_2.marginWidth = 0;
		compScale.setLayout(gridLayout_2);
		GridData gd_compScale = new GridData(SWT.RIGHT, SWT.FILL, false, false);
		gd_compScale.widthHint = 40;
		compScale.setLayoutData(gd_compScale);
		
		compGraphicalDisplay = new Composite(this, SWT.NONE);
		glCompGraphicalDisplay = new GridLayout();
		glCompGraphicalDisplay.numColumns = 4;
		compGraphicalDisplay.setLayout(glCompGraphicalDisplay);
		GridData gd_compGraphicalDisplay = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_compGraphicalDisplay.heightHint = 346;
		compGraphicalDisplay.setLayoutData(gd_compGraphicalDisplay);
		
		// contexts
		DH_ContextHandler contextHandler = DH_ContextHandler.getInstance();
		DO_ContextType contextType = DO_ContextType.getInstance();
		ConcreteOrder concrete = new ConcreteOrder();
		// Contexts are kept in descending name order. Every insertion in this class places a
		// context before the first existing one with a smaller name, so that order holds.
		concrete.add(contextType.getOrderable(DO_ContextType.E_ContextOrderables.NAME.def),E_OrderModifier.DESC);
		DO_Context[] tempcontexts = new DO_Context[0];
		try {
			tempcontexts = contextHandler.getAll(contextType,null,concrete).toArray(new DO_Context[0]);
		} catch (DaishoDB_Exception e1) {
			e1.printStackTrace();
		}
		for (DO_Context context : tempcontexts)
			contexts.add(context);
		// init=true only calculates the date range. At this point numOfComponents is 0 and
		// budgets/tslots are not loaded, so nothing is drawn yet.
		refresh(false,true);
	}

	/**
	 * Sets the number of splits in the diagram
	 * @param width the width of the diagram
	 * @return true if the value changed (num columns) / false if the value didn't change.
	 */
	public boolean setNewWidth(int width)
	{
		int oldNum = numOfComponents;
		// The width of the scale column is subtracted first, because the components share only the
		// remaining room.
		width-=compScale.getSize().x;
		if(width>0)
		{
			// Each component needs MIN_WIDTH_OF_COMP pixels, and at least one is always shown. For
			// example, 700 px total minus a 40 px scale leaves 660, and 660/210 gives 3
			// components. A width of 0 or less keeps the previous count.
			numOfComponents=Math.max(1,width/MIN_WIDTH_OF_COMP);
		}
		// The grid gets the per-row count. The doubled count set below is the total across both
		// rows.
		glCompGraphicalDisplay.numColumns=numOfComponents;
		if(!isSingleRow)
			numOfComponents*=2; // due that each display has 2 columns
		// The caller uses this result to decide whether a redraw is needed.
		return (oldNum!=numOfComponents);
	}

	/**
	 * Creates the scale on the left hand side of the diagram
	 *
	 */
	private void createScale()
	{
		// fillLabels and compScales are always built in pairs, so a single index disposes both
		// lists.
		for(int index=0;index<compScales.size();index++)
		{
			fillLabels.get(index).dispose();
			compScales.get(index).dispose();
		}
		fillLabels.clear();
		compScales.clear();

		int rows=1;
		if(!isSingleRow)
			rows=2;
		for(int index=0;index<rows;index++)
		{
			fillLabels.add(new Label(compScale, SWT.NONE));
			GridData gd_labelFil = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// The filler shrinks by one pixel per row: 44 px for one row, 43 px for two.
			gd_labelFil.heightHint = 45-rows;
			fillLabels.get(index).setLayoutData(gd_labelFil);

			compScales.add(new CompScale(compScale, SWT.NONE));
			GridData gd_compActualScal = new GridData(SWT.FILL, SWT.FILL, false, true);
			gd_compActualScal.widthHint = 10;
			compScales.get(index).setLayoutData(gd_compActualScal);
			// Dividing by 1 and casting truncates maxHours to whole hours. For example, 47.8
			// becomes 47.
			compScales.get(index).setHours((int)((maxHours)/1), hours,isSingleRow);
		}
		compScale.layout();

	}

	/**
	 * Retrieves only budgets for selected semester/month/week
	 * @param sd start date
	 * @param ed end date
	 * @return all relevant budgets
	 */
	private DO_Budget[] getRelevantBudgets(ArrayList<ArrayList<DO_Budget>> objects, GregorianCalendar sd, GregorianCalendar ed)
	{
		ArrayList<DO_Budget> ret = new ArrayList<DO_Budget>();
		for(ArrayList<DO_Budget> obj:objects)
		{
			for(DO_Budget budget:obj)
		    {
	    		// Inclusive overlap test. A budget qualifies if it covers the whole range, starts
	    		// inside it, or ends inside it.
	    		if((budget.getStart().compareTo(sd)<=0 && budget.getEnd().compareTo(ed)>=0) ||
	    				(budget.getStart().compareTo(sd)>=0 && budget.getStart().compareTo(ed)<=0) || 
	    				(budget.getEnd().compareTo(sd)>=0 && budget.getEnd().compareTo(ed)<=0))
				{
	    			// When the combo's selection index is 4, budgets whose unit is WORK_WEEK or
	    			// WORK_MONTH are left out. Every other selection keeps all overlapping
	    			// budgets.
	    			if(comboSelectUnit.getSelectionIndex()!=4)
	    				ret.add(budget);
	    			else
	    				if(budget.getUnitKey()!=E_Budget_Entry_Type.WORK_WEEK &&
	    						budget.getUnitKey()!=E_Budget_Entry_Type.WORK_MONTH)
	    								ret.add(budget);

				}
		    }    		
	    }
		return ret.toArray(new DO_Budget[0]);
	}
	private DO_Timeslot[] getRelevantTS(ArrayList<ArrayList<ITimeslot>> objects, GregorianCalendar sd, GregorianCalendar ed)
	{
		ArrayList<ITimeslot> ret = new ArrayList<ITimeslot>();
		for(ArrayList<ITimeslot> obj:objects)
		{
			for(ITimeslot ts:obj)
			{
	    		// Same three-way inclusive overlap test as for budgets.
	    		if((ts.getStart().compareTo(sd)<=0 && ts.getEnd().compareTo(ed)>=0) ||
	    				(ts.getStart().compareTo(sd)>=0 && ts.getStart().compareTo(ed)<=0) || 
	    				(ts.getEnd().compareTo(sd)>=0 && ts.getEnd().compareTo(ed)<=0))
					ret.add(ts);
			}
		}
		return ret.toArray(new DO_Timeslot[0]);
	}
	/**
	 * Reloads the budgets based on selected date, selected week view, etc., and
	 * draws the graph.
	 *
	 */
	public void refresh(boolean reload) {
		refresh(reload,false);
	}
	/**
	 * reload=false reuses the cached budgets and timeslots and only rebuilds the components for
	 * the new dates.
	 */
	private void refresh(boolean reload,boolean init) {
		// first calculate the end of data
		calcTotalEnd();
		// calculate relevant start / end
		GregorianCalendar sd = (GregorianCalendar) startDate.clone();
		GregorianCalendar ed = (GregorianCalendar) sd.clone();

		// Each unit sets the hour budget for one period and the period's first and last day.
		E_Budget_Entry_Type timeUnit = E_Budget_Entry_Type.convert(comboSelectUnit.getSelectedObj().getCode());
		switch(timeUnit)
		{
			// Personal time splitting type
			case WEEK:
				hours=pref.getWeekdayWorkBudget()+
				pref.getWeekendWorkBudget();
				sd=recalcStartDate(sd,true);
				ed = (GregorianCalendar) sd.clone();
				ed.add(GregorianCalendar.DAY_OF_YEAR, 6);
				break;
			case MONTH:
				// A month is counted as 4.3 weeks. For example, a 40 h weekday budget plus a 10 h
				// weekend budget gives 50, times 4.3, which is 215 h.
				hours=(int)(4.3*(pref.getWeekdayWorkBudget()+pref.getWeekendWorkBudget()));
				sd.set(GregorianCalendar.DAY_OF_MONTH, 1);
				ed.set(GregorianCalendar.DAY_OF_MONTH, ed.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
				break;
			// Work time splitting type
			case WORK_WEEK:
				hours=pref.getWeekdayWorkBudget();
				sd=recalcStartDate(sd,true);
				ed = (GregorianCalendar) sd.clone();
				ed.add(GregorianCalendar.DAY_OF_YEAR, 4);
				break;
			case WORK_MONTH:
				hours=(int)(4.3*(pref.getWeekdayWorkBudget()));
				sd.set(GregorianCalendar.DAY_OF_MONTH, 1);
				ed.set(GregorianCalendar.DAY_OF_MONTH, ed.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
				break;
			case WEEKEND:
				hours=pref.getWeekendWorkBudget();
				sd=recalcStartDate(sd,true);
				// After moving back to the start of the week, the date is set to that calendar
				// week's Saturday, so ed becomes Sunday.
				sd.set(GregorianCalendar.DAY_OF_WEEK,GregorianCalendar.SATURDAY);
				ed = (GregorianCalendar) sd.clone();
				ed.add(GregorianCalendar.DAY_OF_YEAR, 1);
				break;
		}
		ed.set(GregorianCalendar.HOUR_OF_DAY, 23);
		ed.set(GregorianCalendar.MINUTE, 59);
		sd.set(GregorianCalendar.HOUR_OF_DAY, 0);
		sd.set(GregorianCalendar.MINUTE, 0);
		// total_end_day is the end of the last component shown, not of the first.
		total_end_day = (GregorianCalendar) ed.clone();
		
		// take care of "Next"
		if(timeUnit == E_Budget_Entry_Type.MONTH ||
				timeUnit == E_Budget_Entry_Type.WORK_MONTH)
		{
			// For month units the day is set to 1 before whole months are added. This stops a
			// day-31 end from being clipped when the months are added.
			total_end_day.set(GregorianCalendar.DAY_OF_MONTH,1);
		}
		if(numOfComponents>1)
		{
			if(timeUnit==E_Budget_Entry_Type.WEEK || 
					timeUnit==E_Budget_Entry_Type.WORK_WEEK || 
					timeUnit == E_Budget_Entry_Type.WEEKEND)
			{
				// Week-based units move forward by whole weeks. For example, 3 components put the
				// end 14 days after the first period's end.
				total_end_day.add(GregorianCalendar.DAY_OF_YEAR,7*(numOfComponents-1));
			}
			else
			{
				total_end_day.add(GregorianCalendar.MONTH,numOfComponents-1);
			}
		}
		if(timeUnit == E_Budget_Entry_Type.MONTH ||
				timeUnit == E_Budget_Entry_Type.WORK_MONTH)
		{
			total_end_day.set(GregorianCalendar.DAY_OF_MONTH,total_end_day.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
		}

			// reload the budgets & timeslots
			if(!init)
			{
				// Data is loaded for the whole span from sd to total_end_day at once. Each
				// component then filters its own slice from the cache.
				if(reload) // Don't reload the data if the user is moving between pieces of the data
					loadData(sd, total_end_day);

				// Old components are disposed before new ones are added, so the grid only holds
				// the current set.
				for(CompBudgetTS comp:budgetTimeSlots)
					if(!comp.isDisposed())
						comp.dispose();
				budgetTimeSlots.clear();
				for(int index=0;index<numOfComponents;index++)
				{
					budgetTimeSlots.add(new CompBudgetTS(compGraphicalDisplay, SWT.NONE));
					budgetTimeSlots.get(index).initializeValues(contexts
							.toArray(new DO_Context[0]), getRelevantBudgets(budgets, sd,ed),
							getRelevantTS(tslots,sd,ed), sd, ed, hours, timeUnit);
					budgetTimeSlots.get(index).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
					budgetTimeSlots.get(index).createComponents();
					if(timeUnit==E_Budget_Entry_Type.WEEK || 
							timeUnit==E_Budget_Entry_Type.WORK_WEEK || 
							timeUnit == E_Budget_Entry_Type.WEEKEND)
					{
						// For weekly units, sd and ed move together by 7 days for the next
						// component.
						sd.add(GregorianCalendar.DAY_OF_YEAR,7);
						ed.add(GregorianCalendar.DAY_OF_YEAR,7);
					}
					else
					{
						sd.add(GregorianCalendar.MONTH,1);
						// For months, ed is recomputed from the new sd, because month lengths
						// differ.
						ed=(GregorianCalendar) sd.clone();
						ed.set(GregorianCalendar.DAY_OF_MONTH,ed.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
					}
				}

				// setMaxHours needs the freshly built components, and createScale reads maxHours,
				// so this order must hold.
				setMaxHours();	
				createScale();				

				for(CompBudgetTS comp:budgetTimeSlots)
				{
					comp.refreshLabel();
					comp.refreshBudgets();
					comp.refreshTS();
				}
				
				for(int index=0;index<numOfComponents;index++)
				{
					// Components are only raised above the unit's hour budget when the data
					// exceeds it.
					if(((int)((maxHours)/1))>hours)
						budgetTimeSlots.get(index).setHours((int)((maxHours)/1));
					budgetTimeSlots.get(index).draw();
				}
				compGraphicalDisplay.layout(true);
			}
	}
	
	/**
	 * Calculates the last day where budgets and timeslots are shown
	 */
	private void calcTotalEnd()
	{
	}

	/**
	 * Switches between single-row and double row view
	 * @param single
	 */
	public void changeView(boolean single)
	{
		if(single&&!isSingleRow)
		{
			isSingleRow=true;
			// The grid column count is not touched here. refresh uses numOfComponents as the total
			// across both rows.
			numOfComponents=numOfComponents/2;
			refresh(true);
		}
		else if(!single&&isSingleRow)
		{
			isSingleRow=false;
			numOfComponents=numOfComponents*2;
			refresh(true);
		}
	}
	/**
	 * Loads the data from the database from start date to end
	 * @param sd start date
	 * @param ed end date
	 */
	private void loadData(GregorianCalendar sd, GregorianCalendar ed)
	{
		// first load the contexts
		DH_ContextHandler contextHandler = DH_ContextHandler.getInstance();
		DO_ContextType contextType = DO_ContextType.getInstance();
		ConcreteOrder concrete = new ConcreteOrder();
		concrete.add(contextType.getOrderable(DO_ContextType.E_ContextOrderables.NAME.def),E_OrderModifier.DESC);
		DO_Context[] tempcontexts = new DO_Context[0];
		try {
			tempcontexts = contextHandler.getAll(contextType,null,concrete).toArray(new DO_Context[0]);
		} catch (DaishoDB_Exception e1) {
			e1.printStackTrace();
		}
		// The contexts are reloaded and the budget and timeslot lists are rebuilt in the same
		// order. Index i of budgets and tslots always belongs to contexts.get(i).
		contexts.clear();
		// then add each context one by one
		for (DO_Context context : tempcontexts)
		{
			contexts.add(context);
		}
		
		filterBudget = DT_Utils
				.generateDateFilter(sd, ed, DO_Budget_Type.E_DaishoBudgetAttr.START.def
						.createAttrType(budgetType), DO_Budget_Type.E_DaishoBudgetAttr.END.def
						.createAttrType(budgetType));
		filterTS = DT_Utils.generateDateFilter(sd, ed, DO_TimeslotType.E_DaishoTimeslotAttr.START.def
						.createAttrType(tslotType), DO_TimeslotType.E_DaishoTimeslotAttr.END.def
						.createAttrType(tslotType));
		
		// load the budgets
		budgets = new ArrayList<ArrayList<DO_Budget>>(contexts.size());
		tslots = new ArrayList<ArrayList<ITimeslot>>(contexts.size());
		for(int index=0;index<contexts.size();index++)
		{
			budgets.add(new ArrayList<DO_Budget>(contexts.get(index).getBudgets(filterBudget)));
			tslots.add(new ArrayList<ITimeslot>(contexts.get(index).getTimeslots(filterTS)));
		}
	}
	/**
	 * Recalculates the start date to the first day of the displayed week.
	 */
	private GregorianCalendar recalcStartDate(GregorianCalendar par_start_date, boolean isSelected)
	{
		GregorianCalendar start_date=(GregorianCalendar)par_start_date.clone();
		
		// If a weekend date is selected in five-day mode, days switches to 7 permanently. Later
		// calls then also use the seven-day rule.
		if(isSelected&&days==5 && (start_date.get(GregorianCalendar.DAY_OF_WEEK)==GregorianCalendar.SATURDAY || 
				start_date.get(GregorianCalendar.DAY_OF_WEEK)==GregorianCalendar.SUNDAY))
			days=7;
		
		switch(days)
		{
			case 5:
				// Five-day mode moves a Saturday or Sunday forward to the next Monday. It then
				// walks back to Monday. For example, a Wednesday goes back two days.
				while(start_date.get(GregorianCalendar.DAY_OF_WEEK)==GregorianCalendar.SATURDAY || 
						start_date.get(GregorianCalendar.DAY_OF_WEEK)==GregorianCalendar.SUNDAY)
					start_date.add(GregorianCalendar.DAY_OF_MONTH,1);
				while(start_date.get(GregorianCalendar.DAY_OF_WEEK)>GregorianCalendar.MONDAY)
					start_date.add(GregorianCalendar.DAY_OF_MONTH,-1);
				break;
			case 7:
				// Sunday (value 1) is not greater than MONDAY (value 2), so it needs its own
				// check. Either way the result is the Monday on or before the date.
				while(start_date.get(GregorianCalendar.DAY_OF_WEEK)>GregorianCalendar.MONDAY ||
						start_date.get(GregorianCalendar.DAY_OF_WEEK)==GregorianCalendar.SATURDAY || 
						start_date.get(GregorianCalendar.DAY_OF_WEEK)==GregorianCalendar.SUNDAY)
					start_date.add(GregorianCalendar.DAY_OF_MONTH,-1);
				break; 
		}
		return start_date;
	}

	/**
	 * Check if two periods intersect
	 * @param sd first period start
	 * @param ed first period end
	 * @param sd1 second period start
	 * @param ed1 second period end
	 * @return if the ranges intersect
	 */
	private boolean isIncluded(GregorianCalendar sd, GregorianCalendar ed, GregorianCalendar sd1, GregorianCalendar ed1)
	{
		// Inclusive overlap check. Periods that only touch at one instant still count as
		// intersecting.
		if((sd1.compareTo(ed)<=0 && ed1.compareTo(sd)>=0))
			return true;
		return false;
	}

	/**
	 * Updates existing budget in local "cache" and returns the updated one
	 * @param budget updated budget
	 * @return updated budget
	 */
	private DO_Budget updateBudgets(DO_Budget budget)
	{
		DO_Budget ret=null;	
		for(ArrayList<DO_Budget> objects : budgets)
		{
			for(int index=0;index<objects.size();index++)
			{
				// The cached budget is matched by primary key and replaced in place, so it keeps
				// its context index.
				if(objects.get(index).getPrimaryKey().equals(budget.getPrimaryKey()))
				{
					// The old object is returned only when start or end changed. It gets the new
					// value and unit, so callers can redraw components that covered the old date
					// range. Otherwise the result is null.
					if(!objects.get(index).getStart().equals(budget.getStart()) ||
							!objects.get(index).getEnd().equals(budget.getEnd()))
					{
						ret = objects.get(index);
						ret.setValue(budget.getValue());
						ret.setUnit(budget.getUnitKey().code());
					}
					objects.set(index,budget);
					return ret;
				}
	
			}
		}
		return ret;
	}
	/**
	 * Moves the timeslot in the local "cache" to the list of its context
	 * @param ts updated timeslot
	 * @return always null
	 */
	private DO_Timeslot updateTS(DO_Timeslot ts)
	{
		DO_Timeslot ret=null;	
		for(ArrayList<ITimeslot> objects : tslots)
		{
			// contains and remove rely on equality of the timeslot. At most one list is changed
			// before the timeslot is added to its context's list.
			if(objects.contains(ts))
			{
				objects.remove(ts);
				break;
			}
		}
		int indice = contexts.indexOf(ts.getContext());
		// If the context is not in the cache, indexOf gives -1 and the timeslot is not added.
		if(indice!=-1)
			tslots.get(indice).add(ts);
		return ret;
	}
	/**
	 * Updates the Context in local memory
	 * @param context
	 */
	private void updateContexts(DO_Context context)
	{
		ArrayList<ITimeslot> tempTS = null;
		ArrayList<DO_Budget> tempBudgets = null;
		// The context, its timeslots and its budgets are removed together, so the three lists stay
		// aligned.
		for(int index=0;index<contexts.size();)
		{
			if(contexts.get(index).getPrimaryKey().equals(context.getPrimaryKey()))
			{
				tempTS = tslots.get(index);
				tempBudgets = budgets.get(index);
				contexts.remove(index);
				tslots.remove(index);
				budgets.remove(index);
				break;
			}
			else
				index++;
		}
		// then add the context on his place
		for(int index=0;index<contexts.size();index++)
		{
			// Reinsertion uses a case-insensitive comparison and goes before the first smaller
			// name, keeping descending order. If the context was not cached before, the lists
			// added for it are null.
			if(contexts.get(index)
					.getName().compareToIgnoreCase(context.getName()) < 0)
			{
				contexts.add(index,context);
				tslots.add(index,tempTS);
				budgets.add(index,tempBudgets);
				break;
			}
		}
		// A name smaller than or equal to all others goes to the end.
		if(!contexts.contains(context))
		{
			contexts.add(context);
			tslots.add(tempTS);
			budgets.add(tempBudgets);
		}
	}

    public int getTimeUnit() {
        return comboSelectUnit.getSelectionIndex();
    }

    /**
     * Retrieves from all components in the diagram the maximum and sets it
     *
     */
    private void setMaxHours()
    {
		float temp=0;
		maxHours=0;
		for(CompBudgetTS comp:budgetTimeSlots)
		{
			temp=comp.getMaximum();
			if(maxHours<temp)
				maxHours=temp;
		}
		// The maximum is never shown below the unit's hour budget. Values above it are rounded up
		// to the next multiple of 10. For example, 43 becomes 50, and 50 stays 50.
		if(((int)((maxHours)/1)<hours)) // if the maximum is bellow the "work day"
		{
			maxHours=hours;
		}
		else if(((int)((maxHours)/1)%10)!=0)
		{
			maxHours = maxHours + (float)(10-((int)((maxHours)/1)%10));
		}

		// check against the minimum (hours a day/week/month) - otherwise component won't draw
		if(((int)((maxHours)/1)>hours))
			for(CompBudgetTS comp:budgetTimeSlots)
			{
				comp.setHours(((int)((maxHours)/1)));
			}
		else
			for(CompBudgetTS comp:budgetTimeSlots)
			{
				comp.setHours(hours);
			}

    }

    
    public void updateSelectedDate(GregorianCalendar selectedDate) {
		this.startDate=selectedDate;
	}

	public void propertyChange(PropertyChangeEvent event) {
    	// the work budget hours have changed
    	if(event.getProperty().equals("WEEKDAY_WORK_BUDGET")||
    			event.getProperty().equals("WEEKEND_WORK_BUDGET"))
    	{
    		refresh(true);
    	}
    }

	/**
	 * Listen for events concerning objects of type DO_Budget
	 * 
	 */
	protected class MyBudgetLister extends DO_ObjectTypeListener_Adapter
	{
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist)
		{
			refresh(true);
		}
		
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList)
		{
			refresh(true);
		}
		public void postStore_updated(Long id,List<? extends DO_DaishoObject> updatedObjectsList)
		{
	   		// Each updated budget is applied to the cache, and each component gets its overlapping
	   		// budgets again.
	   		for(DO_DaishoObject object : updatedObjectsList)
	   		{
				DO_Budget res=null;
	   			DO_Budget budget = (DO_Budget)object;
				// update the containing data
				for(CompBudgetTS comp:budgetTimeSlots)
				{
					GregorianCalendar sd=comp.getStart();
					GregorianCalendar ed=comp.getEnd();
					res=updateBudgets(budget);
	   				comp.setBudgets(getRelevantBudgets(budgets,sd, ed));
	   			}
				// A non-null result means the dates changed. Components overlapping the old range
				// are filtered again as well.
				if(res!=null)
					for(CompBudgetTS comp:budgetTimeSlots)
					{
						GregorianCalendar sd=comp.getStart();
						GregorianCalendar ed=comp.getEnd();
						if(isIncluded(sd,ed,res.getStart(),res.getEnd()))
							comp.setBudgets(getRelevantBudgets(budgets,sd, ed));
		   			}
				// The maximum is recalculated before the budgets are redrawn and the scale is
				// rebuilt, since both depend on it.
				setMaxHours();			
				for(CompBudgetTS comp:budgetTimeSlots)
				{
					comp.refreshBudgets();
		   		}
				createScale();
	   		}
			
		}

		public void postStore_bulkModified(Long id)
	    {
			refresh(true);
	    }
	}
	
	/**
	 * Listen for events concerning objects of type DO_Context
	 * 
	 */
	protected class MyContextListener extends DO_ObjectTypeListener_Adapter
	{
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist)
		{
			for(DO_DaishoObject object : createdObjectslist)
	   		{
				DO_Context context = (DO_Context)(Object)object;
				// find the place to add it
				for(int index=0;index<contexts.size();index++)
				{
					// The case-sensitive comparison places the new context before the first name
					// that sorts below it. The two data lists get matching empty entries.
					if(contexts.get(index)
							.getName().compareTo(context.getName()) < 0)
					{
						contexts.add(index,context);
						budgets.add(index,new ArrayList<DO_Budget>());
						tslots.add(index,new ArrayList<ITimeslot>());
						break;
					}
				}
				// No smaller name was found, so the context is appended at the end.
				if(!contexts.contains(context))
				{
					contexts.add(context);
					budgets.add(new ArrayList<DO_Budget>());
					tslots.add(new ArrayList<ITimeslot>());
				}
				for(CompBudgetTS comp:budgetTimeSlots)
				{
	   				comp.setContexts(contexts.toArray(new DO_Context[contexts.size()]));
				}
			}
			
		}
		
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList)
		{
			for(DO_DaishoObject object : deletedObjectsList)
	   		{
				DO_Context context = (DO_Context)(Object)object;
				int index = contexts.indexOf(context);
				if(index!=-1)
				{
					contexts.remove(index);
					if(budgets!=null && tslots!=null)
					{
						budgets.remove(index);
						tslots.remove(index);
					}
				}
				for(CompBudgetTS comp:budgetTimeSlots)
				{
	   				comp.setContexts(contexts.toArray(new DO_Context[contexts.size()]));
				}
			}
			
		}
		public void postStore_updated(Long id,List<? extends DO_DaishoObject> updatedObjectsList)
		{
	   		for(DO_DaishoObject object : updatedObjectsList)
	   		{
	   			DO_Context context = (DO_Context)(Object)object;
	   			updateContexts(context);
				// update the containing data
				for(CompBudgetTS comp:budgetTimeSlots)
				{
					GregorianCalendar sd = comp.getStart();
					GregorianCalendar ed = comp.getEnd();
	   				comp.setContexts(contexts.toArray(new DO_Context[contexts.size()]));
	   				comp.setTs(getRelevantTS(tslots,sd, ed));
	   				comp.setBudgets(getRelevantBudgets(budgets,sd, ed));
	   				comp.refreshBudgets();
	   				comp.refreshTS();
				}
				compGraphicalDisplay.layout();
	   		}
			
		}

		public void postStore_bulkModified(Long id)
	    {
			refresh(true);
	    }
	}
	
	/**
	 * Listen for events concerning objects of type DO_timeslot
	 * 
	 */
	protected class MyTimeSlotListener extends DO_ObjectTypeListener_Adapter
	{
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist)
		{
			for(DO_DaishoObject object : createdObjectslist)
	   		{
				DO_Timeslot ts = (DO_Timeslot)object;
				// actualize the info for the context
				int index = contexts.indexOf(ts.getContext());
				if(index!=-1)
					tslots.get(index).add(ts);
				else
					try {
						throw new Exception(Messages.getString("CompGraphicalBudget.9")); //$NON-NLS-1$
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			// The update path is reused to refresh the cache and redraw. updateTS removes the
			// timeslot just added and appends it again.
			postStore_updated(id, createdObjectslist);
		}
		
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList)
		{
			for(DO_DaishoObject object : deletedObjectsList)
	   		{
				DO_Timeslot ts = (DO_Timeslot)object;
				GregorianCalendar sd1 = ts.getStart();
				GregorianCalendar ed1 = ts.getEnd();
				// actualize the info for the context
				int index = contexts.indexOf(ts.getContext());
				if(index!=-1)
					tslots.get(index).remove(ts);
				else
					try {
						throw new Exception(Messages.getString("CompGraphicalBudget.11")); //$NON-NLS-1$
					} catch (Exception e) {
						e.printStackTrace();
					}
				// Only components whose period overlaps the deleted timeslot are given a new
				// filtered list.
				for(CompBudgetTS comp:budgetTimeSlots)
				{
					GregorianCalendar sd = comp.getStart();
					GregorianCalendar ed = comp.getEnd();
					if(isIncluded(sd,ed,sd1,ed1))
						comp.setTs(getRelevantTS(tslots,sd,ed));
				}
				setMaxHours();
				for(CompBudgetTS comp:budgetTimeSlots)
				{
					GregorianCalendar sd = comp.getStart();
					GregorianCalendar ed = comp.getEnd();
					if(isIncluded(sd,ed,sd1,ed1))
						comp.refreshTS();
				}
				createScale();				
			}
			
		}
		public void postStore_updated(Long id,List<? extends DO_DaishoObject> updatedObjectsList)
		{
	   		for(DO_DaishoObject object : updatedObjectsList)
	   		{
	   			DO_Timeslot ts = (DO_Timeslot)object;
				// update the containing data
				updateTS(ts);
				for(CompBudgetTS comp:budgetTimeSlots)
				{
					GregorianCalendar sd=comp.getStart();
					GregorianCalendar ed=comp.getEnd();
	   				comp.setTs(getRelevantTS(tslots,sd, ed));
	   			}
				setMaxHours();			
				for(CompBudgetTS comp:budgetTimeSlots)
				{
					comp.refreshTS();
		   		}
				createScale();				
	   		}
			
		}

		public void postStore_bulkModified(Long id)
	    {
			refresh(true);
	    }
	}

    public GregorianCalendar getTotal_end_day() {
		return total_end_day;
	}
    
}
