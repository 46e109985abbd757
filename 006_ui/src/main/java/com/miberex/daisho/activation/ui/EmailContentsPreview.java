/*
 * Shows a modal preview of a licensing email before it is sent. The constructor stores the
 * subject, body and request-file path. createDialogArea lays them out, together with a fixed
 * recipient, as labelled read-only fields in a single column. OK and Cancel close the dialog, and
 * the caller learns which was chosen from the return code of open.
 */
package com.miberex.daisho.activation.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class will present a dialog so that the user can verify the contents
 * of the e-mail prior to completing registration. This class displays the 
 * following information:
 * <ul><li>Email address the message will be sent to</li>
 * <li>Subject</li>
 * <li>Email contents</li>
 * <li>Attachments (filenames)</li></ul>
 */
public class EmailContentsPreview extends Dialog {

	/**
	 * Set once and shown as is; each must be non-null because Text.setText rejects null.
	 */
	private final String subject;
	private final String message;
	private String licensingRequesetPath;
	private static final String EMAIL_ADDRESS = "licensing@vendor.example"; //$NON-NLS-1$

	/**
	 * 
	 * @param parentShell - The shell of the parent dialog.
	 * @param subject - The auto generated subject
	 * @param message - The auto generated message
	 * @param licensingRequestPath - The path to the licensing request file
	 */
	public EmailContentsPreview(Shell parentShell, String subject, String message, 
			String licensingRequestPath) {
		super(parentShell);
		this.subject = subject;
		this.message = message;
		licensingRequesetPath = licensingRequestPath;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Reuses the dialog's standard area with its margins, then gives it a one-column grid so
		// that each label sits above its field.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
		final Label infoLabel = new Label(container, SWT.WRAP);
		infoLabel.setText(Messages.EmailContentsPreview_1);
		GridData gd = new GridData();
		// A wrapping label needs a width hint; without one it asks for the width of its whole text
		// on a single line and stretches the dialog.
		gd.widthHint = 500;
		infoLabel.setLayoutData(gd);
			
		
		final Label sendToLabel = new Label(container, SWT.NONE);
		final GridData sendToGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sendToGD.verticalIndent = 10;
		sendToLabel.setLayoutData(sendToGD);
		sendToLabel.setText(Messages.EmailContentsPreview_2);
			
		// Read-only fields with a border let the user select and copy values without editing them.
		final Text sendToText = new Text(container, SWT.READ_ONLY
						| SWT.BORDER);
		sendToText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		sendToText.setText(EMAIL_ADDRESS);
		sendToText.setFocus();
			
		final Label subjectLabel = new Label(container, SWT.NONE);
		final GridData subjectGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		subjectGD.verticalIndent = 10;
		subjectLabel.setLayoutData(subjectGD);
		subjectLabel.setText(Messages.EmailContentsPreview_3);
			
		final Text subjectText = new Text(container, SWT.READ_ONLY
							| SWT.BORDER);
		subjectText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		subjectText.setText(subject);
		subjectText.setFocus();
			
		final Label emailContentsLabel = new Label(container, SWT.NONE);
		final GridData issGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		issGD.verticalIndent = 10;
		emailContentsLabel.setLayoutData(issGD);
		emailContentsLabel.setText(Messages.EmailContentsPreview_4);
			
		// Only the body grabs extra vertical space, so enlarging the dialog grows the message
		// while the single-line fields keep their height; V_SCROLL covers text longer than the
		// visible area.
		final Text bugReportContentText = new Text(container, SWT.READ_ONLY | SWT.MULTI
							| SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		bugReportContentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		bugReportContentText.setText(message);
			
		final Label attachmentsLabel = new Label(container, SWT.NONE);
		final GridData attGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		attGD.verticalIndent = 10;
		attachmentsLabel.setLayoutData(attGD);
		attachmentsLabel.setText(Messages.EmailContentsPreview_5);
		
		final Text attachmentListText = new Text(container, SWT.READ_ONLY
							| SWT.BORDER);
		attachmentListText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		attachmentListText.setText(licensingRequesetPath);

		return container;

	}

	/**
	 * Creates OK and Cancel buttons to close the dialog.
	 *
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so Enter accepts; Cancel sets the cancel return code.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// The title is set after the superclass has configured the shell.
		super.configureShell(newShell);
		newShell.setText(Messages.EmailContentsPreview_6);
	}
}
