package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_ContactName;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_ContactName.E_NamePart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Popup holding the name parts of a contact name (NameDetails_small). OK stores the fields in the
 * attached attribute; Cancel, Escape or a click outside close it without storing.
 */
public class PopupNameDetails extends Shell {

	private final NameDetails_small details;

	/**
	 * The attribute is edited once attachAttribute has been called.
	 */
	public PopupNameDetails(Display display, DA_ContactName attr) {
		super(display, SWT.NO_TRIM);
		setLayout(new FillLayout());
		details = new NameDetails_small(this, SWT.BORDER);
		addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				// Closed on a later pass of the event loop, so the deactivation event finishes on
				// a live shell. The check skips a popup disposed meanwhile.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							close();
						}
					}
				});
			}
		});
	}

	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		details.attachAttribute(attr);
	}

	/**
	 * Opens the popup with the attribute's values and puts the caret into the given name part; a
	 * key event that opened the popup is applied to that field.
	 */
	public void open(E_NamePart namePart, Integer position, KeyEvent keyEvent) {
		// Fields are loaded before opening, so the first paint already shows the attribute's
		// values.
		details.loadFromAttr();
		open();
		// Placed after open, because focus can only go to a visible control.
		details.setEditPosition(namePart, position, keyEvent);
	}

	public boolean okPressed() {
		return details.okPressed();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
