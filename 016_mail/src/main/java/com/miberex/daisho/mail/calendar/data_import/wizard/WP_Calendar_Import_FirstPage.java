/*
 * First page of the calendar import: it explains Outlook's security prompt, lets the user allow
 * changing that setting, and connects to Outlook on a background thread when the button is
 * pressed. The checkbox starts from the stored preference; each change is copied into the wizard
 * and, once it exists, into the connection thread. createControl creates that thread last, because
 * it needs the status label, this page and the wizard. Moving forward refills the table of the
 * profile-selection page.
 */
package com.miberex.daisho.mail.calendar.data_import.wizard;

import com.miberex.daisho.mail.basicWizard.OutlookSyncWizard;
import com.miberex.daisho.mail.logic.Thread_OutlookConnection;
import com.miberex.daisho.mail.prefs.OutlookIntegrationPreferencePage;
import com.miberex.daisho.mail.utils.Outlook_Profiles;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The first Calendar wizard page
 */

public class WP_Calendar_Import_FirstPage extends WizardPage
{
	private Label statusLabel;
	private Button connectButton;
	private Button allowDaishoToButton;
	private Label theOutlookSecurityLabel;
	
	/**
	 * Default import range, the first to the last day of the current month; createControl fixes
	 * the times to 00:00:00 and 23:59:59.
	 */
	private GregorianCalendar startDateTime;
	private GregorianCalendar endDateTime;	
	
	private Thread_OutlookConnection outlookConnectionThread;
	
	private static final int WIZZARD_PAGE_WIDTH  = 700;
	private static final int WIZZARD_PAGE_HEIGHT = 600;
		
