package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate;

import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Allows the user to enter a date range
 */
public class DateRangeSelectionDialog extends Dialog {


	private Composite container;
	private Group grpDateRange;
	private DW_EntryDate startDateSelection;
	private DW_EntryDate endDateSelection;
	private GregorianCalendar startDate;
	private GregorianCalendar endDate;


	/**
	 * Create the dialog.
	 * @param parentShell the one you should use to ensure that this dialog is always above the one opening it.
	 * @param startDate the initial start date displayed on the dialog
	 * @param endDate the initial end date displayed on the dialog
	 */
	public DateRangeSelectionDialog(Shell parentShell, GregorianCalendar startDate, GregorianCalendar endDate) {
		super(parentShell);

		//close button, modal to the parent shell
		setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		
		//retain the dates
		this.startDate = startDate;
		this.endDate = endDate;
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());

		grpDateRange = new Group(container, SWT.NONE);
		grpDateRange.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		grpDateRange.setLayout(gridLayout);
		grpDateRange.setText(Messages.getString("DateRangeSelectionDialog.2")); //$NON-NLS-1$

		//From date
		Label lblDateFrom = new Label(grpDateRange, SWT.RIGHT);
		lblDateFrom.setText(Messages.getString("DateRangeSelectionDialog.3")); //$NON-NLS-1$

		try {
			// Each date widget starts on today in the preferred date format; if the format is
			// rejected the widget is left null and later calls on it will fail.
			startDateSelection = new DW_EntryDate(grpDateRange, SWT.NONE, new GregorianCalendar(), Core_Preferences.getInstance().getDateFormat());
			startDateSelection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		} catch (InvalidDateFormat e) {
			e.printStackTrace();
		}


		//To date
		Label lblDateTo = new Label(grpDateRange, SWT.RIGHT);
		lblDateTo.setText(Messages.getString("DateRangeSelectionDialog.4")); //$NON-NLS-1$

		try {
			endDateSelection = new DW_EntryDate(grpDateRange, SWT.NONE, new GregorianCalendar(), Core_Preferences.getInstance().getDateFormat());
			endDateSelection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		} catch (InvalidDateFormat e) {
			e.printStackTrace();
		}

		//show the initial dates when both are given
		if (startDate != null && endDate != null) {
			startDateSelection.setDate(startDate);
			endDateSelection.setDate(endDate);
		}

		return container;
	}

	/**
	 * Create contents of the button bar
	 * @param parent the button bar
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("DateRangeSelectionDialog.5"),
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				Messages.getString("DateRangeSelectionDialog.6"), false);
	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		 // The size is computed from the content instead of being fixed.
		 return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("DateRangeSelectionDialog.7")); //$NON-NLS-1$
	}

	public GregorianCalendar getStartDate() {
		// The value comes from the widget, not from the dates passed in, so it reflects what the
		// user entered.
		return startDateSelection.getSelectedGregorian();
	}

	public GregorianCalendar getEndDate() {
		return endDateSelection.getSelectedGregorian();
	}

	
	
	/**
	 * Overriding to add validation code here.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
		// OK is refused while the start date is after the end date; equal dates are accepted, and
		// the dialog stays open after the error.
		if (startDateSelection.getSelectedGregorian().after(endDateSelection.getSelectedGregorian())) {
			MessageDialog.openError(getShell(), Messages.getString("DateRangeSelectionDialog.0"), Messages.getString("DateRangeSelectionDialog.1")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		super.buttonPressed(buttonId);	

		}
		else {
			super.buttonPressed(buttonId);
		}
	}
}
