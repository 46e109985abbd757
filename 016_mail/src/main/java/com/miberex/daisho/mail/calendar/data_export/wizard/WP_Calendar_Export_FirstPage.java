/*
 * Builds the first calendar export page, which shows a block of security text, a checkbox bound to
 * the wizard's alter-security setting and a button that starts a background Outlook connection
 * thread. The checkbox value is kept in the wizard and also passed to the thread, both when the
 * thread is created and on every later toggle. The thread is created at the end of createControl
 * and started only by the connect button. Moving on requires the page to be marked complete, and
 * getNextPage loads the profile page's table before handing it over.
 */
package com.miberex.daisho.mail.calendar.data_export.wizard;

import com.miberex.daisho.mail.basicWizard.OutlookSyncWizard;
import com.miberex.daisho.mail.logic.Thread_OutlookConnection;
import com.miberex.daisho.mail.utils.Outlook_Profiles;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WP_Calendar_Export_FirstPage extends WizardPage{
	private Label statusLabel;
	private Button connectButton;
	private Button allowDaishoToButton;

	/**
	 * Null until createControl finishes; the checkbox listener checks for this before forwarding
	 * the setting.
	 */
	private Thread_OutlookConnection outlookConnectionThread;
	
	private static final int WIZZARD_PAGE_WIDTH = 700;
	private static final int WIZZARD_PAGE_HEIGHT = 600;

	public WP_Calendar_Export_FirstPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Calendar_Export_FirstPage.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Calendar_Export_FirstPage.1")); //$NON-NLS-1$
		setPageComplete(false);

	}

	/**
	 * Create contents of the wizard
	 * 
	 */
	public void createControl(final Composite parent) {
		// Sizes the whole wizard shell to 700 x 600 each time this page builds its controls.
		parent.getShell().setSize(WIZZARD_PAGE_WIDTH, WIZZARD_PAGE_HEIGHT);

		final Composite container = new Composite(parent, SWT.NULL);
		final GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 15;
		container.setLayout(layout);
		setControl(container);
		
		final Label theOutlookSecurityLabel = new Label(container, SWT.WRAP);
		final GridData gdLabel = new GridData(SWT.FILL, SWT.TOP, true, false);
		theOutlookSecurityLabel.setLayoutData(gdLabel);
		theOutlookSecurityLabel.setText(Messages.getString("WP_Calendar_Export_FirstPage.2") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.3") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.4") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.5") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.6") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.7") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.8") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.9") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.10") + //$NON-NLS-1$
				Messages.getString("WP_Calendar_Export_FirstPage.11")); //$NON-NLS-1$

		allowDaishoToButton = new Button(container, SWT.CHECK);
		allowDaishoToButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				((W_Calendar_Export)getWizard()).setAlterSecuritySetting( allowDaishoToButton.getSelection() );
				// The thread receives the flag as a plain boolean when created, so later toggles
				// must be pushed to it through its setter.
				if( outlookConnectionThread!=null ){
					outlookConnectionThread.setAlterOutlookSettings(allowDaishoToButton.getSelection());
				}
			}
		});
		final GridData gdAllow = new GridData(SWT.CENTER, SWT.TOP, false, false);
		allowDaishoToButton.setLayoutData(gdAllow);
		allowDaishoToButton.setText(Messages.getString("WP_Calendar_Export_FirstPage.12")); //$NON-NLS-1$
		// The initial state comes from the wizard, so the thread constructed below starts with the
		// same value.
		allowDaishoToButton.setSelection( ((W_Calendar_Export)getWizard()).isAlterSecuritySetting() );

		connectButton = new Button(container, SWT.NONE);
		connectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disabling the button first keeps the same Thread from being started twice, which
				// Java rejects with IllegalThreadStateException.
				connectButton.setEnabled(false);
				statusLabel.setText(Messages.getString("WP_Calendar_Export_FirstPage.13")); //$NON-NLS-1$
				outlookConnectionThread.start();
				// Lays the container out again so the status label is sized for its new text.
				container.layout();
			}
		});
		final GridData gdConnect = new GridData(SWT.CENTER, SWT.TOP, false, false);

		connectButton.setLayoutData(gdConnect);
		connectButton.setText(Messages.getString("WP_Calendar_Export_FirstPage.14")); //$NON-NLS-1$


		statusLabel = new Label(container, SWT.CENTER);
		final GridData gdStatus = new GridData(SWT.FILL, SWT.TOP, false, false);
		statusLabel.setLayoutData(gdStatus);
		
		parent.layout(true);

		// Created last because it needs statusLabel and the checkbox's current selection, and both
		// exist only at this point.
		outlookConnectionThread = new Thread_OutlookConnection(((W_Calendar_Export)getWizard()).getOutlookObj(), getShell().getDisplay(), statusLabel, (OutlookSyncWizard)getWizard(), this, allowDaishoToButton.getSelection(), Outlook_Profiles.E_FOLDER_TYPE.CALENDAR );
		
	}
	
	public IWizardPage getNextPage(){
		// Fills the profile table from the wizard's profiles on each call, so the next page lists
		// the folders known at that moment.
		final WP_Calendar_Export_ProfileSelection nextPage = (WP_Calendar_Export_ProfileSelection)getWizard().getPage(E_WizardPageNames.CALENDAR_EXPORT_PROFILE.getString());
		nextPage.setTableViewerInput();
		return nextPage;

}
public boolean canFlipToNextPage(){
	return isPageComplete();
}
}
