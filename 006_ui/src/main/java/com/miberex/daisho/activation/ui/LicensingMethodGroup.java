/*
 * A radio group for choosing online or offline licensing. Online is preselected when
 * ActivationUtils.canLicenseOnline() is true; otherwise online is disabled and offline is
 * selected. isLicenseOnline reports the online button's current state.
 */
package com.miberex.daisho.activation.ui;

import com.miberex.daisho.core.activation.ActivationUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class LicensingMethodGroup extends Group {

	final Button onlineButton;
	final Button offlineButton;

	public LicensingMethodGroup(final Composite parent, final int style) {
		super(parent, style);

		setLayout(new GridLayout());

		onlineButton = new Button(this, SWT.RADIO);
		onlineButton.setText(Messages.LicensingMethodGroup_0);
		offlineButton = new Button(this, SWT.RADIO);
		offlineButton.setText(Messages.LicensingMethodGroup_1);
		// Checked only once, at construction, so a later change in online availability is not
		// reflected.
		if (ActivationUtils.canLicenseOnline()) {
			onlineButton.setSelection(true);
		} else {
			onlineButton.setEnabled(false);
			offlineButton.setSelection(true);
		}
	}

	@Override
	protected void checkSubclass() {
		// do nothing
	}

	public boolean isLicenseOnline() {
		return onlineButton.getSelection();
	}

}
