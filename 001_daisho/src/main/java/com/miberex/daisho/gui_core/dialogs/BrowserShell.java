/*
 * Opens a top-level SWT window holding a single browser that loads the given URL, with the window
 * title taken from the constructor; the two-argument form shows a blank page.
 */
package com.miberex.daisho.gui_core.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BrowserShell extends Shell {

	private final String title;
	private final String target;

	public BrowserShell(Display display, int style, String title, String target) {
		super(display, style);
		this.title = title;
		this.target = target;
		// title and target must be assigned before this call because createContents reads them.
		this.createContents();
		this.setLayout(new FillLayout());
	}

	public BrowserShell(Display display, int style) {
		this(display, style, "Blank", "about:blank");
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setText(title);
		setSize(500, 375);

		Browser browser = new Browser(this, SWT.NONE);
		browser.setUrl(target);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
