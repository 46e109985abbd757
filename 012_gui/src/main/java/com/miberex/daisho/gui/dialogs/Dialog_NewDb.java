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
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for letting the user enter the data that will
 * be used to create a new empty database.
 * 
 * @see MessageDialog
 **/
public class Dialog_NewDb extends TitleAreaDialog {

  /** Text bar for allowing the user to enter the path of the database */
  private Text databasePathText;
  Core_Preferences prefs = Core_Preferences.getInstance();
  private Text usernameText;
  private Text passwordText;
  private Text confirmPasswordText;
  private Button browseBtn;
  private Button encryptedButton;
  private Button autoLogin;

  /***
   * Initialises the dialog shell
   * 
   * @param parentShell
   *          a Shell, it is the shell of the parent window
   */
  public Dialog_NewDb(Shell parentShell) {
    super(parentShell);
  }

  /**
   * Creates the Dialog and its contents
   * 
   * @param parent
   *          the parent composite on which the Dialog is created
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new GridLayout(3, false));
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    this.setTitle(Messages.getString("Dialog_NewDb.0")); //$NON-NLS-1$

    Label databaseFilePathLabel = new Label(container, SWT.NONE);
    databaseFilePathLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    databaseFilePathLabel.setAlignment(SWT.RIGHT);
    databaseFilePathLabel.setText(Messages.getString("Dialog_NewDb.1")); //$NON-NLS-1$

    databasePathText = new Text(container, SWT.BORDER);
    databasePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The path can only be changed through the browse button, so it always holds a directory
    // chosen by the dialog or the default.
    databasePathText.setEditable(false);
    String storedDatabasePath = prefs.getDbPath();
    // A null or empty stored path falls back to the working directory so the field and the browse
    // filter never start blank.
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
        directoryDialog.setText(Messages.getString("Dialog_NewDb.10")); //$NON-NLS-1$
        directoryDialog.setMessage(Messages.getString("Dialog_NewDb.11")); //$NON-NLS-1$
        directoryDialog.setFilterPath(databasePathText.getText());
        String path = directoryDialog.open();
        if (path != null) {
          databasePathText.setText(path);
          // The chosen directory is written to preferences at once, before OK, so it persists even
          // if the dialog is cancelled; saving to disk happens only after a successful create.
          prefs.setDbPath(databasePathText.getText());
        }
      }
    });
    browseBtn.setText(Messages.getString("Dialog_NewDb.12")); //$NON-NLS-1$

    Label userNameLabel = new Label(container, SWT.NONE);
    userNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    userNameLabel.setAlignment(SWT.RIGHT);
    userNameLabel.setText(Messages.getString("Dialog_NewDb.2")); //$NON-NLS-1$

    usernameText = new Text(container, SWT.BORDER);
    usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // spaces are not allowed in the user name
    usernameText.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // Cancelling the event keeps spaces out of typed user names,
        // though pasted text is not filtered.
        if (e.keyCode == SWT.SPACE) {
          e.doit = false;
        }
      }
    });
    // Empty labels fill the unused cells of the three-column grid so each field row stays aligned.
    new Label(container, SWT.NONE);

    Label newPasswordLabel = new Label(container, SWT.NONE);
    newPasswordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    newPasswordLabel.setAlignment(SWT.RIGHT);
    newPasswordLabel.setText(Messages.getString("Dialog_NewDb.3")); //$NON-NLS-1$

    passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
    passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    new Label(container, SWT.NONE);

    Label confirmPasswordLabel = new Label(container, SWT.NONE);
    confirmPasswordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    confirmPasswordLabel.setAlignment(SWT.RIGHT);
    confirmPasswordLabel.setText(Messages.getString("Dialog_NewDb.15")); //$NON-NLS-1$

    confirmPasswordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
    confirmPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    new Label(container, SWT.NONE);
    // Two fillers push the check box into the middle column under the text fields.
    new Label(container, SWT.NONE);

    autoLogin = new Button(container, SWT.CHECK);
    autoLogin.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    autoLogin.setText(Messages.getString("Dialog_NewDb.7")); //$NON-NLS-1$

    new Label(container, SWT.NONE);
    new Label(container, SWT.NONE);

    encryptedButton = new Button(container, SWT.CHECK);
    encryptedButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    encryptedButton.setText(Messages.getString("Dialog_NewDb.14")); //$NON-NLS-1$

    // The tab order lists the encryption box before auto-login, unlike their order on screen.
    container.setTabList(new Control[] {
        databasePathText, browseBtn, usernameText, passwordText, confirmPasswordText, encryptedButton, autoLogin
    });
    this.setTitle(Messages.getString("Dialog_NewDb.area.1")); //$NON-NLS-1$
    this.setMessage(Messages.getString("Dialog_NewDb.area.2")); //$NON-NLS-1$
    return area;
  }

  /**
   * This method overrides the way the Ok and Cancel buttons should be created.
   * 
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  /**
   * Gets the initial size of the dialog
   * 
   */
  @Override
  protected Point getInitialSize() {
    // Fixed width of 500 pixels; the height follows the content.
    return getShell().computeSize(500, SWT.DEFAULT);
  }

