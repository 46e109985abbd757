package com.miberex.daisho.gui.startup;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.startup.StartupConfig;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The objects encapsulates a wizard page that lets the user configure database settings during the startup procedure.
 */
public class WP_Startup_DB extends StartupWizardPage {

    // controls
    private Button encryptTheDatabaseButton;
    private Button checkPwAtStartButton;
    private Text databaseUsername;
    private Text databasePasswordText;
    private Text databaseConfirmPasswordText;
    private Text databasePathText;
    private Button browseBtn;

    // ---------------------------------------------------- PAGE -----------------------------------------------------

    /**
     * Creates a new instance.
     * 
     * @param name
     *            A name for this instance.
     */
    public WP_Startup_DB(String name) {
        super(name);

        this.setTitle(Messages.getString("WP_Startup_DB.1")); //$NON-NLS-1$
        this.setDescription(Messages.getString("WP_Startup_DB.2")); //$NON-NLS-1$

        // Stays incomplete until updatePageComplete accepts all fields.
        this.setPageComplete(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 10;
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        container.setLayout(layout);
        this.setControl(container);

        // description
        Label dbDescLabel = new Label(container, SWT.WRAP);
        dbDescLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        dbDescLabel.setText(Messages.getString("WP_Startup_DB.3") + Messages.getString("WP_Startup_DB.4") + Messages.getString("WP_Startup_DB.5")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // start db settings group
        Group accessSettingsGroup = new Group(container, SWT.NONE);
        GridLayout groupLayout = new GridLayout();
        groupLayout.numColumns = 3;
        groupLayout.marginHeight = 10;
        groupLayout.marginWidth = 10;
        accessSettingsGroup.setLayout(groupLayout);
        accessSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        accessSettingsGroup.setText(Messages.getString("WP_Startup_DB.6")); //$NON-NLS-1$

        // <start> database filepath
        Label databaseFilePathLabel = new Label(accessSettingsGroup, SWT.RIGHT);
        databaseFilePathLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        databaseFilePathLabel.setText(Messages.getString("WP_Startup_DB.databaseFilePathLabel.text")); //$NON-NLS-1$

        this.databasePathText = new Text(accessSettingsGroup, SWT.BORDER);
        this.databasePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Read-only; the path can only be changed through the browse dialog.
        this.databasePathText.setEditable(false);

        // set text that's currently configured via preferences
        String storedDatabasePath = Core_Preferences.getInstance().getDbPath();

        // if not already set, it retrieves the default db path
        if (storedDatabasePath == null || storedDatabasePath.isEmpty() || storedDatabasePath.equals("./db")) { //$NON-NLS-1$

            File file = new File("./db"); //$NON-NLS-1$
            try {
                storedDatabasePath = file.getCanonicalPath();
            } catch (IOException e1) {
                // Falls back to the absolute path, which may still contain "." segments.
                storedDatabasePath = file.getAbsolutePath();
            }

        }

        this.databasePathText.setText(storedDatabasePath);

        this.browseBtn = new Button(accessSettingsGroup, SWT.NONE);
        this.browseBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        this.browseBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog directoryDialog = new DirectoryDialog(WP_Startup_DB.this.getShell());

                // configure the opened dialog
                directoryDialog.setText(Messages.getString("WP_Startup_DB.12")); //$NON-NLS-1$
                directoryDialog.setMessage(Messages.getString("WP_Startup_DB.13")); //$NON-NLS-1$
                directoryDialog.setFilterPath(WP_Startup_DB.this.databasePathText.getText());

                // open the directory select dialog
                String selectedPath = directoryDialog.open();
                // A null return means the dialog was cancelled, so the field and the preferences
                // stay as they were.
                if (selectedPath == null) {
                    return;
                }
                WP_Startup_DB.this.databasePathText.setText(selectedPath);

                // if user pressed OK button, we have to store the selected db path to preferences
                Core_Preferences.getInstance().setDbPath(WP_Startup_DB.this.databasePathText.getText());

            }
        });
        this.browseBtn.setText(Messages.getString("WP_Startup_DB.browseBtn.text")); //$NON-NLS-1$
        // <end>

        // database username
        Label usernameLabel = new Label(accessSettingsGroup, SWT.RIGHT);
        usernameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        usernameLabel.setText(Messages.getString("WP_Startup_DB.7")); //$NON-NLS-1$

