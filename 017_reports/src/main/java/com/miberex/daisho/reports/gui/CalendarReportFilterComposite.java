/*
 * Builds the calendar report panel and runs the chosen report. Radio buttons pick custom selection
 * or show-all, and list or detail layout. A FilterComposite holding entry-type, time-span, state,
 * context and priority filters sends its combined expression back through filterChanged. The
 * listeners only set the showAll and showDetails flags and enable or disable the filter panel.
 * Pressing the generate button makes generateReport read those flags, the latest filter, the time
 * span and the title, and pass them to a list or detail report action; the title is stored after
 * the action has run.
 */
package com.miberex.daisho.reports.gui;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.filters.DF_ActionStateFilter;
import com.miberex.daisho.gui_core.filters.DF_ActionTypeFilter;
import com.miberex.daisho.gui_core.filters.DF_ContextFilterCombo;
import com.miberex.daisho.gui_core.filters.DF_PriorityFilter;
import com.miberex.daisho.gui_core.filters.DF_TimeSpanFilter;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.filters.FilterComposite;
import com.miberex.daisho.gui_core.filters.IFilterChangedListener;
import com.miberex.daisho.reports.ReportGenerator;
import com.miberex.daisho.reports.actions.CalendarDetailReportAction;
import com.miberex.daisho.reports.actions.CalendarListReportAction;
import com.miberex.daisho.reports.titles.ReportTitleComposite;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * This is a composite used in the report windows for building a result of a calendar report.
 * 
 */
public class CalendarReportFilterComposite extends Composite implements IFilterChangedListener {

	/** The html pdf. */
	private Combo htmlPdf;

	/** The filter. */
	private FilterExpr filter;

	/** The time filter. */
	private DF_TimeSpanFilter timeFilter;

	/** The comp filter. */
	private FilterComposite compFilter;

	/** The Constant ACTION_TYPE. */
	private static final DO_Action_Type ACTION_TYPE = DO_Action_Type.getInstance();

	/** The Constant MINIMUM_DATE. */
	private static final GregorianCalendar MINIMUM_DATE = DT_Utils.MIN_DATE_GREGORIAN;

	/** The Constant MAXIMUM_DATE. */
	private static final GregorianCalendar MAXIMUM_DATE = DT_Utils.MAX_DATE_GREGORIAN;

	/** The show details. */
	private boolean showDetails = false;

	/** The show all. */
	private boolean showAll = false;

	/** The report title composite. */
	final ReportTitleComposite reportTitleComposite;

