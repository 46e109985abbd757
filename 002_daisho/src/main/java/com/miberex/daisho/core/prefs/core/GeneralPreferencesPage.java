package com.miberex.daisho.core.prefs.core;

import com.miberex.daisho.core.log.DW_LogCombo;
import com.miberex.daisho.core.log.LoggingConfig;
import com.miberex.daisho.core.log.LoggingLevel;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.utils.PasswordUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 
 * This class presents the preferences options for the DaishoDB.
 * 
 * 
 * 
 */
public class GeneralPreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	// Access preferences store
	final Core_Preferences prefs = Core_Preferences.getInstance();

	// Widgets for the database
	private Text dbPathText;

	private Text dbUserText;

	private Text dbNameText;

	private Button encryptDatabaseButton;

	private Button automaticLoginButton;

	private Button askToHideButton;

	private Button hideOnCloseButton;

	private Label logLabel;

	private DW_LogCombo logCombo;

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());

		// Database Group
		Group databaseGroup = new Group(container, SWT.NONE);
		databaseGroup
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		databaseGroup.setLayout(new GridLayout(2, false));
		databaseGroup.setText(Messages.getString("GeneralPreferencesPage.17")); //$NON-NLS-1$

		// Database Name - readonly
		Label databaseLabel = new Label(databaseGroup, SWT.RIGHT);
		databaseLabel.setText(Messages.getString("GeneralPreferencesPage.3")); //$NON-NLS-1$

		dbNameText = new Text(databaseGroup, SWT.BORDER | SWT.READ_ONLY);
		dbNameText
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Database path - Readonly
		Label dbpathLabel = new Label(databaseGroup, SWT.NONE);
		dbpathLabel.setText(Messages.getString("GeneralPreferencesPage.4")); //$NON-NLS-1$

		dbPathText = new Text(databaseGroup, SWT.BORDER | SWT.READ_ONLY);
		dbPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		// Database username - Readonly
		Label databaseUserLabel = new Label(databaseGroup, SWT.RIGHT);
		databaseUserLabel.setText(Messages.getString("GeneralPreferencesPage.6")); //$NON-NLS-1$

		dbUserText = new Text(databaseGroup, SWT.BORDER | SWT.READ_ONLY);
		dbUserText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Check box for encryption - disabled.
		new Label(databaseGroup, SWT.NONE);

		encryptDatabaseButton = new Button(databaseGroup, SWT.CHECK);
		// The box is display only. storeValues never reads it.
		encryptDatabaseButton.setEnabled(false);
		encryptDatabaseButton
				.setText(Messages.getString("GeneralPreferencesPage.8")); //$NON-NLS-1$

		// Empty label to "skip" the first column.
		new Label(databaseGroup, SWT.NONE);

		automaticLoginButton = new Button(databaseGroup, SWT.CHECK);
		automaticLoginButton.setText(Messages
				.getString("GeneralPreferencesPage.12")); //$NON-NLS-1$

		// Exit Daisho Group
		Group exitDaishoSettingsGroup = new Group(container, SWT.NONE);
		exitDaishoSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false));
		exitDaishoSettingsGroup.setLayout(new GridLayout());
		exitDaishoSettingsGroup.setText(Messages
				.getString("GeneralPreferencesPage.14")); //$NON-NLS-1$

		hideOnCloseButton = new Button(exitDaishoSettingsGroup, SWT.CHECK);
		hideOnCloseButton.setText(Messages
				.getString("GeneralPreferencesPage.18")); //$NON-NLS-1$

		askToHideButton = new Button(exitDaishoSettingsGroup, SWT.CHECK);
		askToHideButton.setText(Messages.getString("GeneralPreferencesPage.19")); //$NON-NLS-1$


		// Logging Level Group
		Group loggingLevelGroup = new Group(container, SWT.NONE);
		loggingLevelGroup
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		loggingLevelGroup.setLayout(new GridLayout(2, false));
		loggingLevelGroup.setText("Log Setting"); // no message

		logLabel = new Label(loggingLevelGroup, SWT.NONE);
		logLabel.setText("Level: ");

		logCombo = new DW_LogCombo(loggingLevelGroup, SWT.READ_ONLY);

		// Initialize via values via prefs or defaults.
		initializeValues();

		return container;
	}

	@Override
	public void init(IWorkbench workbench) {

	}

	/**
	 * Initialize via set values.
	 */
	private void initializeValues() {
		// Database
		DBData data = prefs.getDBData();
		// Text.setText rejects null, so the DBData getters must return non-null strings.
		dbPathText.setText(data.getPath());
		dbNameText.setText(data.getName());
		dbUserText.setText(data.getUsername());
		encryptDatabaseButton.setSelection(data.isEncrypted());
		automaticLoginButton.setSelection(data.isAutoLogin());

		// Exit Daisho Group
		hideOnCloseButton.setSelection(prefs.isHideOnClose());
		askToHideButton.setSelection(prefs.isAskToHideOnClose());

	}

	/**
	 * This method is to cycle through and store values. The encryption check
	 * box is disabled and not stored.
	 * 
	 * @return true when the values were stored
	 */
	private boolean storeValues() {
		// These are applied to prefs, and the log level takes effect, before the auto-login step.
		// If that step fails, save() is skipped but these in-memory values remain.
		prefs.setHideOnClose(hideOnCloseButton.getSelection());
		prefs.setAskToHideOnClose(askToHideButton.getSelection());
		LoggingLevel level = logCombo.getLoggingLevel();
		prefs.setLoggingLevel(level);
		LoggingConfig.setLogLevel(level);

		// A false result keeps the page open so the user can correct the auto-login choice.
		if (storeAutomaticLogin()) {
			//Save preferences only when no errors
			prefs.save();
			return true;
		}
		return false;
	}

	/**
	 * This method stores the value for automatic log in and hence is a bit
	 * complex.
	 * <ul>
	 * <li>If automatic Login is selected, but it was not selected before mark
	 * it and prompt for password.</li>
	 * <li>If automatic Login is not selected; mark it and clear password</li>
	 * </ul>
	 * 
	 */
	private boolean storeAutomaticLogin() {
		// Automatic login
		if (automaticLoginButton.getSelection()
				&& !prefs.isDbAutomaticLogin()) {

			// Prompt for password
			return promptForPassword();

		} else if (!automaticLoginButton.getSelection()) {
			// Unchecking clears the stored password to "". Leaving the box checked when it was
			// already on changes nothing and prompts for nothing.
			prefs.setDbAutomaticLogin(false);
			prefs.setDbPassword("");
		}

		// Automatic login already set
		return true;
	}

	/**
	 * Prompts for the password and confirms it. User can cancel.
	 * 
	 * @return true when the password was confirmed and stored
	 */
	private boolean promptForPassword() {
		BasicLoginInputDialog dialog = new BasicLoginInputDialog(getShell());
		dialog.setTitle(Messages.getString("GeneralPreferencesPage.21")); //$NON-NLS-1$
		dialog.setMessage(Messages.getString("GeneralPreferencesPage.22")); //$NON-NLS-1$
		dialog.setUsername(prefs.getDbUser());

		// Cancel returns false, so performOk fails and the box stays checked until the user
		// unchecks it or retries.
		if (dialog.open() == Window.OK) {
			String username = dialog.getUsername();
			String password = dialog.getPassword();

			// Check the entered password.
			if (PasswordUtils.checkPassword(username, password, false)) {
				// okay now mark and store
				prefs.setDbAutomaticLogin(true);
				// The user may edit the name in the dialog, and the checked name replaces the
				// stored database user.
				prefs.setDbUser(username);
				prefs.setDbPassword(password);
				return true;
			} else {
				// A wrong password stores nothing and returns false.
				MessageDialog.openError(getShell(), Messages
						.getString("GeneralPreferencesPage.23"), Messages
						.getString("GeneralPreferencesPage.24"));

			}
		}

		return false;
	}

	/**
	 * Stores the values before the default OK handling.
	 */
	@Override
	public boolean performOk() {
		// Returning false stops the preference dialog from closing.
		if (storeValues()) {
			return super.performOk();
		}
		return false;
	}

	/**
	 * Peform Defaults
	 */
	@Override
	protected void performDefaults() {
		// Defaults only reset widgets and nothing is stored until OK. Because auto-login defaults
		// to checked, OK will prompt for a password if it was off.
		hideOnCloseButton.setSelection(false);
		
		askToHideButton.setSelection(true);
		automaticLoginButton.setSelection(true);
		logCombo.setDefault();
		
		super.performDefaults();
	}

}
