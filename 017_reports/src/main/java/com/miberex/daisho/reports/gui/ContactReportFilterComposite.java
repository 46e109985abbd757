/*
 * Builds the contact report panel and runs list or detail contact reports. Layout radios set the
 * detailed flag and enable the include-actions and include-history checkboxes. A checkbox switches
 * a StackLayout between a contact table and a detail filter group. Either source ends up in the
 * single filter field: the table through selectionChanged and buildFilter, which ORs a primary-key
 * equality test for each selected contact, and the detail group through filterChanged. The
 * generate button passes that filter, the title, the include flags and the chosen format to a
 * detail or list report action, while setMemento and getMemento forward view state to the contact
 * table only.
 */
package com.miberex.daisho.reports.gui;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui.tables.InconsistentTypeException;
import com.miberex.daisho.gui.tables.UnsupportedTypeException;
import com.miberex.daisho.gui.tables.impl.contact.ContactVirtualTableViewer;
import com.miberex.daisho.gui_core.filters.DF_ContactDetailFilterGroup;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.filters.IFilterChangedListener;
import com.miberex.daisho.reports.ReportGenerator;
import com.miberex.daisho.reports.actions.ContactDetailReportAction;
import com.miberex.daisho.reports.actions.ContactListReportAction;
import com.miberex.daisho.reports.titles.ReportTitleComposite;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;

/**
 * This is a composite used in the Report window for building a result of a contact report.
 * 
 */
public class ContactReportFilterComposite extends Composite implements IFilterChangedListener, ISelectionChangedListener {

	/** The report title composite. */
	final ReportTitleComposite reportTitleComposite;

	/** The single contact filter group. */
	final ContactVirtualTableViewer singleContactFilterGroup;

	/** The generate report button. */
	final Button generateReportButton;

	/** The html pdf. */
	final Combo htmlPdf;

	/** The stack layout. */
	private StackLayout stackLayout;

	/** The Constant CONTACT_TYPE. */
	private static final DO_Contact_Type CONTACT_TYPE = DO_Contact_Type.getInstance();

	/** The Constant PRIMARY_KEY_TYPE. */
	private static final DA_DaishoAttrType PRIMARY_KEY_TYPE = CONTACT_TYPE.getPrimaryKeyType();

	/** The Constant EQUALS. */
	private static final E_FilterOp EQUALS = E_FilterOp.EQ;

	/** The filter. */
	private FilterExpr filter = null;

	/** The detailed. */
	private boolean detailed = false;

	/** The show actions. */
	private boolean showActions = true;

	/** The show history. */
	private boolean showHistory = true;

	/** The single multi contact. */
	private Composite singleMultiContact;

	/** The report type group. */
	private final Group reportTypeGroup;

	/** The details filter group. */
	private DF_ContactDetailFilterGroup detailsFilterGroup = null;

	/** The include history button. */
	private final Button includeHistoryButton;

	/** The include actions button. */
	private final Button includeActionsButton;