	/**
	 * Instantiates a new calendar report filter composite.
	 *
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public CalendarReportFilterComposite(final Composite parent, final int style) {
		super(parent, style);
		// The filter stays null until the filter panel reports a change through filterChanged, so
		// a report generated before any change passes no filter expression.
		filter = null;

		// The two columns work together with the vertical span on the report-type group. That
		// group fills the left column of both rows, so the title/filter composite and the later
		// button row (composite_1) both land in the right column, one above the other.
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);

		final Group reportTypeGroup = new Group(this, SWT.NONE);
		// The vertical span of 2 is what pushes composite_1 into the right column under the filter
		// area; with a span of 1 it would drop under this group instead.
		final GridData gd_reportTypeGroup = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 2);
		reportTypeGroup.setLayoutData(gd_reportTypeGroup);
		reportTypeGroup.setLayout(new GridLayout());
		reportTypeGroup.setText(Messages.getString("CalendarReportFilterComposite.0")); //$NON-NLS-1$

		final Group selectionGroup = new Group(reportTypeGroup, SWT.NONE);
		selectionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		selectionGroup.setLayout(new GridLayout());
		selectionGroup.setText(Messages.getString("CalendarReportFilterComposite.4")); //$NON-NLS-1$

		final Button customSelectionButton = new Button(selectionGroup, SWT.RADIO);
		customSelectionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The custom-selection radio turns the filter panel on. Show-all turns it off, but
				// the filter last received is kept and is not passed when the report is
				// generated.
				showAll = false;
				setFiltersEnabled(true);
			}
		});
		// This default has to agree with the initial showAll = false and with
		// setFiltersEnabled(true) further down; changing one without the others leaves the widgets
		// out of step with the flags.
		customSelectionButton.setSelection(true);
		customSelectionButton.setText(Messages.getString("CalendarReportFilterComposite.5")); //$NON-NLS-1$

		final Button showAllButton = new Button(selectionGroup, SWT.RADIO);
		showAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showAll = true;
				setFiltersEnabled(false);
			}
		});
		showAllButton.setText(Messages.getString("CalendarReportFilterComposite.6")); //$NON-NLS-1$

		final Group styleGroup = new Group(reportTypeGroup, SWT.NONE);
		final GridData gd_styleGroup = new GridData(SWT.FILL, SWT.FILL, false, false);
		styleGroup.setLayoutData(gd_styleGroup);
		styleGroup.setLayout(new GridLayout());
		styleGroup.setText(Messages.getString("CalendarReportFilterComposite.1")); //$NON-NLS-1$

		final Button listViewButton = new Button(styleGroup, SWT.RADIO);
		listViewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDetails = false;
			}
		});
		// The list view is preselected to match the initial showDetails = false, so a report
		// generated without touching these buttons uses CalendarListReportAction.
		listViewButton.setSelection(true);
		listViewButton.setText(Messages.getString("CalendarReportFilterComposite.2")); //$NON-NLS-1$

		final Button detailsViewButton = new Button(styleGroup, SWT.RADIO);
		detailsViewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDetails = true;
			}
		});
		detailsViewButton.setText(Messages.getString("CalendarReportFilterComposite.3")); //$NON-NLS-1$

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);

		reportTitleComposite = new ReportTitleComposite(composite, SWT.NONE);
		reportTitleComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		final Group reportFiltersGroup = new Group(composite, SWT.NONE);
		reportFiltersGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		reportFiltersGroup.setText(Messages.getString("CalendarReportFilterComposite.7")); //$NON-NLS-1$
		FillLayout fillLayout = new FillLayout();
		reportFiltersGroup.setLayout(fillLayout);

		compFilter = new FilterComposite(reportFiltersGroup, SWT.NONE);
		// Registering this composite means every change in any child filter reaches filterChanged,
		// which replaces the stored expression.
		compFilter.addFilterChangedListener(this);

		RowLayout rowLayout1 = new RowLayout();
		// fill makes the filter widgets in a row share the same height, and the 5-pixel margins
		// pad the row above and below.
		rowLayout1.fill = true;
		rowLayout1.marginTop = 5;
		rowLayout1.marginBottom = 5;
		compFilter.setLayout(rowLayout1);

		// /////////////////////////////////////////////////////////////////////////////////////////////////////////
		// FILTERS FOR THE REPORT
		// /////////////////////////////////////////////////////////////////////////////////////////////////////////

		// Entry type filter
		DA_DaishoAttrType actionEntryTypeAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE.def.getAttrID());
		// The filter widgets are created as children of compFilter and are not kept in fields.
		// Only timeFilter is stored, because generateReport reads its start and end dates directly
		// instead of taking them from the combined expression.
		new DF_ActionTypeFilter(compFilter, SWT.BORDER, actionEntryTypeAttr);

		// Time span filter
		DA_DaishoAttrType actionStartAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID());
		timeFilter = new DF_TimeSpanFilter(compFilter, SWT.BORDER, actionStartAttr, DF_TimeSpanFilter.E_TimeSpanType.ACTION_TIMESPAN);

		// Action status filter
		DA_DaishoAttrType actionStatusAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.FINISHED.def.getAttrID());
		new DF_ActionStateFilter(compFilter, SWT.BORDER, actionStatusAttr);

		// Action context filter
		DA_DaishoAttrType actionContextAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.CONTEXT.def.getAttrID());
		new DF_ContextFilterCombo(compFilter, SWT.BORDER, actionContextAttr);

		// Priority filters
		DA_DaishoAttrType actionPriorityAttr = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.PRIORITY.def.getAttrID());
		new DF_PriorityFilter(compFilter, SWT.BORDER, actionPriorityAttr);

		Composite composite_1 = new Composite(this, SWT.NONE);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 2;
		composite_1.setLayout(gridLayout_2);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		// This enables the filter panel to match the preselected custom-selection radio; show-all
		// later disables it again.
		setFiltersEnabled(true);

		// Because the combo is read-only, its text can only be one of the entries added below.
		// generateReport compares that text with "HTML" and treats anything else as PDF.
		htmlPdf = new Combo(composite_1, SWT.READ_ONLY);
		htmlPdf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		// populate the type combo
		htmlPdf.add("HTML"); //$NON-NLS-1$
		htmlPdf.add("PDF"); //$NON-NLS-1$
		// Selecting index 0 makes getText return "HTML" by default, so the combo never hands an
		// empty string to generateReport.
		htmlPdf.select(0);

		final Button generateReportButton = new Button(composite_1, SWT.NONE);
		generateReportButton.setText(Messages.getString("CalendarReportFilterComposite.8")); //$NON-NLS-1$
		generateReportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				CalendarReportFilterComposite.this.generateReport(htmlPdf.getText());
				// The title is stored only after generateReport returns, so an exception during
				// generation would leave it unstored.
				reportTitleComposite.storeInputTitle();
			}
		});
		pack();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.filters.IFilterChangedListener#filterChanged(com.miberex.daisho.gui_core.filters.FilterChangedEvent)
	 */
	public void filterChanged(FilterChangedEvent event) {
		// The expression is overwritten, never merged, and it is kept even while show-all is
		// active; generateReport simply ignores it then.
		this.filter = event.getFilter();
	}

