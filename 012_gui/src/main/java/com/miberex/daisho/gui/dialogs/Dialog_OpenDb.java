/*
 * Collects a database location, user name, password and encryption flag, checks that they connect
 * to an existing database, and on success stores them as the preferred database and restarts the
 * workbench. createDialogArea builds the form and seeds the path from the stored preference,
 * falling back to the working directory. okPressed validates the fields in order, trims a selected
 * database folder back to its parent, packs everything into a DBData and tests it with
 * DBUtils.canConnect. Preferences change only after a successful test, so a failed attempt leaves
 * the stored database untouched and the dialog open for another try.
 */
package com.miberex.daisho.gui.dialogs;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.tools.DB.DBConfig;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.SQLUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * OK closes the dialog only after the connection check succeeds; Cancel closes it with no
 * preference change.
 */
public class Dialog_OpenDb extends TitleAreaDialog {

  /**
   * Left editable so a path can be typed as well as browsed; okPressed reads it once when OK is
   * pressed.
   */
  private Text databasePathText;
  /**
   * Shared preferences instance: read for the initial path, database name and auto-login flag, and
   * written only after a successful connection.
   */
  private Core_Preferences prefs = Core_Preferences.getInstance();
  private Text usernameText;
  private Text passwordText;
  private Button browseBtn;
  private Button encryptedButton;

  public Dialog_OpenDb(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new GridLayout(3, false));
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label databaseFilePathLabel = new Label(container, SWT.NONE);
    databaseFilePathLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    databaseFilePathLabel.setText(Messages.getString("Dialog_OpenDb.1")); //$NON-NLS-1$

    databasePathText = new Text(container, SWT.BORDER);
    databasePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // A null and an empty stored path both fall back to the JVM working directory, so the field
    // starts with a directory instead of blank.
    String storedDatabasePath = prefs.getDbPath();
    if (storedDatabasePath == null) {
      databasePathText.setText(System.getProperty("user.dir")); //$NON-NLS-1$
    } else {
      if (storedDatabasePath.equals("")) { //$NON-NLS-1$
        databasePathText.setText(System.getProperty("user.dir")); //$NON-NLS-1$
      } else {
        databasePathText.setText(storedDatabasePath);
      }
    }

