/*
 * Builds the first page of the mail import wizard. The page shows a check list of the Outlook
 * folders taken from the wizard's profiles, two radio buttons for the import mode (import all mail
 * and handle duplicates, or ignore duplicates), a subfolder checkbox and an optional inclusive
 * date range. The page must belong to a W_EmailMessages wizard, and setTableViewerInput needs
 * createControl to have run first, because it fills the viewer built there from the wizard's
 * profiles. Row selection, the select-all, unselect-all and invert buttons, and deactivating
 * either date popup all run updatePageCompleted, which allows Next only while at least one folder
 * is checked. nextPressed copies every choice into the wizard, where the importing page reads it
 * back.
 */
package com.miberex.daisho.mail.emailMessages.data_import.wizard;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.utils.Outlook_Profiles;
import com.miberex.daisho.mail.viewer.Profile_LabelProvider_EmailMessages;
import com.miberex.daisho.mail.viewer.ViewerContentProvider_EmailMessages;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Page to determine which Outlook folders to import mail from.
 *
 */
public class WP_EmailMessages_ImportType extends WizardPage {

	private Logger log = Logger.getLogger(WP_EmailMessages_ImportType.class);

	/**
	 * Element that the selection listener toggled most recently. Selecting that same row again
	 * does not flip its check back. For example, selecting A, then B, then A toggles A twice, but
	 * selecting A twice in a row toggles it once.
	 */
	Object lastSelected = null;

	private Group emailMessagesGroup;
	private Button selectAllButton;
	private Button unselectAllButton;
	private Button invertSelectionButton;
	private Button retrieveAllMailButton;
	private Button retrieveMailIgnoreDuplicatesButton;
	private Button dateLimitedCheckbox;
	private Button importSubfoldersButton;
	private Table table;
	private CheckboxTableViewer tableViewer;
	private DW_EntryDate startDate = null;
	private DW_EntryDate endDate = null;
	
	/**
	 * Default range bounds. The constructor fixes the day of the month, and createControl sets the
	 * time of day before copying each bound into its date widget.
	 */
	private GregorianCalendar startDateTime;
	private GregorianCalendar endDateTime;
	
	private Label selectFromTheLabel;
	
	/**
	 * Supplies the date format that both date widgets use.
	 */
	private Core_Preferences prefs = Core_Preferences.getInstance();