	/**
	 * Sets the filters enabled.
	 *
	 * @param enable
	 *            the new filters enabled
	 */
	private void setFiltersEnabled(boolean enable) {
		// Disabling the parent composite blocks input to all of the child filter widgets at once.
		compFilter.setEnabled(enable);
	}

	/**
	 * Generate report.
	 *
	 * @param htmlOrPdf
	 *            the html or pdf
	 */
	private void generateReport(String htmlOrPdf) {
		ReportGenerator.ReportType reportType;
		if (htmlOrPdf.equals("HTML")) { //$NON-NLS-1$
			reportType = ReportGenerator.ReportType.HTML;
		} else {
			reportType = ReportGenerator.ReportType.PDF;
		}
		// With showAll set, the dates and the filter all become null, and the padding below turns
		// the dates into the full fixed range. For example, with show-all chosen, start becomes
		// MINIMUM_DATE, end becomes MAXIMUM_DATE, and activeFilter is null. With a custom
		// selection and only an end date chosen, start is still padded to MINIMUM_DATE.
		GregorianCalendar start = showAll ? null : timeFilter.getStartDate();
		GregorianCalendar end = showAll ? null : timeFilter.getEndDate();
		final FilterExpr activeFilter = showAll ? null : filter;
		final String title = reportTitleComposite.getTitle();

		// An open range is padded with fixed bounds. A missing start becomes
		// DT_Utils.MIN_DATE_GREGORIAN and a missing end becomes DT_Utils.MAX_DATE_GREGORIAN.
		if (start == null)
			start = MINIMUM_DATE;
		if (end == null)
			end = MAXIMUM_DATE;

		// Both actions take the same four arguments; showDetails only decides which report design
		// is run.
		if (showDetails) {
			CalendarDetailReportAction action = new CalendarDetailReportAction();
			action.setTitle(title);
			action.run(start, end, activeFilter, reportType);

		} else {
			CalendarListReportAction action = new CalendarListReportAction();
			action.setTitle(title);
			action.run(start, end, activeFilter, reportType);
		}
	}
}
