/*
 * Shows a clickable email icon that stays hidden until a detail widget selects an email address,
 * and on click sends an email to that address for the contact currently selected in the
 * SelectionService. selectionChanged stores the address and toggles visibility, and the click
 * handler reads it back.
 */
package com.miberex.daisho.skype.widgets;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.actions.SendContactEmailAction;
import com.miberex.daisho.gui_core.widgets.ClickableIcon;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class EmailButton extends Composite implements
		ISelectionChangedListener {

	/**
	 * Icon and action are static, so one image and one SendContactEmailAction are shared by all
	 * instances; the image is created once when the class loads.
	 */
	private static final ImageDescriptor desc = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.miberex.daisho.email",
					"images/sent.png");
	private static final Image emailIcon = desc.createImage();

	private static final SendContactEmailAction sendEmailAction = new SendContactEmailAction();

	private DO_Email email = null;

	public EmailButton(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		ClickableIcon newEmailButton = new ClickableIcon(this, 0);
		newEmailButton.setImage(emailIcon);
		newEmailButton.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		newEmailButton.setToolTipText(Messages.getString("EmailButton.2")); //$NON-NLS-1$
		newEmailButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens until a non-empty selection has set the email; the contact
				// selection must hold a DO_Contact as its first element or the click is ignored.
				if (email != null) {
					StructuredSelection selection = (StructuredSelection) SelectionService
							.getInstance().getSelection(Id.CONTACT);
					Object obj = selection.getFirstElement();
					if (obj instanceof DO_Contact)
						sendEmailAction.sendEmailTo(email, (DO_Contact) obj);
				}
			}
		});
		
		// Starts hidden; only selectionChanged reveals it.
		setVisible(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org
	 * .eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event
				.getSelection();
		// An empty selection only hides the button and leaves the last email in place; a non-empty
		// one must hold a DO_Email as its first element, as the cast requires.
		if (selection.isEmpty())
			setVisible(false);
		else {
			setVisible(true);
			email = (DO_Email) selection.getFirstElement();
		}
	}

}