	public WP_Calendar_Import_FirstPage(String pageName)
	{
		super(pageName);
		setTitle(Messages.getString("WP_Calendar_Import_FirstPage.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Calendar_Import_FirstPage.1")); //$NON-NLS-1$
		
		// Starts incomplete, so Next stays disabled until setPageComplete(true) is called.
		setPageComplete(false);
		this.startDateTime = new GregorianCalendar();
		startDateTime.set(Calendar.DAY_OF_MONTH, 1);
		// getActualMaximum gives the real length of this month, e.g. 29 in February of a leap year
		// and 30 in April.
		this.endDateTime = new GregorianCalendar();
		// Defaults to the last day of the current month.
		endDateTime.set(Calendar.DAY_OF_MONTH, endDateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
	}


	public void createControl(Composite parent) {
		Shell shell = parent.getShell();
		// Sets the size of the whole wizard shell, not only this page.
		shell.setSize(WIZZARD_PAGE_WIDTH, WIZZARD_PAGE_HEIGHT);
		
		/* Preparing Composite */
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		setControl(container);
		
		/* set default Time values to 00:00:00 - 23:59:59 */
		startDateTime.set(GregorianCalendar.HOUR_OF_DAY, startDateTime.getMinimum(GregorianCalendar.HOUR_OF_DAY));			
		startDateTime.set(GregorianCalendar.MINUTE, startDateTime.getMinimum(GregorianCalendar.MINUTE));
		startDateTime.set(GregorianCalendar.SECOND, startDateTime.getMinimum(GregorianCalendar.SECOND));

		// getMaximum gives 23, 59 and 59, and getMinimum above gives 0, so the range spans whole
		// days; milliseconds keep their value from construction.
		endDateTime.set(GregorianCalendar.HOUR_OF_DAY, endDateTime.getMaximum(GregorianCalendar.HOUR_OF_DAY));			
		endDateTime.set(GregorianCalendar.MINUTE, endDateTime.getMaximum(GregorianCalendar.MINUTE));
		endDateTime.set(GregorianCalendar.SECOND, endDateTime.getMaximum(GregorianCalendar.SECOND));
		
		/* outlook Security Label */
		theOutlookSecurityLabel = new Label(container, SWT.WRAP);
		FormData fd_theOutlookSecurityLabel = new FormData();
		fd_theOutlookSecurityLabel.right = new FormAttachment(100, -5);
		fd_theOutlookSecurityLabel.width = 750;
		fd_theOutlookSecurityLabel.top = new FormAttachment(0, 10);
		fd_theOutlookSecurityLabel.left = new FormAttachment(0, 10);
		theOutlookSecurityLabel.setLayoutData(fd_theOutlookSecurityLabel);
		// The explanation is joined from ten consecutive bundle keys; a missing key appears as
		// !key! in the middle of the text.
		theOutlookSecurityLabel.setText(Messages.getString("WP_Calendar_Import_FirstPage.6") + 
									    Messages.getString("WP_Calendar_Import_FirstPage.7") +
									    Messages.getString("WP_Calendar_Import_FirstPage.8") +
									    Messages.getString("WP_Calendar_Import_FirstPage.9") +
									    Messages.getString("WP_Calendar_Import_FirstPage.10") +
									    Messages.getString("WP_Calendar_Import_FirstPage.11") +
									    Messages.getString("WP_Calendar_Import_FirstPage.12") +
									    Messages.getString("WP_Calendar_Import_FirstPage.13") +
									    Messages.getString("WP_Calendar_Import_FirstPage.14") +
									    Messages.getString("WP_Calendar_Import_FirstPage.15"));
		this.allowDaishoToButton = new Button(container,SWT.CHECK);
		allowDaishoToButton.addSelectionListener(new SelectionAdapter()
		{
			// The flag is stored on the wizard; the thread is null until the end of createControl,
			// hence the check.
			public void widgetSelected(SelectionEvent e)
			{
				((W_Calendar_Import) getWizard()).setAlterSecuritySetting(allowDaishoToButton.getSelection());
				if (outlookConnectionThread != null)
					outlookConnectionThread.setAlterOutlookSettings(allowDaishoToButton.getSelection());
			}
		});
		allowDaishoToButton.setText(Messages.getString("WP_Calendar_Import_FirstPage.16")); 
		FormData fd_allowDaishoToButton_1 = new FormData();
		fd_allowDaishoToButton_1.top = new FormAttachment(theOutlookSecurityLabel, 5, SWT.BOTTOM);
		fd_allowDaishoToButton_1.left = new FormAttachment(theOutlookSecurityLabel, 0, SWT.LEFT);
		allowDaishoToButton.setLayoutData(fd_allowDaishoToButton_1);
		
		/* Get Outlook Security setting from preferences */
		OutlookIntegrationPreferencePage outlookPrefs = new OutlookIntegrationPreferencePage();
		// setSelection fires no selection event, so only the box starts from the preference; the
		// wizard flag is set only when the user clicks.
		allowDaishoToButton.setSelection(outlookPrefs.getBypassOutlookSecurity());
			
		/* the try to connect to outlook button */
		connectButton = new Button(container, SWT.NONE);		
		connectButton.addSelectionListener(new SelectionAdapter()
								{
									public void widgetSelected(SelectionEvent e) 
									{										
										// The button is disabled so the thread is not started a
										// second time; statusLabel exists by then because
										// createControl has finished.
										connectButton.setEnabled(false);
										statusLabel.setText(Messages.getString("WP_Calendar_Import_FirstPage.20")); 
										outlookConnectionThread.start();										
									}
								});
		FormData fd_connectButton = new FormData();		
		// The button's left edge sits 60 pixels left of the middle, which roughly centres it.
		fd_connectButton.left = new FormAttachment(50, -60);
		fd_connectButton.top = new FormAttachment(allowDaishoToButton, 5, SWT.BOTTOM);
		connectButton.setLayoutData(fd_connectButton);
		connectButton.setText(Messages.getString("WP_Calendar_Import_FirstPage.21"));
	
		/* Status label */
		statusLabel = new Label(container, SWT.CENTER);
		FormData fd_statusLabel = new FormData();
		fd_statusLabel.right = new FormAttachment(100, -5);
		fd_statusLabel.left = new FormAttachment(0, 5);
		fd_statusLabel.top = new FormAttachment(connectButton, 5, SWT.BOTTOM);
		statusLabel.setLayoutData(fd_statusLabel);
		
		
		// The connection thread is created after the layout, with the checkbox's current value and
		// the status label it is given.
		parent.layout(true);
	
		/* Create outlook connection thread */
		outlookConnectionThread = new Thread_OutlookConnection(((W_Calendar_Import) getWizard()).getOutlookObj(),
				   getShell().getDisplay(), statusLabel, (OutlookSyncWizard) getWizard(), this, 
				   allowDaishoToButton.getSelection(), Outlook_Profiles.E_FOLDER_TYPE.CALENDAR);
	}


	@Override
	public IWizardPage getNextPage() {
		// Every call refreshes the profile page's table; canFlipToNextPage below keeps JFace from
		// calling this just to decide whether Next is enabled.
		WP_Calendar_Import_ProfileSelection nextPage = 
			(WP_Calendar_Import_ProfileSelection)this.getWizard().getPage(E_WizardPageNames.CALENDAR_IMPORT_PROFILE.getString());
		nextPage.setTableViewerInput();
		return nextPage;
	}

	
	/**
	 * Should flip to next page
	 * @return return true when PageComplete
	 */
	public boolean canFlipToNextPage() {
		// Completeness alone decides Next, so getNextPage runs only when the user actually moves
		// forward.
		return isPageComplete();
	}
}
