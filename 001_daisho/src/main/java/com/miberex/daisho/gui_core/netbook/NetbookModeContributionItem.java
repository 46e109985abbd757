/*
 * Adds a netbook-mode check box to a workbench window toolbar and keeps it in step with the
 * preferences in both directions. Ticking the box writes the preference. A change to the
 * netbook.mode key from any source, such as the startup dialog, sets the box again through
 * NetbookModeListener. The box starts from the stored value when createControl builds it.
 */
package com.miberex.daisho.gui_core.netbook;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class NetbookModeContributionItem extends WorkbenchWindowControlContribution {
	final Core_Preferences prefs = Core_Preferences.getInstance();
	private Button netbookModeButton;

	public NetbookModeContributionItem() {
		// Subscribes to preference changes so the box follows updates made elsewhere; the listener
		// writes to netbookModeButton, which only createControl creates.
		prefs.addPropertyChangeListener(new NetbookModeListener());
	}

	public NetbookModeContributionItem(final String id) {
		super(id);
	}

	@Override
	protected Control createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		// Two columns hold a vertical separator on the left and then the check box; a zero margin
		// height keeps the row as short as its content.
		final GridLayout containerLayout = new GridLayout(2, false);
		containerLayout.marginHeight = 0;
		container.setLayout(containerLayout);
		final Label separator = new Label(container, SWT.SEPARATOR | SWT.VERTICAL);
		separator.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
		this.netbookModeButton = new Button(container, SWT.CHECK);
		this.netbookModeButton.setText(Messages.NetbookModeContributionItem_0);
		this.netbookModeButton.setSelection(this.prefs.isNetbookMode());
		this.netbookModeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		this.netbookModeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				NetbookModeContributionItem.this.prefs.setNetbookMode(NetbookModeContributionItem.this.netbookModeButton.getSelection());

			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				widgetSelected(e);
			}
		});

		return container;
	}

	private class NetbookModeListener implements IPropertyChangeListener {

		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			if ("netbook.mode".equals(event.getProperty())) {
				// The new value is cast to Boolean and unboxed, so this key must carry a Boolean
				// value.
				final boolean value = (Boolean) event.getNewValue();
				NetbookModeContributionItem.this.netbookModeButton.setSelection(value);
			}

		}

	}

}