  /**
   * Actions that should be performed when the button with id IDialogConstants.OK_ID is pressed.
   * 
   */
  @Override
  protected void okPressed() {
    // Checks run in order and stop at the first failure, leaving the dialog open so the user can
    // correct the field.
    if (databasePathText.getText().isEmpty()) {
      MessageDialog.openError(getShell(), Messages.getString("Dialog_NewDb.17"), //$NON-NLS-1$
          Messages.getString("Dialog_NewDb.19")); //$NON-NLS-1$
      return;
    }
    if (usernameText.getText().isEmpty()) {
      MessageDialog.openError(getShell(), Messages.getString("Dialog_NewDb.22"), //$NON-NLS-1$
          Messages.getString("Dialog_NewDb.24")); //$NON-NLS-1$
      return;
    }
    if (passwordText.getText().isEmpty()) {
      MessageDialog.openError(getShell(), Messages.getString("Dialog_NewDb.27"), //$NON-NLS-1$
          Messages.getString("Dialog_NewDb.29")); //$NON-NLS-1$
      return;
    }
    // On a mismatch both password fields are cleared so the user must retype them together.
    if (passwordText.getText().compareTo(confirmPasswordText.getText()) != 0) {
      MessageDialog.openError(getShell(), Messages.getString("Dialog_NewDb.31"), //$NON-NLS-1$
          Messages.getString("Dialog_NewDb.33")); //$NON-NLS-1$

      passwordText.setText(""); //$NON-NLS-1$
      confirmPasswordText.setText(""); //$NON-NLS-1$
      return;
    }

    boolean canProceed = true;
    if (encryptedButton.getSelection()) {
      String reason = Messages.getString("Dialog_NewDb.37"); //$NON-NLS-1$

      // The confirmation opens over the workbench window when one is active, else over this dialog's shell.
      final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      final Shell shell = window != null ? window.getShell() : getShell();
      boolean encryptionConfirmation = MessageDialog.openQuestion(shell, Messages.getString("Dialog_NewDb.38"), reason); //$NON-NLS-1$

      // Declining the encryption warning leaves the dialog open without creating anything.
      if (!encryptionConfirmation) {
        canProceed = false;
      }
    }

    if (canProceed) {
      DBData data = new DBData();
      if (autoLogin.getSelection()) {
        // Auto-login is on only if both this box and the stored preference are set.
        data.setAutoLogin(prefs.getDbAutomaticLogin());
      } else {
        data.setAutoLogin(false);
      }
      data.setEncrypted(encryptedButton.getSelection());
      data.setName(prefs.getDbName());
      data.setPath(databasePathText.getText());
      data.setUsername(usernameText.getText());
      data.setPassword(passwordText.getText());

      // The true argument is passed only on creation; the open dialog passes false.
      DBConfig config = data.toDBConfig(true);
      SQLUtil.SQLState state = DBUtils.createEmptyDB(config);

      // Preferences are saved only after the database was created, then the workbench restarts so
      // startup picks up the new database and runs the first-time wizard.
      if (state == SQLUtil.SQLState.OK) {
        prefs.setStartFirstTimeWizard(true);
        prefs.setCreatedNewDB(true);
        prefs.setDBData(data);
        prefs.save();
        MessageDialog.openInformation(getShell(), Messages.getString("Dialog_NewDb.43"), //$NON-NLS-1$
            Messages.getString("Dialog_NewDb.44")); //$NON-NLS-1$
        super.okPressed();
        // during the start (database error dialog) the start itself goes on with the new database
        if (!PlatformUI.getWorkbench().isStarting()) {
          PlatformUI.getWorkbench().restart();
        }
      } else {
        // On failure the dialog stays open and shows the state's message.
        MessageDialog.openError(getShell(), Messages.getString("Dialog_NewDb.5"), state.getMessage()); //$NON-NLS-1$
      }
    }
  }

  /**
   * Sets the title of the shell
   * 
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.getString("Dialog_NewDb.4")); //$NON-NLS-1$
  }

}
