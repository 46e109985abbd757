/*
 * Lets the user pick one Outlook folder from a table and choose between retrieving all new
 * appointments or only those in a date range. The two date entries default to the first day of the
 * current month at 00:00:00 and its last day at 23:59:59, and are enabled only while the
 * date-range radio is chosen. updateIsPageComplete reruns on table selection, when a date popup's
 * shell deactivates and at the end of createControl, and its result gates Next. getNextPage writes
 * the chosen operation and folder into the W_Calendar_Import wizard and primes the display-list
 * page with both dates; setTableViewerInput fills the table and needs createControl to have run
 * first.
 */
package com.miberex.daisho.mail.calendar.data_import.wizard;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.utils.Outlook_Profiles;
import com.miberex.daisho.mail.viewer.Profile_LabelProvider_EmailMessages;
import com.miberex.daisho.mail.viewer.ViewerContentProvider_EmailMessages;

import java.sql.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class WP_Calendar_Import_ProfileSelection extends WizardPage {
// GD: general dialog settings
	private Table table;
	/**
	 * Viewer over the single-selection table; table is its underlying widget and supplies the
	 * selected row index.
	 */
	private TableViewer tableViewer;

	// C: controls
	private Label chooseWhichContactsLabel;
	private Text repeatEntriesText;
	private Button retrieveAllNewAppointmentsButton;
	private Button retrieveAppointmentsBtwDatesButton;

	// DT: dialog inputs
	private DW_EntryDate startDate = null;
	/**
	 * Both entries are created in createControl; updateIsPageComplete and getNextPage read them,
	 * so neither may run before it.
	 */
	private DW_EntryDate endDate = null;

	// DT: dialog outputs
	private GregorianCalendar startDateTime;
	/**
	 * Hold the default range; the constructor sets only their day, and createControl sets their
	 * times before copying them into the entries.
	 */
	private GregorianCalendar endDateTime;

	private Core_Preferences prefs = Core_Preferences.getInstance();

	// DI/O: inputs/outputs
	private List<String> outlookFolders;

	private String outlookVersion;

	int operationType;
	boolean checkSecuritySettings;
	/**
	 * Holds the radio buttons, the date entries and the note in a FormLayout.
	 */
	private Composite composite;

	/**
	 * Create the wizard page.
	 * 
	 * @param pageName
	 */
	public WP_Calendar_Import_ProfileSelection(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Calendar_Import_ProfileSelection.0"));
		setDescription(Messages.getString("WP_Calendar_Import_ProfileSelection.1")
				+ Messages.getString("WP_Calendar_Import_ProfileSelection.2") + Messages.getString("WP_Calendar_Import_ProfileSelection.3"));

		startDateTime = new GregorianCalendar();
		startDateTime.set(GregorianCalendar.DAY_OF_MONTH, 1);

		endDateTime = new GregorianCalendar();
		// getActualMaximum gives the real length of the current month, so the end is day 30 in a
		// 30-day month and day 29 in a leap-year February.
		endDateTime.set(GregorianCalendar.DAY_OF_MONTH, endDateTime.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));

	}

	@SuppressWarnings({ "restriction" })
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		setControl(container);

		Label pleaseChooseFromLabel = new Label(container, SWT.NONE);
		pleaseChooseFromLabel.setText(Messages.getString("WP_Calendar_Import_ProfileSelection.5")); //$NON-NLS-1$

		// Without SWT.MULTI only one row can be selected, so getSelectionIndex names the single
		// chosen folder or -1.
		tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TableColumn profileNameColumn = new TableColumn(table, SWT.LEFT);
		profileNameColumn.setWidth(627);
		profileNameColumn.setText(Messages.getString("WP_Calendar_Import_ProfileSelection.4")); //$NON-NLS-1$
		tableViewer.setLabelProvider(new Profile_LabelProvider_EmailMessages());
		tableViewer.setContentProvider(new ViewerContentProvider_EmailMessages());
		tableViewer.setInput(outlookFolders);
		table.setHeaderVisible(true);
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each row selection revalidates, which clears the missing-profile error once a
				// row is chosen.
				updateIsPageComplete();
			}
		});

		chooseWhichContactsLabel = new Label(container, SWT.NONE);
		chooseWhichContactsLabel.setText(Messages.getString("WP_Calendar_Import_ProfileSelection.6")); //$NON-NLS-1$

		composite = new Composite(container, SWT.NONE);
		composite.setLayout(new FormLayout());

		retrieveAllNewAppointmentsButton = new Button(composite, SWT.RADIO);
		FormData fd_retrieveAllNewAppointmentsButton = new FormData();
		fd_retrieveAllNewAppointmentsButton.top = new FormAttachment(0, 0);
		fd_retrieveAllNewAppointmentsButton.right = new FormAttachment(0, 352);
		fd_retrieveAllNewAppointmentsButton.left = new FormAttachment(0, 10);
		retrieveAllNewAppointmentsButton.setLayoutData(fd_retrieveAllNewAppointmentsButton);
		// Choosing all new appointments disables both date entries; the dates still reach the next
		// page through getNextPage.
		retrieveAllNewAppointmentsButton.addSelectionListener(new SelectionAdapter() {
			// disable the start and end date entries
			@Override
			public void widgetSelected(SelectionEvent e) {
				startDate.setEnabled(false);
				endDate.setEnabled(false);
			}
		});
		// Selected by default, matching both date entries starting disabled.
		retrieveAllNewAppointmentsButton.setSelection(true);
		retrieveAllNewAppointmentsButton.setText(Messages.getString("WP_Calendar_Import_FirstPage.3"));

		retrieveAppointmentsBtwDatesButton = new Button(composite, SWT.RADIO);
		FormData fd_retrieveAppointmentsBtwDatesButton = new FormData();
		fd_retrieveAppointmentsBtwDatesButton.top = new FormAttachment(retrieveAllNewAppointmentsButton, 6, SWT.DEFAULT);
		fd_retrieveAppointmentsBtwDatesButton.left = new FormAttachment(0, 10);
		retrieveAppointmentsBtwDatesButton.setLayoutData(fd_retrieveAppointmentsBtwDatesButton);
		// Choosing the date-range option enables both entries so the range can be edited.
		retrieveAppointmentsBtwDatesButton.addSelectionListener(new SelectionAdapter() {
			// enable the start and end date entries
			@Override
			public void widgetSelected(SelectionEvent e) {
				startDate.setEnabled(true);
				endDate.setEnabled(true);
			}
		});
		retrieveAppointmentsBtwDatesButton.setText(Messages.getString("WP_Calendar_Import_FirstPage.4"));

		Label andLbl = new Label(composite, SWT.NONE);
		FormData fd_andLbl = new FormData();
		fd_andLbl.top = new FormAttachment(retrieveAllNewAppointmentsButton, 8, SWT.DEFAULT);
		fd_andLbl.bottom = new FormAttachment(0, 36);
		andLbl.setLayoutData(fd_andLbl);
		andLbl.setText(Messages.getString("WP_Calendar_Import_FirstPage.5"));

		try {
			startDate = new DW_EntryDate(composite, SWT.NONE, null, prefs.getDateFormat(), SWT.READ_ONLY | SWT.LEFT | SWT.FULL_SELECTION);
			// The "and" label sits 8 px right of the start entry, and the end entry is attached 5
			// px right of the label, giving a row of radio, start, "and", end.
			fd_andLbl.left = new FormAttachment(startDate, 8, SWT.DEFAULT);
			FormData fd_startDate = new FormData();
			fd_startDate.top = new FormAttachment(retrieveAllNewAppointmentsButton, 1, SWT.DEFAULT);
			fd_startDate.bottom = new FormAttachment(0, 43);
			fd_startDate.left = new FormAttachment(retrieveAppointmentsBtwDatesButton, 5, SWT.RIGHT);
			startDate.setLayoutData(fd_startDate);
		} catch (Exception e) {
		}

		// Starts disabled because the default radio is the all-new-appointments option.
		startDate.setTextEditable(true);
		startDate.setEnabled(false);
		startDate.addShellListenerToPopup(new ShellListener() {

			@Override
			public void shellIconified(ShellEvent e) {
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
			}

			@Override
			public void shellDeactivated(ShellEvent e) {
				// Revalidate when the date popup's shell is deactivated, so a newly picked date is
				// checked against the other one.
				updateIsPageComplete();
			}

			@Override
			public void shellClosed(ShellEvent e) {
			}

			@Override
			public void shellActivated(ShellEvent e) {
			}
		});
		// getMinimum returns 0 for hour, minute and second, so the start becomes 00:00:00 on day 1
		// before it is handed to the entry as a java.sql.Date.
		startDateTime.set(GregorianCalendar.HOUR_OF_DAY, startDateTime.getMinimum(GregorianCalendar.HOUR_OF_DAY));
		startDateTime.set(GregorianCalendar.MINUTE, startDateTime.getMinimum(GregorianCalendar.MINUTE));
		startDateTime.set(GregorianCalendar.SECOND, startDateTime.getMinimum(GregorianCalendar.SECOND));
		startDate.setDate(new Date(startDateTime.getTimeInMillis()));

		try {
			endDate = new DW_EntryDate(composite, SWT.NONE, null, prefs.getDateFormat(), SWT.READ_ONLY | SWT.LEFT | SWT.FULL_SELECTION);
			FormData fd_endDate = new FormData();
			fd_endDate.top = new FormAttachment(retrieveAllNewAppointmentsButton, 1, SWT.DEFAULT);
			fd_endDate.left = new FormAttachment(andLbl, 5, SWT.RIGHT);
			endDate.setLayoutData(fd_endDate);
		} catch (Exception e) {
		}

		// Same revalidation as for the start entry.
		endDate.addShellListenerToPopup(new ShellListener() {
			@Override
			public void shellIconified(ShellEvent e) {
			}
			@Override
			public void shellDeiconified(ShellEvent e) {
			}
			@Override
			public void shellDeactivated(ShellEvent e) {
				updateIsPageComplete();
			}
			@Override
			public void shellClosed(ShellEvent e) {
			}
			@Override
			public void shellActivated(ShellEvent e) {
			}
		});

		endDate.setTextEditable(true);
		endDate.setEnabled(false);

		// getMaximum gives 23, 59 and 59, so the end becomes 23:59:59 on the month's last day.
		endDateTime.set(GregorianCalendar.HOUR_OF_DAY, endDateTime.getMaximum(GregorianCalendar.HOUR_OF_DAY));
		endDateTime.set(GregorianCalendar.MINUTE, endDateTime.getMaximum(GregorianCalendar.MINUTE));
		endDateTime.set(GregorianCalendar.SECOND, endDateTime.getMaximum(GregorianCalendar.SECOND));
		endDate.setDate(new Date(endDateTime.getTimeInMillis()));

		repeatEntriesText = new Text(composite, SWT.READ_ONLY);
		FormData fd_repeatEntriesText = new FormData();
		// The read-only note sits 20 px below the start entry.
		fd_repeatEntriesText.top = new FormAttachment(startDate, 20, SWT.BOTTOM);
		fd_repeatEntriesText.left = new FormAttachment(0, 37);

		repeatEntriesText.setLayoutData(fd_repeatEntriesText);
		repeatEntriesText.setText(Messages.getString("WP_Calendar_Import_ProfileSelection.repeatEntriesText.text"));
		parent.layout();
		// Runs last because it reads the table and both date entries, which all exist only from
		// here; with no row selected the page opens incomplete and shows an error.
		updateIsPageComplete();
	}

	/**
	 * Returns the Outlook version.
	 * 
	 * @return the Outlook version
	 */
	public String getOutlookVersion() {
		return outlookVersion;
	}

	/**
	 *	Sets the checked state of all table items.
	 * @param checked
	 */
	public void setCheckedForAllElements(boolean checked) {
		// Applies to the rows present at call time; an empty table leaves nothing to change.
		TableItem[] tableItems = tableViewer.getTable().getItems();

		for (int i = 0; i < tableItems.length; i++) {
			tableItems[i].setChecked(checked);
		}
	}

	/**
	 * Get next page to display.
	 * Stores the selected operation and the selected table element in the wizard
	 * and prepares the appointment list page.
	 */
	@Override
	public IWizardPage getNextPage() {

		// The radio state becomes one of the two operation flags on the wizard; whenever the
		// all-new option is not selected, the date-range operation is stored.
		if (retrieveAllNewAppointmentsButton.getSelection()) {
			((W_Calendar_Import) this.getWizard()).setOperation_GetAllAppointments();
		} else {
			((W_Calendar_Import) this.getWizard()).setOperation_GetAppointmentsBetweenDates();
		}

		// With no row selected the index is -1; only a Daisho_OutlookFolder element is stored,
		// otherwise the wizard keeps its previous folder.
		Object selectedTableItem = tableViewer.getElementAt(table.getSelectionIndex());
		if (selectedTableItem instanceof Daisho_OutlookFolder) {
			((W_Calendar_Import)this.getWizard()).setSelectedFolder( (Daisho_OutlookFolder)(selectedTableItem));
		}

		// The page is looked up by its registered name and cast, so that name must belong to a
		// WP_Calendar_Import_DisplayList.
		WP_Calendar_Import_DisplayList nextPage = (WP_Calendar_Import_DisplayList) this.getWizard().getPage(E_WizardPageNames.CALENDAR_IMPORT_DISPLAYLIST.getString());
		// Both dates are passed whichever operation was chosen; all rows are then checked and
		// completeness is taken from the display page's own verdict.
		nextPage.updateOutlookAppointmentsToView( startDate.getSelectedDay(), endDate.getSelectedDay());
		nextPage.setCheckedForAllElements(true);
		nextPage.setPageComplete( nextPage.getShouldPageComplete());
		return nextPage;

	}

	/**
	 * Allows flipping to the next page only once this page is complete.
	 */
	@Override
	public boolean canFlipToNextPage() {
		// Reflects the completeness last set, which updateIsPageComplete maintains.
		return this.isPageComplete();
	}

	/**
	 * Update whether we have finished this page or not. The end date must not
	 * be before the start date and some profile must be selected.
	 */
	private void updateIsPageComplete() {
		// Date order is checked first, so only one error shows at a time; equal start and end days
		// pass because before is strict, while an end before the start gives the date error even
		// with a row selected.
		if (endDate.getSelectedDay().before( startDate.getSelectedDay())) {
			setErrorMessage(Messages.getString("WP_Calendar_Import_FirstPage.19"));
			setPageComplete(false);
		} else if ( table.getSelectionIndex() == -1) {
			setErrorMessage(Messages.getString("WP_Calendar_Import_ProfileSelection.7")); //$NON-NLS-1$
			setPageComplete(false);
		} else {
			// Clearing the message removes any earlier error once both checks pass.
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	/**
	 *	Method to allow a refresh from outside this class to occur 
	 */
	public void setTableViewerInput(){
		// Replaces the table's input with every folder from the wizard's profiles; it uses
		// tableViewer, so createControl must have run, and the wizard must be a W_Calendar_Import.
		Outlook_Profiles outlookProfiles = ((W_Calendar_Import) this.getWizard()).getProfiles();
	    ArrayList<Daisho_OutlookFolder> allOutlookFolders = outlookProfiles.getAllOutlookFolders();

	    tableViewer.setInput( allOutlookFolders);		
	}
}
