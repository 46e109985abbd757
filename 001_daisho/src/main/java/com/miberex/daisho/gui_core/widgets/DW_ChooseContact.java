/*
 * A composite in a form layout that shows a label, a read-only full-name field and a narrow "..."
 * button. attachAndLoadContact sets the contact and copies its full name into the field.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.business.obj.DO_Contact;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DW_ChooseContact extends Composite {

	Logger log = Logger.getLogger(DW_ChooseContact.class);

	private StyledText fullnameText;

	protected void checkSubclass() {
	}

	private DO_Contact daishoContact;
	private Button detailsButton;

	public DW_ChooseContact(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		// Places the composite at x 10, y 31 inside its parent.
		setLocation(10, 31);

		fullnameText = new StyledText(this, SWT.BORDER);
		FormData fd_fullnameText = new FormData();
		fd_fullnameText.top = new FormAttachment(0, 5);
		fullnameText.setLayoutData(fd_fullnameText);
		// The name can be shown but not typed into.
		fullnameText.setEditable(false);

		detailsButton = new Button(this, SWT.NONE);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		detailsButton.setText("..."); //$NON-NLS-1$
		// The field stretches between the label, 5 pixels after its right edge, and the button, 5
		// pixels before its left edge.
		fd_fullnameText.right = new FormAttachment(detailsButton, -5, SWT.LEFT);
		
		FormData formData_1 = new FormData();
		// Tying the button's top and bottom to the field gives it the field's height, with a fixed
		// width of 20 pixels at the right edge.
		formData_1.bottom = new FormAttachment(fullnameText, 0, SWT.BOTTOM);
		formData_1.top = new FormAttachment(fullnameText, 0, SWT.TOP);
		formData_1.width = 20;
		formData_1.right = new FormAttachment(100, 0);
		detailsButton.setLayoutData(formData_1);
		
		Label fullNameLabel = new Label(this, SWT.NONE);
		fd_fullnameText.left = new FormAttachment(fullNameLabel, 5, SWT.RIGHT);
		FormData fd_fullNameLabel = new FormData();
		fd_fullNameLabel.left = new FormAttachment(0, 5);
		fd_fullNameLabel.top = new FormAttachment(0, 5);
		fullNameLabel.setLayoutData(fd_fullNameLabel);
		fullNameLabel.setText(Messages.getString("DW_ChooseContact.1")); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		
		super.dispose();
	}

	public void attachAndLoadContact(DO_Contact contact) {
		
		daishoContact = contact;
		
		// A null contact clears the field.
		if(daishoContact!=null) {
			fullnameText.setText(daishoContact.getFullName());
		} else {
			fullnameText.setText(""); //$NON-NLS-1$
		}
	}
}
