/*
 * Runs the mail import and reports its progress with a progress bar, a percentage label and a
 * read-only log. initializeImportingThread builds an importing thread from the options the wizard
 * collected and a storing thread, and both receive the same Exchanger, which carries pairs of
 * object and tag lists. startImporting must come after it: it resets the log, then starts both
 * threads. Both threads also receive this page, whose public log and progress methods update the
 * SWT widgets.
 */
package com.miberex.daisho.mail.emailMessages.data_import.wizard;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.mail.emailMessages.data_import.logic.Thread_ImportEmailMessages;
import com.miberex.daisho.mail.emailMessages.data_import.logic.Thread_MailMessagesStoring;

import java.util.List;
import java.util.concurrent.Exchanger;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/** 
 * Wizard page to show importing items and status/progress.
 * 
 */
public class WP_EmailMessages_Importing extends WizardPage {

	private StyledText styledText_1;
	private ProgressBar progressBar;
	private Label percentageLabel;

	private Thread_ImportEmailMessages importingMessagesThread;
	private Thread_MailMessagesStoring storingMessagesThread;
	/**
	 * Created once per page, so the importing and storing threads of one run share this single
	 * rendezvous point.
	 */
	private Exchanger<Pair<List<DO_DaishoObject>,List<DO_Tag>>> exchanger;
	private Logger log = Logger.getLogger(WP_EmailMessages_Importing.class);
	
	private int processedMails;
	/**
	 * Character count of the log, used as the caret offset that scrolls to the end. It is static,
	 * so all instances of this page share it.
	 */
	private static int logSize = 0;

	/**
	 * Create the wizard page.
	 */
	public WP_EmailMessages_Importing(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_EmailMessages_Importing.0"));
		setDescription(Messages.getString("WP_EmailMessages_Importing.1"));
		
		setPageComplete(false);
		
		exchanger = new Exchanger<Pair<List<DO_DaishoObject>,List<DO_Tag>>>();

		processedMails = 0;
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

		Label descriptionLabel = new Label(container, SWT.WRAP);
		FormData fd_descriptionLabel = new FormData();
		fd_descriptionLabel.right = new FormAttachment(100, -5);
		fd_descriptionLabel.top = new FormAttachment(0, 5);
		fd_descriptionLabel.left = new FormAttachment(0, 5);
		descriptionLabel.setLayoutData(fd_descriptionLabel);
		descriptionLabel.setText(Messages.getString("WP_EmailMessages_Importing.2")+
								 Messages.getString("WP_EmailMessages_Importing.3"));

		progressBar = new ProgressBar(container, SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.left = new FormAttachment(0, 5);
		fd_progressBar.top = new FormAttachment(descriptionLabel, 23, SWT.DEFAULT);
		progressBar.setLayoutData(fd_progressBar);

		Group importLogGroup = new Group(container, SWT.NONE);
		importLogGroup.setText(Messages.getString("WP_EmailMessages_Importing.9"));
		FormData fd_importLogGroup = new FormData();
		fd_importLogGroup.left = new FormAttachment(0, 5);
		fd_importLogGroup.bottom = new FormAttachment(100, -5);
		importLogGroup.setLayoutData(fd_importLogGroup);
		importLogGroup.setLayout(new FormLayout());

		percentageLabel = new Label(container, SWT.NONE);
		fd_importLogGroup.top = new FormAttachment(percentageLabel, 12, SWT.DEFAULT);
		fd_importLogGroup.right = new FormAttachment(percentageLabel, 0, SWT.RIGHT);

		styledText_1 = new StyledText(importLogGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		styledText_1.setEditable(false);

		FormData fd_styledText_1 = new FormData();
		fd_styledText_1.right = new FormAttachment(100, -5);
		fd_styledText_1.left = new FormAttachment(0, 5);
		fd_styledText_1.top = new FormAttachment(0, 5);
		fd_styledText_1.bottom = new FormAttachment(100, -5);
		styledText_1.setLayoutData(fd_styledText_1);

		fd_progressBar.right = new FormAttachment(percentageLabel, -5, SWT.LEFT);

		FormData fd_percentageLabel = new FormData();
		fd_percentageLabel.left = new FormAttachment(100, -34);
		fd_percentageLabel.right = new FormAttachment(100, -5);
		fd_percentageLabel.top = new FormAttachment(progressBar, 0, SWT.TOP);
		percentageLabel.setLayoutData(fd_percentageLabel);
		percentageLabel.setText("0%");

		//Trigger layout
		parent.layout(true);
	}
	
	public void addToLogWindow(String newText) {
		// Adds the text length plus one for the newline. For example, after a 3-character header
		// the log holds 4 characters but logSize is 3; appending "de" makes logSize 6 in a
		// 7-character text, which puts the caret on the last line written.
		logSize = logSize + newText.length() + 1;
		styledText_1.append(newText+"\n");

		styledText_1.setSelection(logSize);
		styledText_1.showSelection();
	}
	
	public void initializeImportingThread() {
		W_EmailMessages parentWizard = (W_EmailMessages) this.getWizard();

		// The import options come from the wizard, where the selection page stored them. The
		// display is passed along with this page.
		importingMessagesThread = new Thread_ImportEmailMessages(exchanger, 
				parentWizard.getOutlookObj(), 
				this, 
				this.getShell().getDisplay(), 
				parentWizard.getSelectedFolders(),
				parentWizard.isImportAllHandleDuplicates(),
				parentWizard.isDateLimited(),
				parentWizard.getStartDateTime(),
				parentWizard.getEndDateTime(),
				parentWizard.isGetSubfolders(),
				parentWizard.isAlterSecuritySetting());
		
		// The storing thread gets the same exchanger as the importing thread, so the two meet on
		// it.
		storingMessagesThread = new Thread_MailMessagesStoring(exchanger, this);
	}

	public void setProgressMaximum(int value) {
		progressBar.setMaximum(value);
	}

	public void incrementProgressValue() {
		// Counts one processed mail and converts it to a truncated percentage. For example, 3 of
		// 12 gives 300/12 = 25%, and 1 of 3 gives 33%.
		processedMails++;
		progressBar.setSelection(processedMails);
		int precentage = ((progressBar.getSelection()* 100)/progressBar.getMaximum());
		percentageLabel.setText(precentage+"%");
	}

	/**
	 * Returning null keeps the user from going back while the import runs.
	 */
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

	public void startImporting() {
		// Replaces any earlier log with the header line, and logSize restarts from the header's
		// length.
		styledText_1.setText(Messages.getString("WP_EmailMessages_Importing.4") + "\n");
		logSize = Messages.getString("WP_EmailMessages_Importing.4").length();
		// If initializeImportingThread was not called first, only an error is logged and no thread
		// starts.
		if(importingMessagesThread == null) {
			log.error("Importing thread not initialized (null)");
		} else {
			importingMessagesThread.start();
			storingMessagesThread.start();
		}
	}
}
