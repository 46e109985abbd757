/*
 * A titled SWT group whose children fill its area through FillLayout; the title comes from this
 * package's messages.
 */
package com.miberex.daisho.gui_core.context;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ContextListGroup extends Group {

	public ContextListGroup(final Composite parent, final int style) {
		super(parent, style);

		setText(Messages.getString("ContextListViewer.1"));
		setLayout(new FillLayout());

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
