/*
 * Shows one status entry as a small panel, with an icon and a bold heading on the first row and a
 * wrapping message below. A caller creates it inside a parent and then sets the message and
 * severity. Its setters change widgets directly, so they must run on the UI thread.
 */
package com.miberex.daisho.jobs.gui;

import com.miberex.daisho.jobs.Activator;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class InfoItem extends Composite {

	final Label infoMessageLabel;
	final Label infoLabel;
	final Label infoIcon;


	public InfoItem(Composite parent, int style) {
		super(parent, style);
		// Lets the labels draw over this panel's list-background color instead of their own.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		infoIcon = new Label(this, SWT.NONE);
		infoIcon.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/waiting.gif"));

		infoLabel = new Label(this, SWT.NONE);
		infoLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));

		infoMessageLabel = new Label(this, SWT.WRAP);
		// Spans both columns so the message sits under the icon and heading, and the 460-pixel
		// hint gives SWT.WRAP a width at which to break long text.
		GridData gd_errorMessageLabel = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_errorMessageLabel.widthHint = 460;
		infoMessageLabel.setLayoutData(gd_errorMessageLabel);
	}

	@Override
    protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	protected void setMessage(String name) {
		// SWT labels reject null text, so a missing message shows as empty.
		if(name == null)
			name = "";
		infoMessageLabel.setText(name);
	}

	protected void setSeverity(int severity) {

		// Only ERROR and WARNING change the panel; any other severity keeps the waiting icon and
		// an empty heading.
		switch(severity) {
		case IStatus.ERROR:
			infoLabel.setText(Messages.getString("InfoItem.1")); //$NON-NLS-1$
			infoIcon.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/error.gif"));
			break;
		case IStatus.WARNING:
			infoLabel.setText(Messages.getString("InfoItem.0")); //$NON-NLS-1$
			infoIcon.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/warning.gif"));
			break;
		}
	}
}
