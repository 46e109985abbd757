/*
 * Builds the three-step offline licensing page: save a license request file, send it by web or
 * e-mail, then pick the returned response file. Each step has a help link, and all three share one
 * LinkListener that opens a help topic for that step. The save step writes the request through the
 * hosting LicensingWizardDialog and stores its path in ActivationUIPrefs. The send step reads that
 * path back from saveAsText, so a request must be saved before sending. The chosen response path
 * stays in installText and is returned by getLicensingResponsePath.
 */
package com.miberex.daisho.activation.ui;

import com.miberex.daisho.activation.ui.prefs.ActivationUIPrefs;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * This wizard page is part of the offline licensing wizard. Collaborates
 * with the LicensingWizardDialog to produce a new product license.
 */
public class OfflinePage extends WizardPage {

	private final Logger log = Logger.getLogger(OfflinePage.class.getName());
	
	/**
	 * System property key for the user's home directory, used as the starting folder of both file
	 * dialogs.
	 */
	private static final String USER_HOME = "user.home";
	private static final String FILENAME = Messages.OfflinePage_0;

	/**
	 * One listener serves all three step links and tells them apart by comparing the event source
	 * with each link field; a selection from any other widget opens no help.
	 */
	private final LinkListener linkListener = new LinkListener();
	
	private Link stepOneLink;
	private Link stepTwoLink;
	private Link stepThreeLink;
	
	/**
	 * Read-only, so its text changes only through SaveAsListener or the initial preference value;
	 * the send step takes its attachment path from here.
	 */
	private Text saveAsText;
	/**
	 * Holds the response file path picked in step three; it is empty until a file is chosen and is
	 * cleared again if the open dialog is cancelled.
	 */
	private Text installText; 
	
	/**
	 * Constructs a new <code>OfflinePage</code> with the given parameter.
	 * @param pageName For new OfflinePage.
	 */
	protected OfflinePage(String pageName) {
		super(pageName);
		
		setTitle(Messages.OfflinePage_1);
		setDescription(Messages.OfflinePage_2);
	}

	/**
	 * Constructs this OfflinePage's GUI.
	 * @param parent of this couple of widgets
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		//----- Step One
		stepOneLink = new Link(container, SWT.NONE);
		stepOneLink.setText(Messages.OfflinePage_3);
		stepOneLink.addSelectionListener(linkListener);
		
		Group saveAsGroup = new Group(container, SWT.NONE);
		saveAsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		saveAsGroup.setLayout(new GridLayout(3, false));
		
		saveAsText = new Text(saveAsGroup, SWT.BORDER | SWT.READ_ONLY);
		saveAsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Restores the request location saved in the preferences, so a request saved in an earlier
		// session can be sent without saving it again.
		final String defaultText = ActivationUIPrefs.getLicenseRequestLocation();
		saveAsText.setText(defaultText);
		
		Button saveAsButton = new Button(saveAsGroup, SWT.PUSH);
		saveAsButton.setText(Messages.OfflinePage_4);
		saveAsButton.addSelectionListener(new SaveAsListener());

		
		//----- Step Two
		stepTwoLink = new Link(container, SWT.NONE);
		stepTwoLink.setText(Messages.OfflinePage_5);
		stepTwoLink.addSelectionListener(linkListener);
		
		Group methodGroup = new Group(container, SWT.NONE);
		methodGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Two columns: the three radio buttons stack in the first, while the push button sits in
		// the second and spans their three rows.
		methodGroup.setLayout(new GridLayout(2, false));
		
		// The three radio buttons share methodGroup, so SWT keeps only one of them selected; web
		// is the default choice.
		final Button webButton = new Button(methodGroup, SWT.RADIO);
		webButton.setText(Messages.OfflinePage_6);
		webButton.setSelection(true);
		webButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		Button licenseButton = new Button(methodGroup, SWT.PUSH);
		licenseButton.setText(Messages.OfflinePage_7);
		licenseButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 3));
		
		final Button daishoEmailButton = new Button(methodGroup, SWT.RADIO);
		daishoEmailButton.setText(Messages.OfflinePage_8);
		daishoEmailButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		final Button otherEmailButton = new Button(methodGroup, SWT.RADIO);
		otherEmailButton.setText(Messages.OfflinePage_9);
		otherEmailButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		
		licenseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The cast requires the wizard to be shown in a LicensingWizardDialog; any other
				// container throws ClassCastException here.
				final LicensingWizardDialog wizardDialog = 
					(LicensingWizardDialog) getWizard().getContainer();
				
				final String attachmentPath = saveAsText.getText();
				// A saved request file is required even for the web route, although only the
				// e-mail routes receive its path.
				if (attachmentPath == null || attachmentPath.isEmpty()) {
					MessageDialog.openWarning(getShell(), Messages.OfflinePage_10, 
							Messages.OfflinePage_11);
				} else {
					if (webButton.getSelection()) {
						wizardDialog.doWebLicensing();
					} else {
						// This information dialog appears before either e-mail licensing call, and
						// only when web is not selected.
						MessageDialog.openInformation(getShell(), Messages.OfflinePage_12, 
								Messages.OfflinePage_13);
						if (daishoEmailButton.getSelection()) {
							wizardDialog.doDaishoEmailLicensing(attachmentPath);
						} else if (otherEmailButton.getSelection()) {
							wizardDialog.doOtherEmailLicensing(attachmentPath);
						} 
					}
				}
			}
			
		});

		//------ Step Three
		stepThreeLink = new Link(container, SWT.NONE);
		stepThreeLink.setText(Messages.OfflinePage_14);
		stepThreeLink.addSelectionListener(linkListener);
		
		Group installGroup = new Group(container, SWT.NONE);
		installGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		installGroup.setLayout(new GridLayout(2, false));
		
		installText = new Text(installGroup, SWT.BORDER | SWT.READ_ONLY);
		installText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		
		Button browseButton = new Button(installGroup, SWT.PUSH);
		browseButton.setText(Messages.OfflinePage_15);
		browseButton.addSelectionListener(new OpenFileListener());

		//----- Style and help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, "com.miberex.daisho.activation.activationHelp");
		
		setControl(container);
		// The page starts out complete even before a response file is chosen; only cancelling the
		// open dialog in step three marks it incomplete.
		setPageComplete(true);
	}

	/**
	 * Overrides the dialog page help hook to show the general activation topic, the same id that
	 * is registered on the container.
	 */
	public void performHelp() {
		performHelp("com.miberex.daisho.activation.activationHelp");
	}
	