	/**
	 * Create the wizard page.
	 */
	public WP_EmailMessages_ImportType(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_EmailMessages_ImportType.0"));
		setDescription(Messages.getString("WP_EmailMessages_ImportType.1"));
		// Next stays disabled until updatePageCompleted finds a checked folder.
		setPageComplete(false);
		
		startDateTime = new GregorianCalendar();
		// The default range starts on the first day of the current month. Its time of day is set
		// to midnight later, in createControl.
		startDateTime.set(Calendar.DAY_OF_MONTH, 1);
		
		endDateTime = new GregorianCalendar();
		// Default range ends on the last day of the current month; getActualMaximum gives the
		// length of this month rather than of the longest month.
		endDateTime.set(Calendar.DAY_OF_MONTH, endDateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
		
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());

		setControl(container);

		emailMessagesGroup = new Group(container, SWT.NONE);
		emailMessagesGroup.setText(Messages.getString("WP_EmailMessages_ImportType.2")); //$NON-NLS-1$
		FormData fd_emailMessagesGroup = new FormData();
		fd_emailMessagesGroup.bottom = new FormAttachment(100, -5);
		fd_emailMessagesGroup.right = new FormAttachment(100, -5);
		emailMessagesGroup.setLayoutData(fd_emailMessagesGroup);
		emailMessagesGroup.setLayout(new FormLayout());

		retrieveAllMailButton = new Button(emailMessagesGroup, SWT.RADIO);
		retrieveAllMailButton.setSelection(true);
		FormData fd_retrieveAllMailButton = new FormData();
		fd_retrieveAllMailButton.top = new FormAttachment(0, 5);
		fd_retrieveAllMailButton.left = new FormAttachment(0, 5);
		retrieveAllMailButton.setLayoutData(fd_retrieveAllMailButton);
		retrieveAllMailButton.setText(Messages.getString("WP_EmailMessages_ImportType.6"));

		retrieveMailIgnoreDuplicatesButton = new Button(emailMessagesGroup, SWT.RADIO);
		FormData fd_retrieveMailIgnoreDuplicatesButton = new FormData();
		fd_retrieveMailIgnoreDuplicatesButton.top = new FormAttachment(retrieveAllMailButton, 5, SWT.BOTTOM);
		fd_retrieveMailIgnoreDuplicatesButton.left = new FormAttachment(retrieveAllMailButton, 0, SWT.LEFT);
		retrieveMailIgnoreDuplicatesButton.setLayoutData(fd_retrieveMailIgnoreDuplicatesButton);
		retrieveMailIgnoreDuplicatesButton.setText(Messages.getString("WP_EmailMessages_ImportType.7"));

		// Each row of this check list is one element of the input list, drawn by the label
		// provider. getCheckedElements later becomes the wizard's selected folders.
		tableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();

		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		TableColumn profileNameColumn = new TableColumn(table, SWT.LEFT);
		profileNameColumn.setWidth(441);
		profileNameColumn.setText(Messages.getString("WP_EmailMessages_ImportType.5"));
		tableViewer.setLabelProvider(new Profile_LabelProvider_EmailMessages());
		tableViewer.setContentProvider(new ViewerContentProvider_EmailMessages());

		table.setHeaderVisible(true);
		// Selecting a row also flips its check box, unless the first selected element equals
		// lastSelected. An empty or non-structured selection changes no check but still
		// re-evaluates completeness.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					StructuredSelection structuredSelection = (StructuredSelection) selection;
					if (!structuredSelection.isEmpty()) {
						Object object = structuredSelection.getFirstElement();
						if(lastSelected != null && lastSelected.equals(object)) {
							log.debug("Same Selection.. Do Nothing"); //$NON-NLS-1$
						} else {
							tableViewer.setChecked(object,!tableViewer.getChecked(object));
							lastSelected = object;
						}
					}
				}
				updatePageCompleted();
			}
		});

		selectFromTheLabel = new Label(container, SWT.NONE);
		// FormLayout resolves attachments at layout time, so the table can take its left edge from
		// the label created below it.
		fd_table.left = new FormAttachment(selectFromTheLabel, 0, SWT.LEFT);
		FormData fd_selectFromTheLabel = new FormData();
		fd_selectFromTheLabel.left = new FormAttachment(0, 5);
		fd_selectFromTheLabel.top = new FormAttachment(0, 0);
		selectFromTheLabel.setLayoutData(fd_selectFromTheLabel);
		selectFromTheLabel.setText(Messages.getString("WP_EmailMessages_ImportType.4")); //$NON-NLS-1$

		selectAllButton = new Button(container, SWT.NONE);
		// The options group lines up with the select-all button, and that button lines up with the
		// table, so all three share one left edge.
		fd_emailMessagesGroup.left = new FormAttachment(selectAllButton, 0, SWT.LEFT);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks are set on the SWT items directly. The viewer's getCheckedElements reads
				// these items, so updatePageCompleted sees the change.
				TableItem[] tableItems = table.getItems();
				for (TableItem tableItem : tableItems) {
					tableItem.setChecked(true);
				}
				updatePageCompleted();
			}
		});
		FormData fd_selectAllButton = new FormData();
		// The button row sits 10 pixels above the options group, and the table's bottom is tied to
		// this row. As a result, the group's height decides how far the table reaches down.
		fd_selectAllButton.bottom = new FormAttachment(emailMessagesGroup, -10, SWT.TOP);
		fd_selectAllButton.width = 110;
		fd_selectAllButton.left = new FormAttachment(table, 0, SWT.LEFT);
		selectAllButton.setLayoutData(fd_selectAllButton);
		selectAllButton.setText(Messages.getString("WP_EmailMessages_ImportType.8"));

		unselectAllButton = new Button(container, SWT.NONE);
		unselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] tableItems = table.getItems();
				for (TableItem tableItem : tableItems) {
					tableItem.setChecked(false);
				}
				updatePageCompleted();
			}
		});
		unselectAllButton.setText(Messages.getString("WP_EmailMessages_ImportType.9")); //$NON-NLS-1$
		FormData fd_unselectAllButton = new FormData();
		fd_unselectAllButton.left = new FormAttachment(selectAllButton, 5, SWT.RIGHT);
		fd_unselectAllButton.top = new FormAttachment(selectAllButton, 0, SWT.TOP);
		fd_unselectAllButton.width = 110;
		unselectAllButton.setLayoutData(fd_unselectAllButton);

		invertSelectionButton = new Button(container, SWT.NONE);
		// The table ends 5 pixels above the button row.
		fd_table.bottom = new FormAttachment(invertSelectionButton, -5, SWT.TOP);

		dateLimitedCheckbox = new Button(emailMessagesGroup, SWT.CHECK);
		// Enables both date widgets only while the range is limited. Completeness does not depend
		// on the dates, so this listener does not call updatePageCompleted.
		dateLimitedCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startDate.setEnabled(dateLimitedCheckbox.getSelection());
				endDate.setEnabled(dateLimitedCheckbox.getSelection());
			}
		});
		FormData fd_dateLimitedCheckbox = new FormData();
		fd_dateLimitedCheckbox.top = new FormAttachment(retrieveMailIgnoreDuplicatesButton, 20, SWT.BOTTOM);
		fd_dateLimitedCheckbox.left = new FormAttachment(retrieveMailIgnoreDuplicatesButton, 10, SWT.LEFT);
		dateLimitedCheckbox.setLayoutData(fd_dateLimitedCheckbox);
		dateLimitedCheckbox.setText(Messages.getString("WP_EmailMessages_ImportType.3"));

		invertSelectionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] tableItems = table.getItems();
				for (TableItem tableItem : tableItems) {
					tableItem.setChecked(!tableItem.getChecked());
				}
				updatePageCompleted();
			}
		});
		FormData fd_invertSelectionButton = new FormData();
		fd_invertSelectionButton.left = new FormAttachment(unselectAllButton, 5, SWT.RIGHT);
		fd_invertSelectionButton.width = 110;
		fd_invertSelectionButton.top = new FormAttachment(unselectAllButton, 0, SWT.TOP);
		invertSelectionButton.setLayoutData(fd_invertSelectionButton);
		invertSelectionButton.setText(Messages.getString("WP_EmailMessages_ImportType.10")); //$NON-NLS-1$

		FormData fd_startDate = null;
		try {
			// Date widget for the start of the range, placed to the right of the limiting checkbox
			// and using the preference date format.
			startDate = new DW_EntryDate(emailMessagesGroup, SWT.NONE, null, prefs.getDateFormat(), 81928);
			fd_startDate = new FormData();
			fd_startDate.top = new FormAttachment(dateLimitedCheckbox, -5, SWT.TOP);
			fd_startDate.left = new FormAttachment(dateLimitedCheckbox, 5, SWT.RIGHT);
			startDate.setLayoutData(fd_startDate);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		startDate.setTextEditable(true);
		startDate.setEnabled(false);
		// Deactivating the date popup re-evaluates completeness, the same way a change in the
		// folder checks does.
		startDate.addShellListenerToPopup(new ShellListener() {
			public void shellIconified(ShellEvent e) {
			}
			public void shellDeiconified(ShellEvent e) {
			}
			public void shellDeactivated(ShellEvent e) {
				updatePageCompleted();
			}
			public void shellClosed(ShellEvent e) {
			}
			public void shellActivated(ShellEvent e) {
			}
		});

		// getMinimum gives 0 for hour, minute and second, so the start becomes 00:00:00 on the
		// first day of the month.
		startDateTime.set(Calendar.HOUR_OF_DAY, startDateTime.getMinimum(Calendar.HOUR_OF_DAY));
		startDateTime.set(Calendar.MINUTE, startDateTime.getMinimum(Calendar.MINUTE));
		startDateTime.set(Calendar.SECOND, startDateTime.getMinimum(Calendar.SECOND));
		// The calendar's epoch milliseconds are wrapped in a java.sql.Date, which becomes the
		// widget's initial day.
		startDate.setDate(new Date(startDateTime.getTimeInMillis()));
		
		FormData fd_endDate = null;
		try {
			endDate = new DW_EntryDate(emailMessagesGroup, SWT.NONE, null, prefs.getDateFormat(), 81928);
			fd_endDate = new FormData();
			fd_endDate.top = new FormAttachment(startDate, 0, SWT.TOP);
			endDate.setLayoutData(fd_endDate);
		} catch (Exception e1) {}
		endDate.addShellListenerToPopup(new ShellListener() {
			public void shellIconified(ShellEvent e) {
			}
			public void shellDeiconified(ShellEvent e) {
			}
			public void shellDeactivated(ShellEvent e) {
				updatePageCompleted();
			}
			public void shellClosed(ShellEvent e) {
			}
			public void shellActivated(ShellEvent e) {
			}
		});
		endDate.setTextEditable(true);
		endDate.setEnabled(false);

		// getMaximum gives 23, 59 and 59, so the end becomes 23:59:59 on the last day. In a 30-day
		// month, the default range runs from the 1st at 00:00:00 to the 30th at 23:59:59.
		endDateTime.set(Calendar.HOUR_OF_DAY, endDateTime.getMaximum(Calendar.HOUR_OF_DAY));
		endDateTime.set(Calendar.MINUTE, endDateTime.getMaximum(Calendar.MINUTE));
		endDateTime.set(Calendar.SECOND, endDateTime.getMaximum(Calendar.SECOND));
		endDate.setDate(new Date(endDateTime.getTimeInMillis()));

		Label andLabel = new Label(emailMessagesGroup, SWT.NONE);
		// The end date is anchored to the label between the dates, and that label is anchored to
		// the start date. This gives the row order: start, connecting label, end, inclusive label.
		fd_endDate.left = new FormAttachment(andLabel, 5, SWT.RIGHT);
		FormData fd_andLabel = new FormData();
		fd_andLabel.top = new FormAttachment(dateLimitedCheckbox, 0, SWT.TOP);
		fd_andLabel.left = new FormAttachment(startDate, 5, SWT.RIGHT);
		andLabel.setLayoutData(fd_andLabel);
		andLabel.setText(Messages.getString("WP_EmailMessages_ImportType.18"));

		Label inclusiveLabel = new Label(emailMessagesGroup, SWT.NONE);
		FormData fd_inclusiveLabel = new FormData();
		fd_inclusiveLabel.top = new FormAttachment(andLabel, 0, SWT.TOP);
		fd_inclusiveLabel.left = new FormAttachment(endDate, 5, SWT.RIGHT);
		inclusiveLabel.setLayoutData(fd_inclusiveLabel);
		inclusiveLabel.setText(Messages.getString("WP_EmailMessages_ImportType.12"));
		
		importSubfoldersButton = new Button(container, SWT.CHECK);
		// The table hangs below the subfolder checkbox, which hangs below the heading label. From
		// top to bottom, the container holds the label, the checkbox, the table, the button row
		// and the options group.
		fd_table.top = new FormAttachment(importSubfoldersButton, 5, SWT.BOTTOM);
		
		FormData fd_importSubfoldersButton = new FormData();
		fd_importSubfoldersButton.top = new FormAttachment(selectFromTheLabel, 10, SWT.BOTTOM);
		fd_importSubfoldersButton.left = new FormAttachment(selectAllButton, 0, SWT.LEFT);
		importSubfoldersButton.setLayoutData(fd_importSubfoldersButton);
		importSubfoldersButton.setText(Messages.getString("WP_EmailMessages_ImportType.19"));
		
		//Trigger layout
		parent.layout(true);
	}

	/**
	 * The page is complete only when at least one element is checked. With an empty folder list,
	 * it stays incomplete.
	 */
	private void updatePageCompleted() {
		if(tableViewer.getCheckedElements().length == 0) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
		dateLimitedCheckbox.getSelection();
	}
	
	/**
	 * Fills the table with every folder from the profiles the wizard holds. getWizard must return
	 * a W_EmailMessages, and tableViewer must already exist.
	 */
	public void setTableViewerInput() {
		Outlook_Profiles outlookProfiles = ((W_EmailMessages) this.getWizard()).getProfiles();
		ArrayList<Daisho_OutlookFolder> allOutlookFolders = outlookProfiles.getAllOutlookFolders();
		tableViewer.setInput(allOutlookFolders);
	}

	/**
	 * A null previous page leaves the wizard dialog no page to go back to, so Back is disabled.
	 */
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
	
	// On "Next" set the user preferences
	public void nextPressed() {
		// Hands the page's choices to the wizard. The importing page reads them through the
		// wizard's getters when it builds its import thread.
		W_EmailMessages parentWizard = (W_EmailMessages) this.getWizard();
		parentWizard.setSelectedFolders(tableViewer.getCheckedElements());
		// The two radio buttons share one parent, so they exclude each other. When the first is
		// off, the second is the chosen mode.
		if(retrieveAllMailButton.getSelection()) {
			parentWizard.setIsImportAllHandleDuplicates();
		} else {
			parentWizard.setIsImportIgnoreDuplicates();
		}
		parentWizard.setGetSubfolders(importSubfoldersButton.getSelection());
		
		parentWizard.setDateLimited(dateLimitedCheckbox.getSelection());
		// Start and end dates are passed only while limiting is on. Otherwise this method sets
		// neither date.
		if(dateLimitedCheckbox.getSelection()) {
			parentWizard.setStartDateTime(startDate.getSelectedDay());
			parentWizard.setEndDateTime(endDate.getSelectedDay());
		}	
	}
}
