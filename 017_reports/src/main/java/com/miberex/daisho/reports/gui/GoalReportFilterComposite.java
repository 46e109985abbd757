/*
 * Builds a report panel with a title area, a single-goal filter group, and a row holding an
 * output-format combo and a generate button. The filter group reports each change through
 * filterChanged, which caches the latest filter expression. When the button is pressed, its
 * handler reads that cached filter, the current title and the combo text, and passes them to a new
 * GoalListReportAction. Saved view state goes straight through to the filter group.
 */
package com.miberex.daisho.reports.gui;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.gui_core.filters.DF_SingleGoalFilter;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.filters.IFilterChangedListener;
import com.miberex.daisho.reports.ReportGenerator;
import com.miberex.daisho.reports.actions.GoalListReportAction;
import com.miberex.daisho.reports.titles.ReportTitleComposite;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

public class GoalReportFilterComposite extends Composite implements
		IFilterChangedListener {
	private static final Logger log = Logger
			.getLogger(GoalReportFilterComposite.class);
	final ReportTitleComposite reportTitleComposite;
	final Button generateReportButton;
	final Combo htmlPdf;

	/**
	 * Stays null until the filter group fires its first change event; a null filter reaches the
	 * report action as no filter.
	 */
	private FilterExpr filter = null;
	private DF_SingleGoalFilter singleGoalFilterGroup = null;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public GoalReportFilterComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);

		reportTitleComposite = new ReportTitleComposite(this, SWT.NONE);
		reportTitleComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
				true, false));

		singleGoalFilterGroup = new DF_SingleGoalFilter(this, SWT.NONE);
		GridData gd_singleGoalFilterGroup = new GridData(SWT.FILL, SWT.FILL, true, true);
		singleGoalFilterGroup.setLayoutData(gd_singleGoalFilterGroup);
		singleGoalFilterGroup.setText(Messages
				.getString("GoalReportFilterComposite.0")); //$NON-NLS-1$
		// Registering here is what keeps the filter field current; without it every report would
		// run with a null filter.
		singleGoalFilterGroup.addFilterChangedListener(this);

		Composite composite = new Composite(this, SWT.NONE);
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false);
		composite.setLayoutData(gd_composite);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);

		htmlPdf = new Combo(composite, SWT.READ_ONLY);
		htmlPdf.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, true, false));
		htmlPdf.add("HTML"); //$NON-NLS-1$
		htmlPdf.add("PDF"); //$NON-NLS-1$
		// Selecting index 0 makes the combo read HTML until the user picks PDF, so generateReport
		// never sees empty text on a first press.
		htmlPdf.select(0);

		generateReportButton = new Button(composite, SWT.NONE);
		generateReportButton.setText(Messages
				.getString("GoalReportFilterComposite.1")); //$NON-NLS-1$
		generateReportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String format = htmlPdf.getText();
				generateReport(format);
			}
		});

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Only stores the expression; no report is produced until the button is pressed.
	 */
	public void filterChanged(final FilterChangedEvent event) {
		this.filter = event.getFilter();
	}

	/**
	 * Restoring and saving both delegate to the filter group, so only its state persists, not the
	 * title or the format choice.
	 */
	public void setMemento(IMemento memento) {
		this.singleGoalFilterGroup.restoreState(memento);
	}

	public void getMemento(IMemento memento) {
		this.singleGoalFilterGroup.saveState(memento);
	}

	private void generateReport(String format) {
		ReportGenerator.ReportType type;
		// Any text other than exactly HTML selects PDF.
		if (format.equals("HTML")) { //$NON-NLS-1$
			type = ReportGenerator.ReportType.HTML;
		} else {
			type = ReportGenerator.ReportType.PDF;
		}
		String title = reportTitleComposite.getTitle();
		try {
			if (filter != null) {
				GoalListReportAction reportAction = new GoalListReportAction();
				reportAction.setTitle(title);
				reportAction.run(filter, null, type);
			} else {
				GoalListReportAction reportAction = new GoalListReportAction();
				reportAction.setTitle(title);
				reportAction.run(null, null, type);
			}
		} catch (RuntimeException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

}
