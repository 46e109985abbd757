/*
 * Shows a title-area dialog with one text field and keeps the text in a field that outlives the
 * widget. setInitialText works before or after the dialog opens. Before, createDialogArea copies
 * the value into the field; after, the live field is updated directly. okPressed copies the field
 * into text before the widgets are disposed.
 */
package com.miberex.daisho.gui_core.widgets;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog with one text field. getText returns the entered text after OK, otherwise the initial
 * text.
 */
public class PopupTextDialog extends TitleAreaDialog {

	private Text textField;
	private String initialText = ""; //$NON-NLS-1$
	private String text = ""; //$NON-NLS-1$

	public PopupTextDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout());
		textField = new Text(container, SWT.BORDER);
		textField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textField.setText(initialText);
		return area;
	}

	public void setInitialText(String initialText) {
		this.initialText = initialText == null ? "" : initialText; //$NON-NLS-1$
		// text is reset as well, so after Cancel getText gives the latest initial text.
		this.text = this.initialText;
		if (textField != null && !textField.isDisposed()) {
			textField.setText(this.initialText);
			textField.selectAll();
		}
	}

	@Override
	protected void okPressed() {
		text = textField.getText();
		super.okPressed();
	}

	public String getText() {
		return text;
	}
}