	/**
	 * Instantiates a new contact report filter composite.
	 *
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public ContactReportFilterComposite(Composite parent, int style) {
		super(parent, style);

		// The first row holds the options group and the title/stack composite. The second row
		// holds an empty Label in the left cell and the button row in the right cell.
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		// ///////////////////////////////////////////////////////////////////////////
		// TOP LEFT PANEL - REPORT OPTIONS
		// ///////////////////////////////////////////////////////////////////////////
		reportTypeGroup = new Group(this, SWT.NONE);
		reportTypeGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		reportTypeGroup.setLayout(new GridLayout());
		reportTypeGroup.setText(Messages.getString("ContactReportFilterComposite.0")); //$NON-NLS-1$

		final Group reportContentsGroup = new Group(reportTypeGroup, SWT.NONE);
		reportContentsGroup.setLayout(new GridLayout());
		reportContentsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		reportContentsGroup.setText(Messages.getString("ContactReportFilterComposite.1")); //$NON-NLS-1$

		final Button simpleLayoutButton = new Button(reportContentsGroup, SWT.RADIO);
		simpleLayoutButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				detailed = false;
				includeButtonsEnabled(false);

			}
		});
		// The simple layout is preselected, matching detailed = false and the include checkboxes
		// being created disabled.
		simpleLayoutButton.setSelection(true);
		simpleLayoutButton.setText(Messages.getString("ContactReportFilterComposite.2")); //$NON-NLS-1$

		final Button detailedLayoutButton = new Button(reportContentsGroup, SWT.RADIO);
		detailedLayoutButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				detailed = true;
				includeButtonsEnabled(true);

			}
		});
		detailedLayoutButton.setText(Messages.getString("ContactReportFilterComposite.3")); //$NON-NLS-1$

		final Group reportContentsGroup_1 = new Group(reportTypeGroup, SWT.NONE);
		reportContentsGroup_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		reportContentsGroup_1.setLayout(new GridLayout());
		reportContentsGroup_1.setText(Messages.getString("ContactReportFilterComposite.4")); //$NON-NLS-1$

		includeActionsButton = new Button(reportContentsGroup_1, SWT.CHECK);
		// The checkbox starts disabled because the simple layout is the default; only selecting
		// the detailed layout enables it.
		includeActionsButton.setEnabled(false);
		includeActionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The checked state survives while the checkbox is disabled, so the choice made
				// earlier still applies when the user switches back to the detailed layout.
				showActions = includeActionsButton.getSelection();
			}
		});
		includeActionsButton.setSelection(true);
		includeActionsButton.setText(Messages.getString("ContactReportFilterComposite.5")); //$NON-NLS-1$

		includeHistoryButton = new Button(reportContentsGroup_1, SWT.CHECK);
		includeHistoryButton.setEnabled(false);
		includeHistoryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				showHistory = includeHistoryButton.getSelection();
			}
		});
		includeHistoryButton.setSelection(true);
		includeHistoryButton.setText(Messages.getString("ContactReportFilterComposite.6")); //$NON-NLS-1$

		// The checkbox is checked programmatically at 549, which does not fire this listener. The
		// initial stack state is therefore set directly at 576, and the two must be kept in
		// agreement.
		final Button selectASingleButton = new Button(reportTypeGroup, SWT.CHECK);
		selectASingleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					boolean asingle = selectASingleButton.getSelection();
					showContactDetailsFilter(asingle);
				} catch (Exception e1) {
					// Exceptions from switching panels are only printed; the checkbox stays
					// toggled even if the stack did not change.
					e1.printStackTrace();
				}
			}
		});
		selectASingleButton.setText(Messages.getString("ContactReportFilterComposite.7")); //$NON-NLS-1$
		selectASingleButton.setSelection(true);

		final Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		// ///////////////////////////////////////////////////////////////////////////
		// TOP RIGHT PANEL - SINGLE CONTACT SELECTION
		// ///////////////////////////////////////////////////////////////////////////
		reportTitleComposite = new ReportTitleComposite(composite, SWT.NONE);
		reportTitleComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		singleMultiContact = new Composite(composite, SWT.NONE);
		stackLayout = new StackLayout();
		singleMultiContact.setLayout(stackLayout);
		singleMultiContact.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		try {
			singleContactFilterGroup = new ContactVirtualTableViewer(singleMultiContact, SWT.FULL_SELECTION);
			singleContactFilterGroup.addSelectionChangedListener(this);
		} catch (Exception e1) {
			// The table field is final and the constructor declares no checked exceptions, so any
			// failure here is rethrown unchecked and construction of the whole composite is
			// aborted.
			throw new RuntimeException(e1);
		}

		detailsFilterGroup = new DF_ContactDetailFilterGroup(singleMultiContact, SWT.NONE);
		// The detail group reports its expression through the same filterChanged method that
		// buildFilter uses for the table, so both sources share one storage path.
		detailsFilterGroup.addFilterChangedListener(this);

		// The contact table is shown first, consistent with the checked single-selection checkbox.
		stackLayout.topControl = singleContactFilterGroup;

		// empty cell of the first grid column
		new Label(this, SWT.NONE);

		final Composite composite_1 = new Composite(this, SWT.NONE);
		final GridData gd_composite_1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_composite_1.widthHint = 836;
		composite_1.setLayoutData(gd_composite_1);
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite_1.setLayout(gridLayout_1);

		htmlPdf = new Combo(composite_1, SWT.READ_ONLY);
		htmlPdf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		// populate the type combo
		htmlPdf.add("HTML"); //$NON-NLS-1$
		htmlPdf.add("PDF"); //$NON-NLS-1$
		// As in the calendar panel, the combo is read-only and defaults to "HTML", so
		// generateReport never gets an empty format string.
		htmlPdf.select(0);

		generateReportButton = new Button(composite_1, SWT.NONE);
		generateReportButton.setText(Messages.getString("ContactReportFilterComposite.8")); //$NON-NLS-1$
		generateReportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				String htmlOrPdf = htmlPdf.getText();

				ContactReportFilterComposite.this.generateReport(htmlOrPdf);
			}
		});
	}

	/**
	 * Include buttons enabled.
	 *
	 * @param enable
	 *            the enable
	 */
	private void includeButtonsEnabled(final boolean enable) {
		includeHistoryButton.setEnabled(enable);
		includeActionsButton.setEnabled(enable);

	}

