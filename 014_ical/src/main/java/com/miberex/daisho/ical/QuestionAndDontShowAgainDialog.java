/*
 * Shows a modal Yes/No question with a question icon and a "don't show again" check box, and saves
 * the check box state when either button is pressed. After the dialog closes, callers read the
 * return code (OK for Yes, CANCEL for No) and isDontShow.
 */
package com.miberex.daisho.ical;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class QuestionAndDontShowAgainDialog extends Dialog {
	/**
	 * Only buttonPressed sets this, so closing the window without a button leaves it false.
	 */
	private boolean dontShow = false;
	Button dontShowThisButton;
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public QuestionAndDontShowAgainDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();		
		gridLayout.numColumns = 2;
		
		container.setLayout(gridLayout);
		
		final Label label_1 = new Label(container, SWT.NONE);
		
		// Display.getCurrent() is non-null only on the UI thread, where syncExec runs the block at
		// once.
		Display.getCurrent().syncExec(new Runnable() {
			@Override
			public void run() {
				label_1.setImage(Display.getCurrent().getSystemImage(SWT.ICON_QUESTION));
			} 
		});
		
		Label label = new Label(container, SWT.NONE);
		GridData gd_label = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd_label.heightHint = 49;
		gd_label.widthHint = 577;
		label.setLayoutData(gd_label);
		label.setText(Messages.getString("CalendarComposite.23"));

		dontShowThisButton = new Button(container, SWT.CHECK);
		// The horizontal span of 2 puts the check box on its own row below the icon and the text.
		GridData gd_dontShowThisButton = new GridData(SWT.CENTER, SWT.FILL, false, false, 2, 1);
		gd_dontShowThisButton.widthHint = 576;
		dontShowThisButton.setLayoutData(gd_dontShowThisButton);
		dontShowThisButton.setText(Messages.getString("QuestionAndDontShowAgainDialog.0"));
		

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Yes is the default button and maps to OK_ID, No maps to CANCEL_ID, so open() returns
		// these codes.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL,true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(606, 168);
	}
	
	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("CalendarComposite.1"));
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The selection is read before okPressed or cancelPressed closes the dialog, because the
		// widgets are disposed after that.
		dontShow = dontShowThisButton.getSelection();	
		if(buttonId == IDialogConstants.OK_ID){
			super.okPressed();
		}else if(IDialogConstants.CANCEL_ID == buttonId){
			super.cancelPressed();
		}
	}
	
	public boolean isDontShow() {
		return dontShow;
	}
}
