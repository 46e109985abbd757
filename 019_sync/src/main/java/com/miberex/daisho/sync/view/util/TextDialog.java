/*
 * Shows a message and a longer read-only, wrapping, scrolling text in a resizable title-area
 * dialog with a single OK button; the dialog title comes from the message bundle.
 */
package com.miberex.daisho.sync.view.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextDialog extends TitleAreaDialog {
	final String title = Messages.getString("TextDialog.0"); //$NON-NLS-1$
	final String message;
	final String detail;

	public TextDialog( Shell parentShell, 
			final String message, 
			final String detail ) {
		super(parentShell);
		this.message = message;
		this.detail = detail;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		final Composite area = (Composite)super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );

		final Text t = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | 
				SWT.BORDER | SWT.V_SCROLL );
		t.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
		// detail must not be null, since SWT's Text rejects null text.
		t.setText(this.detail);
		
		setTitle(this.title);
		setMessage(this.message);
		
		return container;
	}			

	@Override
    protected void createButtonsForButtonBar(Composite parent) {
       // Only OK is offered, as the default button, since the dialog only displays text.
       createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
             true);
    }
	
    @Override
    protected Point getInitialSize() {
        // Takes the shell's preferred size for a 600 wide, 500 high hint.
        return getShell().computeSize(600, 500);
    }

    @Override
	protected int getShellStyle() {
		// Adds resizing to the inherited style so the text area can be enlarged.
		return super.getShellStyle() | SWT.RESIZE;
	}

}
