/*
 * First page of the e-mail import wizard. It builds an explanation, a checkbox for altering
 * Outlook's security settings, a Connect button and a status line, and prepares a
 * Thread_OutlookConnection for MAIL folders. The checkbox state is kept both in the wizard and in
 * the thread. Connect starts the thread, which receives the display, the status label, the wizard
 * and this page. Next is allowed only while the page is complete. getNextPage loads the
 * import-type page's table before returning it.
 */
package com.miberex.daisho.mail.emailMessages.data_import.wizard;

import com.miberex.daisho.mail.basicWizard.OutlookSyncWizard;
import com.miberex.daisho.mail.logic.Thread_OutlookConnection;
import com.miberex.daisho.mail.utils.Outlook_Profiles;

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

/**
 * First page: explains the Outlook security setting, lets the user allow Daisho to change it and
 * connects to Outlook. The page is complete once the connection thread has read the folders.
 */
public class WP_EmailMessages_FirstPage extends WizardPage
{
	private Label statusLabel;
	private Button connectButton;
	private Button allowDaishoToButton;
	/**
	 * Created at the end of createControl. The checkbox and Connect listeners both use it, so they
	 * depend on createControl having run.
	 */
	private Thread_OutlookConnection outlookConnectionThread;

	public WP_EmailMessages_FirstPage(String pageName)
	{
		super(pageName);
		setTitle(Messages.getString("WP_EmailMessages_FirstPage.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_EmailMessages_FirstPage.1")); //$NON-NLS-1$
		// Incomplete at first, so Next stays disabled until the page is marked complete.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		setControl(container);

		Label theOutlookSecurityLabel = new Label(container, SWT.WRAP);
		FormData fd_theOutlookSecurityLabel = new FormData();
		fd_theOutlookSecurityLabel.right = new FormAttachment(100, -5);
		fd_theOutlookSecurityLabel.top = new FormAttachment(0, 10);
		fd_theOutlookSecurityLabel.left = new FormAttachment(0, 10);
		theOutlookSecurityLabel.setLayoutData(fd_theOutlookSecurityLabel);
		theOutlookSecurityLabel.setText(Messages.getString("WP_EmailMessages_FirstPage.2")); //$NON-NLS-1$

		allowDaishoToButton = new Button(container, SWT.CHECK);
		allowDaishoToButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((OutlookSyncWizard) getWizard()).setAlterSecuritySetting(allowDaishoToButton.getSelection());
				// The thread took the checkbox state at construction; later toggles are forwarded
				// here, and the wizard is updated too.
				outlookConnectionThread.setAlterOutlookSettings(allowDaishoToButton.getSelection());
			}
		});
		allowDaishoToButton.setText(Messages.getString("WP_EmailMessages_FirstPage.3")); //$NON-NLS-1$
		FormData fd_allowDaishoToButton = new FormData();
		fd_allowDaishoToButton.top = new FormAttachment(theOutlookSecurityLabel, 5, SWT.BOTTOM);
		fd_allowDaishoToButton.left = new FormAttachment(theOutlookSecurityLabel, 0, SWT.LEFT);
		allowDaishoToButton.setLayoutData(fd_allowDaishoToButton);
		// Restores the wizard's stored choice. setSelection sends no selection event, so the
		// thread gets this value through getSelection() at construction instead.
		allowDaishoToButton.setSelection(((OutlookSyncWizard) getWizard()).isAlterSecuritySetting());

		connectButton = new Button(container, SWT.NONE);
		connectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disabling first keeps start() from running twice; a Thread started again throws
				// IllegalThreadStateException.
				connectButton.setEnabled(false);
				statusLabel.setText(Messages.getString("WP_EmailMessages_FirstPage.4")); //$NON-NLS-1$
				outlookConnectionThread.start();
			}
		});
		FormData fd_connectButton = new FormData();
		// Half the width minus 60 px places a button about 120 px wide near the centre; on a 500
		// px page its left edge sits at 190 px.
		fd_connectButton.left = new FormAttachment(50, -60);
		fd_connectButton.top = new FormAttachment(allowDaishoToButton, 5, SWT.BOTTOM);
		connectButton.setLayoutData(fd_connectButton);
		connectButton.setText(Messages.getString("WP_EmailMessages_FirstPage.5")); //$NON-NLS-1$

		statusLabel = new Label(container, SWT.CENTER);
		FormData fd_statusLabel = new FormData();
		fd_statusLabel.right = new FormAttachment(100, -5);
		fd_statusLabel.left = new FormAttachment(0, 5);
		fd_statusLabel.top = new FormAttachment(connectButton, 5, SWT.BOTTOM);
		statusLabel.setLayoutData(fd_statusLabel);

		parent.layout(true);

		// Built after statusLabel exists, since the thread is handed that label together with the
		// display and the checkbox's current state.
		outlookConnectionThread = new Thread_OutlookConnection(((OutlookSyncWizard) getWizard()).getOutlookObj(),
				getShell().getDisplay(), statusLabel, (OutlookSyncWizard) getWizard(), this,
				allowDaishoToButton.getSelection(), Outlook_Profiles.E_FOLDER_TYPE.MAIL);
	}

	@Override
	public IWizardPage getNextPage() {
		// Runs on every call and refills the import-type table, so the folders shown reflect the
		// latest connection.
		WP_EmailMessages_ImportType nextPage = (WP_EmailMessages_ImportType) getWizard().getPage(E_WizardPageNames.EMAILMESSAGES_IMPORT_IMPORTTYPE.getString());
		nextPage.setTableViewerInput();
		return nextPage;
	}

	/**
	 * The JFace default would also call getNextPage() and so refill the table on each button
	 * update; checking only the complete flag avoids that.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
}