	/**
	 * Show contact details filter.
	 *
	 * @param asingle
	 *            the asingle
	 * @throws DaishoDB_Exception
	 *             the daisho db_ exception
	 * @throws InconsistentTypeException
	 *             the inconsistent type exception
	 * @throws UnsupportedTypeException
	 *             the unsupported type exception
	 */
	public void showContactDetailsFilter(boolean asingle) throws DaishoDB_Exception, InconsistentTypeException, UnsupportedTypeException {
		// Clearing the filter on every switch makes sure an expression built on the now hidden
		// panel is never used. A report generated right after switching, before any new selection
		// or filter change, passes a null filter.
		filter = null;
		if (asingle) {
			if (singleContactFilterGroup != null) stackLayout.topControl = singleContactFilterGroup;

		} else {
			if (detailsFilterGroup != null) stackLayout.topControl = detailsFilterGroup;
		}
		// A StackLayout only shows a new topControl after its composite is laid out again; the
		// outer layout call then resizes the surrounding panel.
		if (singleMultiContact != null) singleMultiContact.layout();
		layout();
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
		// The stored expression is replaced by each event, whether it comes from the detail group
		// or from buildFilter.
		filter = event.getFilter();
	}

	/**
	 * Generate report.
	 *
	 * @param htmlOrPdf
	 *            the html or pdf
	 */
	public void generateReport(String htmlOrPdf) {
		// getting input from GUI
		final String title = reportTitleComposite.getTitle();
		ReportGenerator.ReportType reportType;

		// Any combo text other than "HTML" selects PDF.
		if (htmlOrPdf.equals("HTML")) { //$NON-NLS-1$
			reportType = ReportGenerator.ReportType.HTML;
		} else {
			reportType = ReportGenerator.ReportType.PDF;
		}

		// Only the detail report receives the include-actions and include-history flags; the list
		// report is given the filter with null as its second argument, so those checkbox values
		// have no effect there.
		if (detailed) {
			// Detail report
			ContactDetailReportAction action = new ContactDetailReportAction();
			action.setTitle(title);
			action.run(filter, showActions, showHistory, reportType);

		} else {
			// List report
			ContactListReportAction action = new ContactListReportAction();
			action.setTitle(title);
			action.run(filter, null, reportType);
		}
	}

	/**
	 * Sets the memento.
	 *
	 * @param memento
	 *            the new memento
	 */
	public void setMemento(IMemento memento) {
		// Only the contact table's state is restored; the detail filter group takes no part in the
		// memento.
		if (singleContactFilterGroup != null) singleContactFilterGroup.restoreState(memento);
	}

	/**
	 * Gets the memento.
	 *
	 * @param memento
	 *            the memento
	 */
	public void getMemento(IMemento memento) {
		if (singleContactFilterGroup != null) singleContactFilterGroup.saveState(memento);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection sel = event.getSelection();
		// A selection that is not structured, or whose first element is not a DO_Contact, is
		// ignored, and the previously stored filter is left unchanged.
		if (!(sel instanceof StructuredSelection)) return;

		StructuredSelection selection = (StructuredSelection) sel;
		Object object = selection.getFirstElement();
		if (!(object instanceof DO_Contact)) return;

		// The whole selection is passed on, not just its first element, so a multi-row selection
		// produces one combined filter.
		buildFilter(selection.toList());
	}

	/**
	 * Builds the filter.
	 *
	 * @param list
	 *            the list
	 */
	private void buildFilter(List<?> list) {
		// Each DO_Contact adds an equality test on its primary key, joined by OR and nested to the
		// left. For example, selecting contacts with keys A, B and C yields ((A OR B) OR C).
		// Elements that are not contacts are skipped, and an empty list leaves filterExpr null,
		// which clears the stored filter.
		FilterExpr filterExpr = null;
		for (Object object : list) {
			if (object instanceof DO_Contact) {
				DO_Contact contact = (DO_Contact) object;
				PrimaryKey key = contact.getPrimaryKey();
				FilterExpr refiltr = new BLeafFilter(PRIMARY_KEY_TYPE, EQUALS, key);
				if (filterExpr == null)
					filterExpr = refiltr;
				else
					filterExpr = new FilterComposition(filterExpr, E_LogOp.OR, refiltr);
			}
		}
		// The result goes through filterChanged, so it replaces the stored filter exactly as a
		// change from the detail group would.
		filterChanged(new FilterChangedEvent(this, filterExpr));
	}
}
