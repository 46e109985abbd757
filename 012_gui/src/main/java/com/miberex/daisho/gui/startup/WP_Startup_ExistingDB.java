/*
 * A startup wizard page that collects a database folder, user name and password, plus an encrypted
 * flag, for a database that already exists. createControl builds a three-column form. Each text
 * field's modify listener calls updatePageComplete, which marks the page complete only when all
 * three fields are non-empty. openDatabase turns the entries into a DBData, checks that a
 * connection is possible, connects, and only then writes the data to the preferences. It returns
 * false and shows the reason on the page when any step fails. Nothing in the page itself calls
 * openDatabase.
 */
package com.miberex.daisho.gui.startup;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.startup.DBStartup;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.SQLUtil;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that opens an existing database instead of creating one: folder, user name and
 * password (and whether it is encrypted). Finishing the wizard on this page connects to it.
 */
public class WP_Startup_ExistingDB extends StartupWizardPage {

    /**
     * Used only to record exceptions thrown while connecting.
     */
    private static final Logger log = Logger.getLogger(WP_Startup_ExistingDB.class);

    /**
     * Supplies the stored path, database name and auto-login flag, and receives the data after a
     * successful open.
     */
    private final Core_Preferences prefs = Core_Preferences.getInstance();

    /**
     * These fields are set in createControl, so updatePageComplete and openDatabase need the
     * controls created first.
     */
    private Text databasePathText;
    private Text usernameText;
    private Text passwordText;
    private Button browseBtn;
    private Button encryptedButton;

