/*
 * Asks whether closing the main window should shut the application down or hide it, and whether to
 * keep asking, showing two preference flags as checkboxes. Each checkbox shows the inverse of its
 * flag, and OK writes the inverses back; Cancel leaves the preferences as they were.
 */
package com.miberex.daisho.gui.dialogs;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ExitHideOnClose extends MessageDialog {

  private static final String TITLE = Messages.getString("ExitHideOnClose.0"); //$NON-NLS-1$
  private static final String MESSAGE = Messages.getString("ExitHideOnClose.1") + //$NON-NLS-1$
      Messages.getString("ExitHideOnClose.2"); //$NON-NLS-1$
  Core_Preferences prefs = Core_Preferences.getInstance();

  Button shutDownButton;
  Button doNotShowButton;

  public ExitHideOnClose(Shell parent, int style) {
    // An empty label array makes MessageDialog create no buttons itself; OK and Cancel come from
    // createButtonsForButtonBar instead.
    super(parent, TITLE, null, MESSAGE, INFORMATION, new String[] {}, 0);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // create composite
    Composite area = (Composite) super.createDialogArea(parent);
    // create container
    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new GridLayout());
    container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    shutDownButton = new Button(container, SWT.CHECK);
    shutDownButton.setText(Messages.getString("ExitHideOnClose.5")); //$NON-NLS-1$
    // Ticked means shut down, so it is the negation of hideOnClose; the do-not-show box likewise
    // negates askToHideOnClose.
    shutDownButton.setSelection(!prefs.isHideOnClose());

    doNotShowButton = new Button(container, SWT.CHECK);
    doNotShowButton.setText(Messages.getString("ExitHideOnClose.6")); //$NON-NLS-1$
    doNotShowButton.setSelection(!prefs.isAskToHideOnClose());

    return area;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.getString("ExitHideOnClose.7")); //$NON-NLS-1$

  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void buttonPressed(int buttonId) {

    if (buttonId == IDialogConstants.OK_ID) {
      // Negating again restores each flag's meaning: a ticked shut-down box stores hideOnClose as
      // false, and a ticked do-not-show box stores askToHideOnClose as false.
      prefs.setHideOnClose(!shutDownButton.getSelection());
      prefs.setAskToHideOnClose(!doNotShowButton.getSelection());
    }
    // The superclass call records the button id as the return code and closes the dialog, for OK
    // and Cancel alike.
    super.buttonPressed(buttonId);
  }

}