	/**
	 * Returns whatever installText shows: the chosen response file path, or an empty string before
	 * a choice or after a cancelled one.
	 */
	public String getLicensingResponsePath() {
		return installText.getText();
	}
	
	/**
	 * Displays context help.
	 * 
	 * @param contextId of the topic to be shown
	 */
	private void performHelp(final String contextId) {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
	}
	
	private class LinkListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Widget widget = e.widget;
			
			if (widget == stepOneLink) {
			
				performHelp("com.miberex.daisho.activation.stepOne");

			} else if (widget == stepTwoLink) {
				
				performHelp("com.miberex.daisho.activation.stepTwo");
				
			} else if (widget == stepThreeLink) {
				
				performHelp("com.miberex.daisho.activation.stepThree");
				
			}
		}
	}
	
	private class SaveAsListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFileName(FILENAME); // set suggested name only
			dialog.setFilterPath(System.getProperty(USER_HOME));
			dialog.setOverwrite(true);
			dialog.setText(Messages.OfflinePage_17);
			// open() returns null when the user cancels, and in that case nothing is saved.
			String path = dialog.open();
			if (path != null) {
				try {
					LicensingWizardDialog wizardDialog = 
						(LicensingWizardDialog) getWizard().getContainer();
					// The request is written first, and the preference and text field are updated
					// only after the write succeeds, so a failed save leaves the previous location
					// in place.
					wizardDialog.saveLicensingRequest(path);
					ActivationUIPrefs.setLicensingRequestLocation(path);
					saveAsText.setText(path);
				}
				catch (Exception e) {
					// Any exception, including a failed cast of the container, is shown as a
					// generic error and logged instead of being propagated.
					MessageDialog.openError(getShell(), Messages.LicensingWizardDialog_14, 
							Messages.LicensingWizardDialog_15);
					log.error(e);
				}
			}
		}
	}
	
	private class OpenFileListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			final String defaultText = System.getProperty(USER_HOME);
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterPath(defaultText);
			dialog.setOverwrite(true);
			dialog.setText(Messages.OfflinePage_19);
			String path = dialog.open();
			// Choosing a file marks the page complete, while cancelling clears the previous path
			// and marks it incomplete, so a stale path is never kept.
			if (path != null) {
				installText.setText(path);
				setPageComplete(true);
			} else {
				installText.setText("");
				setPageComplete(false);
			}
		}
	}
}