    public WP_Startup_ExistingDB(String name) {
        super(name);

        this.setTitle(Messages.getString("WP_Startup_ExistingDB.0")); //$NON-NLS-1$
        this.setDescription(Messages.getString("WP_Startup_ExistingDB.1")); //$NON-NLS-1$

        // The page starts incomplete. The prefilled path does not trigger validation, because its
        // listener is added after setText, so Finish stays off until a field is edited.
        this.setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 10;
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        container.setLayout(layout);
        this.setControl(container);

        Group group = new Group(container, SWT.NONE);
        GridLayout groupLayout = new GridLayout();
        // Each row uses three cells: label, field, and a third cell holding the Browse button or
        // an empty filler label.
        groupLayout.numColumns = 3;
        groupLayout.marginHeight = 10;
        groupLayout.marginWidth = 10;
        group.setLayout(groupLayout);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        group.setText(Messages.getString("WP_Startup_ExistingDB.2")); //$NON-NLS-1$

        // One listener is shared by all three text fields, so any edit re-runs the full
        // validation.
        ModifyListener modifyListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updatePageComplete();
            }
        };

        Label pathLabel = new Label(group, SWT.RIGHT);
        pathLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        pathLabel.setText(Messages.getString("WP_Startup_ExistingDB.3")); //$NON-NLS-1$

        this.databasePathText = new Text(group, SWT.BORDER);
        this.databasePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        String storedDatabasePath = this.prefs.getDbPath();
        // Falls back to the working directory when no path is stored.
        this.databasePathText.setText(storedDatabasePath == null ? System.getProperty("user.dir") : storedDatabasePath); //$NON-NLS-1$
        this.databasePathText.addModifyListener(modifyListener);

        this.browseBtn = new Button(group, SWT.NONE);
        this.browseBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        this.browseBtn.setText(Messages.getString("WP_Startup_ExistingDB.4")); //$NON-NLS-1$
        this.browseBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                directoryDialog.setText(Messages.getString("WP_Startup_ExistingDB.5")); //$NON-NLS-1$
                directoryDialog.setMessage(Messages.getString("WP_Startup_ExistingDB.6")); //$NON-NLS-1$
                // The dialog opens at the folder currently typed.
                directoryDialog.setFilterPath(databasePathText.getText());
                String path = directoryDialog.open();
                // open returns null on cancel; setText fires the modify listener, so validation
                // re-runs after a pick.
                if (path != null) {
                    databasePathText.setText(path);
                }
            }
        });

        Label usernameLabel = new Label(group, SWT.RIGHT);
        usernameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        usernameLabel.setText(Messages.getString("WP_Startup_ExistingDB.7")); //$NON-NLS-1$

        this.usernameText = new Text(group, SWT.BORDER);
        this.usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.usernameText.addModifyListener(modifyListener);
        // Filler for the third column of the user-name row.
        new Label(group, SWT.NONE);

        Label passwordLabel = new Label(group, SWT.RIGHT);
        passwordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        passwordLabel.setText(Messages.getString("WP_Startup_ExistingDB.8")); //$NON-NLS-1$

        this.passwordText = new Text(group, SWT.BORDER | SWT.PASSWORD);
        this.passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.passwordText.addModifyListener(modifyListener);
        new Label(group, SWT.NONE);

        // Empty first cell, so the checkbox lines up under the text fields.
        new Label(group, SWT.NONE);
        // Not validated; it is read only in openDatabase.
        this.encryptedButton = new Button(group, SWT.CHECK);
        this.encryptedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.encryptedButton.setText(Messages.getString("WP_Startup_ExistingDB.9")); //$NON-NLS-1$
    }

    /**
     * Checks run in field order and only the first gap is reported: with the path filled and both
     * user name and password empty, only the user-name message shows.
     */
    private void updatePageComplete() {
        if (this.databasePathText.getText().isEmpty()) {
            this.setErrorMessage(Messages.getString("WP_Startup_ExistingDB.10")); //$NON-NLS-1$
            this.setPageComplete(false);
        } else if (this.usernameText.getText().isEmpty()) {
            this.setErrorMessage(Messages.getString("WP_Startup_ExistingDB.11")); //$NON-NLS-1$
            this.setPageComplete(false);
        } else if (this.passwordText.getText().isEmpty()) {
            this.setErrorMessage(Messages.getString("WP_Startup_ExistingDB.12")); //$NON-NLS-1$
            this.setPageComplete(false);
        } else {
            this.setErrorMessage(null);
            this.setPageComplete(true);
        }
    }

    /**
     * Checks that the database opens with the entered data, connects to it and stores the data in
     * the preferences. On failure the reason is shown on the page and false is returned.
     */
    public boolean openDatabase() {
        // the database lies in a folder named after it: a selected database folder means its parent
        File folder = new File(this.databasePathText.getText());
        // With database name mydb, "/data/mydb" becomes "/data", while "/data" stays as it is.
        String path = folder.getName().equals(this.prefs.getDbName()) ? folder.getParent() : folder.getPath();

        DBData data = new DBData();
        // Auto-login comes from the preferences, not from this page.
        data.setAutoLogin(this.prefs.getDbAutomaticLogin());
        data.setEncrypted(this.encryptedButton.getSelection());
        data.setName(this.prefs.getDbName());
        data.setPath(path);
        data.setUsername(this.usernameText.getText());
        data.setPassword(this.passwordText.getText());

        // A failed check shows its state message and returns before connecting, leaving the
        // preferences unchanged.
        SQLUtil.SQLState state = DBUtils.canConnect(data.toDBConfig(false));
        if (state != SQLUtil.SQLState.OK) {
            this.setErrorMessage(state.getMessage());
            return false;
        }
        try {
            // Exceptions are logged and mapped to an SQL state whose message is shown on the page.
            DBStartup.connect(data, false, true, null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            this.setErrorMessage(SQLUtil.getSQLState(e).getMessage());
            return false;
        }
        // Preferences change only after a successful connection: the first-time wizard and
        // new-database flags are cleared, the data is stored, and save persists them.
        this.prefs.setStartFirstTimeWizard(false);
        this.prefs.setCreatedNewDB(false);
        this.prefs.setDBData(data);
        this.prefs.save();
        return true;
    }

}