    browseBtn = new Button(container, SWT.NONE);
    browseBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    browseBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
        directoryDialog.setText(Messages.getString("Dialog_OpenDb.7")); //$NON-NLS-1$
        directoryDialog.setMessage(Messages.getString("Dialog_OpenDb.8")); //$NON-NLS-1$
        // Starting the chooser at the current field text lets the user refine a typed path; a
        // cancelled chooser returns null and leaves the field as it was, and nothing is written to
        // the preferences here.
        directoryDialog.setFilterPath(databasePathText.getText());
        String path = directoryDialog.open();
        if (path != null) {
          databasePathText.setText(path);
        }
      }
    });
    browseBtn.setText(Messages.getString("Dialog_OpenDb.9")); //$NON-NLS-1$

    Label userNameLabel = new Label(container, SWT.NONE);
    userNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    userNameLabel.setAlignment(SWT.RIGHT);
    userNameLabel.setText(Messages.getString("Dialog_OpenDb.2")); //$NON-NLS-1$

    usernameText = new Text(container, SWT.BORDER);
    usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Blank labels fill the third column of the three-column grid so each text field stays in the
    // middle column; two are placed before the checkbox to skip the label and field columns.
    new Label(container, SWT.NONE);

    Label passwordLabel = new Label(container, SWT.NONE);
    passwordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    passwordLabel.setAlignment(SWT.RIGHT);
    passwordLabel.setText(Messages.getString("Dialog_OpenDb.3")); //$NON-NLS-1$

    passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
    passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    new Label(container, SWT.NONE);
    new Label(container, SWT.NONE);

    encryptedButton = new Button(container, SWT.CHECK);
    encryptedButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    encryptedButton.setText(Messages.getString("Dialog_OpenDb.11")); //$NON-NLS-1$

    // Tab order follows the visual order and leaves out the filler labels.
    container.setTabList(new Control[] {
        databasePathText, browseBtn, usernameText, passwordText,
        encryptedButton
    });
    setTitle(Messages.getString("Dialog_OpenDb.0")); //$NON-NLS-1$
    setMessage(Messages.getString("Dialog_OpenDb.4")); //$NON-NLS-1$
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected Point getInitialSize() {
    // Width is fixed at 500 pixels and the height is computed from the content.
    return getShell().computeSize(500, SWT.DEFAULT);
  }

  @Override
  protected void okPressed() {
    // The checks run in order and stop at the first empty field, each with its own error message
    // and the dialog kept open; whether the path exists is left to the connection check.
    if (databasePathText.getText().isEmpty()) {
      MessageDialog.openError(getShell(), Messages.getString("Dialog_OpenDb.13"), //$NON-NLS-1$
          Messages.getString("Dialog_OpenDb.15")); //$NON-NLS-1$
      return;
    }
    if (usernameText.getText().isEmpty()) {
      MessageDialog.openError(getShell(), Messages.getString("Dialog_OpenDb.18"), //$NON-NLS-1$
          Messages.getString("Dialog_OpenDb.20")); //$NON-NLS-1$
      return;
    }
    if (passwordText.getText().isEmpty()) {
      MessageDialog.openError(getShell(), Messages.getString("Dialog_OpenDb.23"), //$NON-NLS-1$
          Messages.getString("Dialog_OpenDb.25")); //$NON-NLS-1$
      return;
    }

    String tempDatabasePath = databasePathText.getText();

    // strip the database folder name and its separator if the user selected the folder itself
    if (tempDatabasePath.endsWith("DAISHO_DB")) { //$NON-NLS-1$
      // For example "/data/DAISHO_DB" (15 characters) becomes "/data" by cutting 10 characters:
      // the nine of the folder name plus one separator.
      tempDatabasePath = tempDatabasePath.substring(0, tempDatabasePath.length() - 10);
    }
    DBData data = new DBData();
    // Auto-login is copied from the stored preference, since this form has no checkbox for it.
    data.setAutoLogin(prefs.getDbAutomaticLogin());
    data.setEncrypted(encryptedButton.getSelection());
    data.setName(prefs.getDbName());
    data.setPath(tempDatabasePath);
    data.setUsername(usernameText.getText());
    data.setPassword(passwordText.getText());

    // Built with false here; the resulting SQLState alone decides whether anything is saved.
    DBConfig config = data.toDBConfig(false);
    SQLUtil.SQLState state = DBUtils.canConnect(config);

    if (state == SQLUtil.SQLState.OK) {
      // Opening an existing database clears both the first-time-wizard and created-new flags, then
      // stores and saves the new DBData before the dialog closes and the workbench restarts.
      prefs.setStartFirstTimeWizard(false);
      prefs.setCreatedNewDB(false);
      prefs.setDBData(data);
      prefs.save();
      MessageDialog.openInformation(getShell(), Messages.getString("Dialog_NewDb.43"), //$NON-NLS-1$
          Messages.getString("Dialog_NewDb.44")); //$NON-NLS-1$
      super.okPressed();
      // The dialog is closed before the restart so the workbench can shut down with no modal open.
      // during the start (database error dialog) the start itself goes on with the new database
      if (!PlatformUI.getWorkbench().isStarting()) {
        PlatformUI.getWorkbench().restart();
      }
    } else {
      // On failure the state's own message is shown and all fields stay filled for another
      // attempt.
      MessageDialog.openError(getShell(), Messages.getString("Dialog_OpenDb.5"), state.getMessage()); //$NON-NLS-1$
    }
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.getString("Dialog_OpenDb.5")); //$NON-NLS-1$
  }

}
