/*
 * Dialog that asks for an age threshold for archiving or unarchiving mail and reports it as a day
 * count through getDays. The threshold can be given either as a number of days or as a calendar
 * date. The archive flag given to the constructor picks the title and labels for archive or
 * unarchive wording. Two radio buttons switch which input group is enabled. A combo of preset
 * spans fills the spinner, and a popup picker fills the date field. okPressed turns whichever
 * input is active into days before the dialog closes.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.gui_core.widgets.PopupDateSelect2;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class ArchiveDialog extends Dialog {

	/**
	 * Preset spans shown in the combo, where toString supplies the localized label. Picking an
	 * entry copies its days into the spinner. SELECT is the initial prompt entry and carries -1.
	 */
	private enum TimeSpan {
		SELECT(Messages.getString("ArchiveDialog.6"), -1), ONE_WEEK(Messages.getString("ArchiveDialog.7"), 7), TWO_WEEKS(Messages.getString("ArchiveDialog.8"), 14), ONE_MONTH(Messages.getString("ArchiveDialog.9"), 30), THREE_MONTHS(Messages.getString("ArchiveDialog.10"), 90), SIX_MONTHS(Messages.getString("ArchiveDialog.11"), 180), ONE_YEAR(Messages.getString("ArchiveDialog.12"), 365);

		final String string;
		final int days;

		private TimeSpan(String string, int days) {
			this.string = string;
			this.days = days;
		}

		@Override
		public String toString() {
			return string;
		}
	}
	
	private static final String ARCHIVE = Messages.getString("ArchiveDialog.0");
	private static final String UNARCHIVE = Messages.getString("ArchiveDialog.1");
	private static final String OLDER_THAN = Messages.getString("ArchiveDialog.2");
	private static final String NEWER_THAN = Messages.getString("ArchiveDialog.3");
	private static final String BEFORE_DATE = Messages.getString("ArchiveDialog.4");
	private static final String AFTER_DATE = Messages.getString("ArchiveDialog.5");

	final String title;
	final String olderThan;
	final String before;

	/**
	 * Starts as the caller's default, which seeds both the spinner and the date field. okPressed
	 * overwrites it with the user's choice, which getDays then returns.
	 */
	private int days;
	private boolean archive;

	private DateTime beforeDate;
	private Spinner olderThanXDaysSpinner;
	private Button daysRadioButton;
	private Button dateRadioButton;
	private Button dateButton;
	private Label lblDays;

	public ArchiveDialog(Shell parentShell, int days, boolean archive) {
		super(parentShell);

		this.days = days;
		this.archive = archive;
		title = archive ? ARCHIVE : UNARCHIVE;
		olderThan = archive ? OLDER_THAN : NEWER_THAN;
		before = archive ? BEFORE_DATE : AFTER_DATE;

	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite((Composite) super.createDialogArea(parent), 32768);
		composite.setLayout(new GridLayout(4, false));

		daysRadioButton = new Button(composite, SWT.RADIO);
		daysRadioButton.setText(olderThan);

		olderThanXDaysSpinner = new Spinner(composite, SWT.BORDER);
		GridData gd_olderThanXDaysSpinner = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_olderThanXDaysSpinner.widthHint = 60;
		olderThanXDaysSpinner.setLayoutData(gd_olderThanXDaysSpinner);
		// The spinner accepts whole days from 1 to 999 and starts at the days value.
		olderThanXDaysSpinner.setMaximum(999);
		olderThanXDaysSpinner.setMinimum(1);
		olderThanXDaysSpinner.setSelection(days);

		lblDays = new Label(composite, SWT.NONE);
		GridData gd_lblDays = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblDays.widthHint = 70;
		lblDays.setLayoutData(gd_lblDays);
		lblDays.setText(Messages.getString("ArchiveDialog.lblDays.text")); //$NON-NLS-1$

		final Combo combo = new Combo(composite, SWT.READ_ONLY);

		ComboViewer comboViewer = new ComboViewer(combo);
		comboViewer.setContentProvider(new ArrayContentProvider());
		// The combo starts on SELECT. The spinner, not the combo, is what okPressed reads.
		comboViewer.setInput(TimeSpan.values());
		comboViewer.setSelection(new StructuredSelection(TimeSpan.SELECT));
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				TimeSpan ts = (TimeSpan) selection.getFirstElement();
				olderThanXDaysSpinner.setSelection(ts.days);
			}
		});

		dateRadioButton = new Button(composite, SWT.RADIO);
		dateRadioButton.setText(before);
		// Each radio listener enables only its own inputs and disables the other mode's. They may
		// refer to beforeDate and dateButton, which are created further down, because the
		// listeners fire only after this method has finished.
		daysRadioButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				olderThanXDaysSpinner.setEnabled(true);
				combo.setEnabled(true);
				beforeDate.setEnabled(false);
				dateButton.setEnabled(false);
			}
		});
		dateRadioButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				olderThanXDaysSpinner.setEnabled(false);
				combo.setEnabled(false);
				beforeDate.setEnabled(true);
				dateButton.setEnabled(true);
			}
		});

		beforeDate = new DateTime(composite, SWT.BORDER | SWT.DATE);
		GridData gd_beforeDate = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_beforeDate.widthHint = 89;
		beforeDate.setLayoutData(gd_beforeDate);

		// The date field starts at today minus days, so both modes begin with the same threshold;
		// for example, days 30 shows the date 30 days back. Calendar.MONTH is zero-based, as is
		// DateTime's month argument.
		GregorianCalendar showDate = new GregorianCalendar();
		showDate.add(GregorianCalendar.DAY_OF_MONTH, -days);
		beforeDate.setDate(showDate.get(Calendar.YEAR), showDate.get(Calendar.MONTH), showDate.get(Calendar.DAY_OF_MONTH));
        
		dateButton = new Button(composite, SWT.PUSH);
		dateButton.setText("..."); //$NON-NLS-1$
		dateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The popup opens on the date currently in the field. A null result means nothing
				// was picked, and the field keeps its value.
				PopupDateSelect2 ds = new PopupDateSelect2(dateButton, new GregorianCalendar(beforeDate.getYear(), beforeDate.getMonth(), beforeDate.getDay()));
				ds.open();
				GregorianCalendar date = ds.getDate();
				if (date != null) {
					beforeDate.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
				}
			}
		});

		// Days mode is the initial state, so the date field and its button start disabled,
		// matching the days radio listener.
		daysRadioButton.setSelection(true);
		beforeDate.setEnabled(false);
		dateButton.setEnabled(false);
        return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is made the default button, so Enter closes the dialog without accepting.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		// The dialog opens at the preferred size of its contents.
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	@Override
	protected void okPressed() {
		// Only the active mode's input is read. If neither radio is selected, days keeps its
		// earlier value.
		if (daysRadioButton.getSelection()) {
			days = olderThanXDaysSpinner.getSelection();
		} else if (dateRadioButton.getSelection()) {
			GregorianCalendar specified = new GregorianCalendar(beforeDate.getYear(), beforeDate.getMonth(), beforeDate.getDay());
			days = getIntervalTillToday(specified);
		}
		super.okPressed();
	}

	public boolean isArchive() {
		return archive;
	}

	public int getDays() {
		return days;
	}

	/**
	 * Counts whole days from midnight of the given date to now. The millisecond difference is
	 * divided down to days and truncated toward zero. For example, a date three days back at 15:00
	 * now gives 3 days 15 hours, which becomes 3. A date tomorrow gives 0, and one two days ahead
	 * gives -1.
	 */
	private int getIntervalTillToday(GregorianCalendar specified) {
		GregorianCalendar current = new GregorianCalendar();
		return (int) (((current.getTime().getTime() - specified.getTime().getTime()) / 1000 / 60 / 60 / 24));
	}

}
