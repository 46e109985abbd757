/*
 * Shows one planning period as two side-by-side columns: budget entries on the left and timeslots
 * on the right, under a label with the period's dates. Callers must call initializeValues first,
 * then createComponents, because createComponents reads the stored contexts, arrays, dates and
 * hours, and builds the two CompBudgetColumn children. Every later call dereferences those
 * columns: getMaximum, setHours, draw and the refresh methods. New data arrives through
 * setBudgets, setTs or setContexts, but a column only shows it after the matching refresh method
 * runs.
 */
package com.miberex.daisho.cal.planning;

import com.miberex.daisho.core.business.obj.DO_Budget;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Timeslot;
import com.miberex.daisho.core.interfaces.E_Budget_Entry_Type;
import com.miberex.daisho.core.prefs.Core_Preferences;

import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class CompBudgetTS extends Composite {

	/**
	 * These fields hold clones made in initializeValues, and getStart and getEnd return these same
	 * objects.
	 */
	private GregorianCalendar startDate;
	private GregorianCalendar endDate;
	/**
	 * Kept equal to the hours value given to both columns, so that setHours can tell whether
	 * anything changed.
	 */
	private int hours;

	private DO_Context[] contexts;
	private DO_Budget[] budgets;
	private DO_Timeslot[] tslots;

	private CompBudgetColumn compBudget; 
	private CompBudgetColumn compSched;
	private Label label;
	private Group group;
	private E_Budget_Entry_Type selectedTimeUnit;


	/**
	 * @param parent the parent
	 * @param style the style
	 */
	public CompBudgetTS(Composite parent, int style) {
		super(parent, style);

		setLayout(new GridLayout());
	}

	/**
	 * Only stores the values and builds no widgets. The arrays are kept by reference, while the
	 * calendars are cloned, so later changes to the caller's calendars do not move this period.
	 */
	public void initializeValues(DO_Context[] contexts, DO_Budget[] budgets, DO_Timeslot[] tslots, 
			GregorianCalendar sd, GregorianCalendar ed, int hours, E_Budget_Entry_Type timeUnit) {

		this.contexts = contexts;
		this.budgets = budgets;
		this.tslots = tslots;
		this.startDate = (GregorianCalendar) sd.clone();
		this.endDate = (GregorianCalendar) ed.clone();
		this.hours = hours;
		this.selectedTimeUnit = timeUnit;
	}

	/**
	 * Both columns are recomputed first, so the totals match the current time unit. For example, a
	 * budget total of 12.5 and a timeslot total of 9 return 12.5.
	 */
	public float getMaximum(){
		compBudget.computeValues(selectedTimeUnit);
		compSched.computeValues(selectedTimeUnit);				

		float maxBudgets = compBudget.getTotalWeights();
		float maxTS = compSched.getTotalWeights();

		return (maxBudgets > maxTS ? maxBudgets : maxTS);
	}

	/**
	 * @param nbHours the number of hours
	 * @return true if the number of hours has changed
	 */
	public boolean setHours(int nbHours) {
		boolean ret = false;
		// Nothing is recomputed or redrawn for an unchanged value. With hours at 8, setHours(8)
		// returns false, while setHours(6) updates both columns and returns true.
		if (hours != nbHours) {
			hours = nbHours;
			ret = true;
			compBudget.setHours(nbHours);
			compBudget.computeValues(selectedTimeUnit);				
			compBudget.drawElements();

			compSched.setHours(nbHours);
			compSched.computeValues(selectedTimeUnit);				
			compSched.drawElements();
		}
		return ret;
	}

	public int getHours() {
		return this.hours;
	}

	/**
	 * Must run after initializeValues and before any method that uses compBudget, compSched, label
	 * or group.
	 */
	public void createComponents() {
		label = new Label(this, SWT.NONE);
		label.setAlignment(SWT.CENTER);
		GridData gd_label = new GridData(SWT.FILL, SWT.FILL, true, false);
		label.setLayoutData(gd_label);
		String strDateformatShort = Core_Preferences.getInstance().getDatePrintFormatShort();
		// The short print format from the preferences is applied to Date objects built from the
		// stored calendars' milliseconds.
		label.setText(String.format(strDateformatShort, new Date(startDate.getTimeInMillis())) + " - " +
				String.format(strDateformatShort, new Date(endDate.getTimeInMillis())));

		group = new Group(this, SWT.NONE);
		GridData gd_group = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_group.heightHint = 103;
		group.setLayoutData(gd_group);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 1;
		gridLayout.verticalSpacing = 0;
		// There are three columns: the budget column, the separator label and the schedule column,
		// in the order they are created below.
		gridLayout.numColumns = 3;
		group.setLayout(gridLayout);

		compBudget = new CompBudgetColumn(group, SWT.NONE);
		// This column is fed the budget entries and true as its last argument.
		compBudget.initializeValues(contexts, budgets, startDate, endDate, hours, true);

		// Separator between the budget and the schedule columns
		final Label spacerLabel = new Label(group, SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		spacerLabel.setLayoutData(gridData);

		compSched = new CompBudgetColumn(group, SWT.NONE);
		// This column is fed the timeslots instead of the budgets and false as its last argument.
		// It shares the same contexts, period and hours.
		compSched.initializeValues(contexts, tslots, startDate, endDate, hours, false);

		GridData gd_compBudget = new GridData(SWT.FILL, SWT.FILL, true, false);
		compBudget.setLayoutData(gd_compBudget);
		GridLayout gridLayoutBudget = new GridLayout();
		gridLayoutBudget.horizontalSpacing = 0;
		gridLayoutBudget.verticalSpacing = 0;
		gridLayoutBudget.marginHeight = 0;
		gridLayoutBudget.marginWidth = 0;
		compBudget.setLayout(gridLayoutBudget);


		GridData gd_compSched = new GridData(SWT.FILL, SWT.FILL, true, false);
		compSched.setLayoutData(gd_compSched);
		GridLayout gridLayoutSched = new GridLayout();
		gridLayoutSched.horizontalSpacing = 0;
		gridLayoutSched.verticalSpacing = 0;
		gridLayoutSched.marginHeight = 0;
		gridLayoutSched.marginWidth = 0;
		compSched.setLayout(gridLayoutSched);
		// Lays the group out again after the children's layout data is set, so the columns get
		// their sizes.
		group.layout();
	}

	/**
	 * Only redraws with the values already computed, and does not recompute them.
	 */
	public void draw() {
		compBudget.drawElements();
		compSched.drawElements();
		group.layout();  
	}

	/**
	 * Only stores the array. The budget column keeps its old data until refreshBudgets is called.
	 */
	public void setBudgets(DO_Budget[] budgets) {
		this.budgets = budgets;
	}

	public void setTs(DO_Timeslot[] timeslots) {
		this.tslots = timeslots;
	}

	/**
	 * Passes the stored budgets back into the column, then recomputes with the selected time unit
	 * and redraws.
	 */
	public void refreshBudgets() {
		compBudget.initializeValues(contexts, budgets, startDate, endDate, hours, true);
		compBudget.computeValues(selectedTimeUnit);
		compBudget.drawElements();
	}

	/**
	 * Same steps as refreshBudgets, but for the schedule column and the stored timeslots.
	 */
	public void refreshTS() {
		compSched.initializeValues(contexts, tslots, startDate, endDate, hours, false);
		compSched.computeValues(selectedTimeUnit);
		compSched.drawElements();
	}

	public void refreshColors(DO_Context context) {
		this.compBudget.updateColors(context);
		this.compSched.updateColors(context);
	}

	/**
	 * Uses the no-year date format, unlike createComponents, and passes the calendars themselves
	 * to String.format. The layout call lets the label resize to the new text.
	 */
	public void refreshLabel() {
		String dateFormat = Core_Preferences.getInstance().getDatePrintFormatNoYear();
		label.setText(String.format(dateFormat, startDate) +
				" - " + String.format(dateFormat, endDate) );
		this.layout();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		compBudget.dispose();
		compSched.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * @return the startDate
	 */
	public GregorianCalendar getStart() {
		return startDate;
	}
	/**
	 * @return the endDate
	 */
	public GregorianCalendar getEnd() {
		return endDate;
	}

	public void setContexts(DO_Context[] contexts) {
		this.contexts = contexts;
	}
}