        this.databaseUsername = new Text(accessSettingsGroup, SWT.BORDER);
        this.databaseUsername.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.databaseUsername.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updatePageComplete();
            }
        });
        // Empty label that fills the third column of the three-column grid.
        new Label(accessSettingsGroup, SWT.NONE);

        // database password and its confirmation
        Label passwordLabel = new Label(accessSettingsGroup, SWT.RIGHT);
        passwordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        passwordLabel.setText(Messages.getString("WP_Startup_DB.8")); //$NON-NLS-1$

        this.databasePasswordText = new Text(accessSettingsGroup, SWT.BORDER | SWT.PASSWORD);
        this.databasePasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.databasePasswordText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updatePageComplete();
            }
        });
        new Label(accessSettingsGroup, SWT.NONE);

        Label confirmPasswordLabel = new Label(accessSettingsGroup, SWT.RIGHT);
        confirmPasswordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        confirmPasswordLabel.setText(Messages.getString("WP_Startup_DB.9")); //$NON-NLS-1$

        this.databaseConfirmPasswordText = new Text(accessSettingsGroup, SWT.BORDER | SWT.PASSWORD);
        this.databaseConfirmPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.databaseConfirmPasswordText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updatePageComplete();
            }
        });
        new Label(accessSettingsGroup, SWT.NONE);

        // database settings -> prompt for database password when application starts
        new Label(accessSettingsGroup, SWT.NONE);
        this.checkPwAtStartButton = new Button(accessSettingsGroup, SWT.CHECK);
        this.checkPwAtStartButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.checkPwAtStartButton.setText(Messages.getString("WP_Startup_DB.10")); //$NON-NLS-1$

        // database encryption settings
        new Label(accessSettingsGroup, SWT.NONE);
        new Label(accessSettingsGroup, SWT.NONE);
        this.encryptTheDatabaseButton = new Button(accessSettingsGroup, SWT.CHECK);
        this.encryptTheDatabaseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.encryptTheDatabaseButton.setText(Messages.getString("WP_Startup_DB.11")); //$NON-NLS-1$

        // The tab order follows the visual order and skips labels and spacers.
        accessSettingsGroup.setTabList(new Control[] { this.databasePathText, this.browseBtn, this.databaseUsername, this.databasePasswordText,
                this.databaseConfirmPasswordText, this.checkPwAtStartButton, this.encryptTheDatabaseButton });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisible(boolean visible) {

        // Runs before the page is shown so the fields are filled in when it appears.
        this.setDefaultDbUsername();

        super.setVisible(visible);

        // The username is usually prefilled, so focus goes to the password field.
        this.databasePasswordText.forceFocus();
    }

    /**
     * Sets the default database username.
     * 
     * If there is a newly create database and the user did configure during this time a username then it sets it with a high precedence. If the username field is filled out and
     * there is already no db information then it does not set any value.
     */
    private void setDefaultDbUsername() {

        Core_Preferences prefs = Core_Preferences.getInstance();

        // there is a newly created database then use it's username
        if (prefs.isCreatedNew() && !prefs.getDbUser().isEmpty()) {

            this.databaseUsername.setText(prefs.getDbUser());
            this.databasePasswordText.setText(prefs.getDbPassword());
            this.databaseConfirmPasswordText.setText(prefs.getDbPassword());
            return;
        }

        // there is already a used db then do not load info from first time wizard properties
        if (!this.databaseUsername.getText().isEmpty()) {
            return;
        }

        // do not have any database user data -> trying to load it from properties of last 'first time' wizard
        StartupConfig.OwnerData config = StartupConfig.getOwnerConfig();

        // firstname
        String username = config.getFirstName();

        // lastname concatenate to the firstname
        username += config.getLastName();

        // to small-case
        username = username.toLowerCase();

        // remove all illegal characters
        username = StartupUtils.formatUserName(username);

        this.databaseUsername.setText(username);
    }

    /**
     * Sets the page complete value if all controls add values as required.
     */
    private void updatePageComplete() {

        // Checks are ordered and only the first failing one is shown as the error message.
        if (this.databaseUsername.getText().equals("")) { //$NON-NLS-1$
            this.setErrorMessage(Messages.getString("WP_Startup_DB.16")); //$NON-NLS-1$
            this.setPageComplete(false);

        } else if (this.databaseUsername.getText().contains(" ")) { //$NON-NLS-1$
            this.setErrorMessage(Messages.getString("WP_Startup_DB.18")); //$NON-NLS-1$
            this.setPageComplete(false);

        } else if (!this.databaseUsername.getText().equals(StartupUtils.formatUserName(this.databaseUsername.getText()))) {
            this.setErrorMessage(Messages.getString("WP_Startup_DB.24")); //$NON-NLS-1$
            this.setPageComplete(false);

        } else if (this.databasePasswordText.getText().equals("")) { //$NON-NLS-1$
            this.setErrorMessage(Messages.getString("WP_Startup_DB.20")); //$NON-NLS-1$
            this.setPageComplete(false);

        } else if (this.databaseConfirmPasswordText.getText().equals("")) { //$NON-NLS-1$
            this.setErrorMessage(Messages.getString("WP_Startup_DB.22")); //$NON-NLS-1$
            this.setPageComplete(false);

        } else if (!this.databasePasswordText.getText().equals(this.databaseConfirmPasswordText.getText())) {
            this.setErrorMessage(Messages.getString("WP_Startup_DB.23")); //$NON-NLS-1$
            this.setPageComplete(false);

        } else {
            this.setErrorMessage(null);
            this.setPageComplete(true);
        }
    }

    // ------------------------------------------------- VALIDATION --------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void nextPressed() {

        DBData config = StartupConfig.getDBConfig();

        config.setUsername(this.databaseUsername.getText());
        config.setPassword(this.databasePasswordText.getText());
        config.setPath(this.databasePathText.getText());
        config.setName(Core_Preferences.getInstance().getDbName());
        // Auto-login is the inverse of asking for the password at start.
        config.setAutoLogin(!this.checkPwAtStartButton.getSelection());
        config.setEncrypted(this.encryptTheDatabaseButton.getSelection());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disableAllControls() {
        this.browseBtn.setEnabled(false);
        this.databaseUsername.setEnabled(false);
        this.databasePasswordText.setEnabled(false);
        this.databaseConfirmPasswordText.setEnabled(false);
        this.checkPwAtStartButton.setEnabled(false);
        this.encryptTheDatabaseButton.setEnabled(false);
    }
}
