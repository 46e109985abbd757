/*
 * Shows a message and a single text field; the title, message and starting input are set through
 * setters before open. configureShell and createDialogArea read these fields when the window is
 * built, so setters called after open change nothing on screen. okPressed copies the field into
 * userInput before the widgets are disposed, which is why getUserInput still works after the
 * dialog has closed.
 */
package com.miberex.daisho.gui_core.widgets.shell;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking for one line of text below a message. getUserInput returns the text after OK,
 * otherwise the input set before opening.
 */
public class BasicInputDialog extends Dialog {

	protected Text text;
	private String title = ""; //$NON-NLS-1$
	private String message = ""; //$NON-NLS-1$
	private String userInput = ""; //$NON-NLS-1$

	public BasicInputDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Label label = new Label(container, SWT.WRAP);
		label.setText(message);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text = new Text(container, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_text.widthHint = 300;
		text.setLayoutData(gd_text);
		text.setText(userInput);
		// The preset input is selected, so the first keystroke replaces it.
		text.selectAll();
		return container;
	}

	@Override
	protected void okPressed() {
		// This copy runs before super.okPressed closes the dialog; after the close the Text widget
		// can no longer be read.
		userInput = text.getText();
		super.okPressed();
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title; //$NON-NLS-1$
	}

	public void setMessage(String message) {
		this.message = message == null ? "" : message; //$NON-NLS-1$
	}

	public void setUserInput(String userInput) {
		// A null input is stored as empty, because createDialogArea passes it to Text.setText,
		// which rejects null.
		this.userInput = userInput == null ? "" : userInput; //$NON-NLS-1$
	}

	public String getUserInput() {
		return userInput;
	}
}
