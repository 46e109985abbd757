/*
 * Shows a small link icon that stays hidden until a viewer selection arrives, then opens the
 * selected website with the operating system's handler when clicked. It acts as a selection
 * listener: an empty selection hides it, while a non-empty one shows it and stores the first
 * element as the current website. The icon image is created once when the class is initialized and
 * is shared by every instance.
 */
package com.miberex.daisho.skype.widgets;

import com.miberex.daisho.core.business.obj.DO_Website;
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
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class WebsiteButton extends Composite implements ISelectionChangedListener {

	private static final ImageDescriptor desc = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.miberex.daisho.skype", //$NON-NLS-1$
					"icons/open_link.png"); //$NON-NLS-1$
	/**
	 * Created from the descriptor during static initialization, so the icon must be present in the
	 * plug-in when the class first loads.
	 */
	private static final Image linkIcon = desc.createImage();

	private DO_Website website = null;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public WebsiteButton(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout();
		// Zero margins let the icon sit flush inside whatever layout holds this composite.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		ClickableIcon linkButton = new ClickableIcon(this, SWT.NONE);
		linkButton.setImage(linkIcon);
		linkButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		linkButton.setToolTipText(Messages.getString("WebsiteButton.0")); //$NON-NLS-1$
		linkButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Nothing happens if no selection has arrived yet; any launch failure is
					// printed rather than thrown into the UI.
					if (website != null) {
						// Program.launch hands the address to the program the operating system
						// associates with it, normally the default browser.
						Program.launch(website.getWebsiteAddress());
					}
				} catch (Exception e1) {
					// TODO logging
					e1.printStackTrace();
				}
			}
		});

		// Stays hidden until selectionChanged receives a non-empty selection.
		setVisible(false);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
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
		// The cast expects a StructuredSelection; any other selection type would throw a
		// ClassCastException here.
		StructuredSelection selection = (StructuredSelection) event
				.getSelection();
		if (selection.isEmpty()) {
			// The previous website is kept while hidden, but a hidden control receives no clicks.
			setVisible(false);
		} else {
			setVisible(true);
			// With several elements selected, only the first one is used, and it must be a
			// DO_Website.
			website = (DO_Website) selection.getFirstElement();
		}
	}
}
