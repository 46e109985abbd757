/*
 * Shows a read-only summary of the owner, database and proxy settings that earlier pages stored in
 * StartupConfig, then starts database creation. createControl lays out caption/value label pairs
 * in three groups. setVisible refills the value labels from the shared config each time it is
 * called, so the summary reflects any changes made on earlier pages. nextPressed disables Cancel,
 * runs Thread_DatabaseCreation in a modal progress dialog and then marks the page complete. If
 * creation throws, the error is logged, a message box is shown and the dialog is closed with code
 * -1.
 */
package com.miberex.daisho.gui.startup;

import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.startup.StartupConfig;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class WP_Startup_Review extends StartupWizardPage {
	private static final Logger log = Logger.getLogger(WP_Startup_Review.class);
	
	/**
	 * Separator placed before each name part in getPersonalInfo.
	 */
	private static final String SPACE = " "; //$NON-NLS-1$
	/**
	 * Applied to the first caption in each of the three groups, so their caption columns get the
	 * same width hint and line up.
	 */
	private static final int LABEL_WIDTH_HINT = 180;
	
	/**
	 * These value labels are created empty and filled by setContents.
	 */
	private Label nameContentLabel;
	private Label emailContentLabel;
	private Label dbUsernameContentLabel;
	private Label checkPasswordContentLabel;
	private Label encryptDatabaseContentLabel;

	private Label labelHttpText;
	private Label labelSSLText;
	private Label labelHttpPort;
	private Label labelSSLPort;
	private Label labelSocksText;
	private Label labelSocksPort;
	private Label labelUserName;

	/**
	 * Create the wizard page.
	 */
	public WP_Startup_Review(String name) {
		super(name);
		setTitle(Messages.getString("WP_Startup_Review.1")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Startup_Review.2")); //$NON-NLS-1$
		// The page stays incomplete until nextPressed has run database creation.
		setPageComplete(false);
	}
	
	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		setControl(container);
		
		Group personalInformationGroup = new Group(container, SWT.NONE);
		personalInformationGroup.setLayoutData(new 
				GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 2;
		gridLayout_2.verticalSpacing = 10;
		gridLayout_2.marginHeight = 10;
		gridLayout_2.marginWidth = 10;
		personalInformationGroup.setLayout(gridLayout_2);
		personalInformationGroup.setText(Messages.getString("WP_Startup_Review.3")); 
		
		Label nameLabel = new Label(personalInformationGroup, SWT.RIGHT);
		nameLabel.setLayoutData(
				new GridData(LABEL_WIDTH_HINT, SWT.DEFAULT));
		nameLabel.setText(Messages.getString("WP_Startup_Review.4")); 
		
		nameContentLabel = new Label(personalInformationGroup, SWT.NONE);
		nameContentLabel.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label emailLabel = new Label(personalInformationGroup, SWT.RIGHT);
		emailLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		emailLabel.setText(Messages.getString("WP_Startup_Review.5")); 
		
		emailContentLabel = new Label(personalInformationGroup, SWT.NONE);
		emailContentLabel.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		Group databaseConfigurationGroup = new Group(container, SWT.NONE);
		databaseConfigurationGroup.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		gridLayout_1.verticalSpacing = 10;
		gridLayout_1.marginHeight = 10;
		gridLayout_1.marginWidth = 10;
		databaseConfigurationGroup.setLayout(gridLayout_1);
		databaseConfigurationGroup.setText(Messages.getString("WP_Startup_Review.6")); 

		Label dbUsernameLabel = new Label(databaseConfigurationGroup, SWT.RIGHT);
		dbUsernameLabel.setLayoutData(
				new GridData(LABEL_WIDTH_HINT, SWT.DEFAULT));
		dbUsernameLabel.setText(Messages.getString("WP_Startup_Review.7")); 
		
		dbUsernameContentLabel = new Label(databaseConfigurationGroup, SWT.NONE);
		dbUsernameContentLabel.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label checkPasswordLabel = new Label(databaseConfigurationGroup, SWT.RIGHT);
		checkPasswordLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		checkPasswordLabel.setText(Messages.getString("WP_Startup_Review.8")); 
		
		checkPasswordContentLabel = new Label(databaseConfigurationGroup, SWT.NONE);
		checkPasswordContentLabel.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		Label encryptDatabaseLabel = new Label(databaseConfigurationGroup, SWT.RIGHT);
		encryptDatabaseLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		encryptDatabaseLabel.setText(Messages.getString("WP_Startup_Review.9")); 
		
		encryptDatabaseContentLabel = new Label(databaseConfigurationGroup, SWT.NONE);
		encryptDatabaseContentLabel.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));

		Group proxyConfigurationGroup = new Group(container, SWT.NONE);
		proxyConfigurationGroup.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		GridLayout gridLayout = new GridLayout();
		// Each proxy row uses four cells: caption, address, "port" caption and port value.
		gridLayout.numColumns = 4;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		proxyConfigurationGroup.setLayout(gridLayout);
		proxyConfigurationGroup.setText(Messages.getString("WP_Startup_Review.12")); 

		Label HTTPLabel = new Label(proxyConfigurationGroup, SWT.RIGHT);
		HTTPLabel.setLayoutData(
				new GridData(LABEL_WIDTH_HINT, SWT.DEFAULT));
		HTTPLabel.setAlignment(SWT.RIGHT);
		HTTPLabel.setText(Messages.getString("WP_Startup_Review.13")); 
		
		labelHttpText = new Label(proxyConfigurationGroup, SWT.NONE);
		labelHttpText.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label portLabel_1 = new Label(proxyConfigurationGroup, SWT.NONE);
		portLabel_1.setText(Messages.getString("WP_Startup_Proxy.8")); 
		
		labelHttpPort = new Label(proxyConfigurationGroup, SWT.NONE);
		
		GridData gd_labelHttpPort = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// Sets a 30-pixel width hint for the HTTP port value label.
		gd_labelHttpPort.widthHint = 30;
		labelHttpPort.setLayoutData(gd_labelHttpPort);

		Label SSLLabel = new Label(proxyConfigurationGroup, SWT.RIGHT);
		SSLLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		SSLLabel.setAlignment(SWT.RIGHT);
		SSLLabel.setText(Messages.getString("WP_Startup_Review.14")); 
		
		labelSSLText = new Label(proxyConfigurationGroup, SWT.NONE);
		labelSSLText.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		Label portLabel_2 = new Label(proxyConfigurationGroup, SWT.NONE);
		portLabel_2.setText(Messages.getString("WP_Startup_Proxy.8")); 
		
		labelSSLPort = new Label(proxyConfigurationGroup, SWT.NONE);
		labelSSLPort.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));

		Label socksLabel = new Label(proxyConfigurationGroup, SWT.RIGHT);
		socksLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		socksLabel.setAlignment(SWT.RIGHT);
		socksLabel.setText(Messages.getString("WP_Startup_Review.15")); 
		
		labelSocksText = new Label(proxyConfigurationGroup, SWT.NONE);
		labelSocksText.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		Label portLabel_3 = new Label(proxyConfigurationGroup, SWT.NONE);
		portLabel_3.setText(Messages.getString("WP_Startup_Proxy.8")); 
		
		labelSocksPort = new Label(proxyConfigurationGroup, SWT.NONE);
		labelSocksPort.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		Label userNameLabel = new Label(proxyConfigurationGroup, SWT.NONE);
		userNameLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		userNameLabel.setAlignment(SWT.RIGHT);
		// Uses the same message key as the database user name caption.
		userNameLabel.setText(Messages.getString("WP_Startup_Review.7")); 

		labelUserName = new Label(proxyConfigurationGroup, SWT.NONE);
		labelUserName.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false));

		// Two empty labels fill the last two cells of the user-name row.
		new Label(proxyConfigurationGroup, SWT.NONE);
		new Label(proxyConfigurationGroup, SWT.NONE);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Fills the labels before the page is shown, so it never shows stale values. This also
		// runs when the page is being hidden.
		setContents();
		super.setVisible(visible);
	}
	
	private void setContents() {
		IWizard parent = getWizard();
		getPersonalInfo(parent);
		getDatabaseInfo(parent);
		getProxyInfo(parent);
	}
	

	private void getPersonalInfo(IWizard parent) {
		StartupConfig.OwnerData config = StartupConfig.getOwnerConfig();

		String title = config.getTitleBeforeName();
		String firstName = config.getFirstName();
		String middleName = config.getMiddleName();
		String lastName = config.getLastName();
		String email = config.getEmailAddress();
		String name = ""; //$NON-NLS-1$
		// Builds "title first middle last", skipping empty parts; with an empty title the name
		// starts with SPACE, which trim removes. The getters must not return null, or isEmpty throws.
		if (!title.isEmpty()) {
			name += title;
		}
		if (!firstName.isEmpty()) {
			name +=  SPACE + firstName;
		}
		if (!middleName.isEmpty()) {
			name += SPACE + middleName;
		}
		if (!lastName.isEmpty()) {
			name += SPACE + lastName;
		}
		// With an empty title, first "Ann", empty middle and last "Lee", name becomes " Ann Lee",
		// and trim gives "Ann Lee".
		nameContentLabel.setText(name.trim());
		// The email is shown exactly as stored by the personal-data page.
		emailContentLabel.setText(email);
	}
	
	private void getDatabaseInfo(IWizard parent) {
		DBData config = StartupConfig.getDBConfig();
		
		String username = config.getUsername();
		dbUsernameContentLabel.setText(username);
		
		// The .25 and .26 texts are the defaults. A true isAutoLogin or isEncrypted replaces them
		// with .27 or .28.
		String check = Messages.getString("WP_Startup_Review.25"); //$NON-NLS-1$
		if (config.isAutoLogin()) {
			check = Messages.getString("WP_Startup_Review.27"); //$NON-NLS-1$
		}
		checkPasswordContentLabel.setText(check);
		
		String encrypt = Messages.getString("WP_Startup_Review.26"); //$NON-NLS-1$
		if (config.isEncrypted()) {
			encrypt = Messages.getString("WP_Startup_Review.28"); //$NON-NLS-1$
		}
		encryptDatabaseContentLabel.setText(encrypt);
	}
	
	private void getProxyInfo(IWizard parent) {
		StartupConfig.ProxyData config = 
										StartupConfig.getProxyConfig();

		labelHttpText.setText(config.getHttpAddress());		
		labelSSLText.setText(config.getSslAddress());
		labelSocksText.setText(config.getSocksAddress());
		labelUserName.setText(config.getProxyUsername());
		
		String httpPort = config.getHttpPort();
		// A port of "0", the proxy page's default, is shown as blank. Comparing from the "0"
		// literal also means a null port never throws here.
		if ("0".equals(httpPort)) { //$NON-NLS-1$
			httpPort = ""; //$NON-NLS-1$
		}
		labelHttpPort.setText(httpPort);
		String sslPort = config.getSslPort();
		if ("0".equals(sslPort)) { //$NON-NLS-1$
			sslPort = ""; //$NON-NLS-1$
		}
		labelSSLPort.setText(sslPort);
		String socksPort = config.getSocksPort();
		if ("0".equals(socksPort)) { //$NON-NLS-1$
			socksPort = ""; //$NON-NLS-1$
		}
		labelSocksPort.setText(socksPort);
	}
	
	/**
	 * Always returns true, although the page starts incomplete.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}
	
	@Override
	public void nextPressed() {
		// Cancel is disabled before creation starts, so the wizard cannot be cancelled part-way.
		// The page is marked complete only after createDatabase returns.
		disableCancelButton();
		createDatabase();
		setPageComplete(true);
	}

	private void disableCancelButton() {
		StartupWizardDialog dialog = getDialog();
		dialog.disableCancelButton();
	}

	private void createDatabase() {
		try {
			IRunnableWithProgress runnable = new Thread_DatabaseCreation();
			ProgressMonitorDialog pmd = 
						new ProgressMonitorDialog(getShell());
			// With fork false the runnable runs on the UI thread, and with cancelable false the
			// progress dialog offers no cancel. Any exception it throws, or that the dialog
			// raises, reaches the catch below.
			pmd.run(false, false, runnable);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			MessageDialog.openError(getShell(), Messages.getString(
							"W_Startup.6"), Messages.getString("W_Startup.7")); //$NON-NLS-1$ //$NON-NLS-2$
			StartupWizardDialog dialog = getDialog();
			// On failure the wizard is closed with code -1. Cancel has already been disabled, so
			// closing here is the way out.
			dialog.closeWizard(-1);
		}
	}
	
	private StartupWizardDialog getDialog() {
		IWizard wizard = getWizard();
		// Casts the wizard's container, so this works only when the wizard runs inside a
		// StartupWizardDialog. Otherwise the cast throws ClassCastException.
		return (StartupWizardDialog) wizard.getContainer();
	}
}
