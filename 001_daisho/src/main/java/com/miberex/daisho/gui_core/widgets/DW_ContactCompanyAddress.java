/*
 * Wraps a single string entry field in a zero-margin, zero-spacing grid composite and forwards
 * attribute binding, loading and storing to it unchanged, so the entry's own type checks apply.
 * getCompanyName returns what is currently typed, which can differ from the attribute until
 * storeInAttr runs.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DW_ContactCompanyAddress extends Composite implements IDaishoWidget {
	Logger log = Logger.getLogger(DW_ContactCompanyAddress.class);
	private DW_EntryString w_EntryString;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DW_ContactCompanyAddress(Composite parent, int style) {
		// The outer composite always uses SWT.NONE; the caller's style goes to the inner entry
		// instead.
		super(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		
		w_EntryString = new DW_EntryString(this, style, SWT.BORDER, true);
		// The entry fills the width and grabs extra horizontal space, stays at the top, and takes
		// no extra vertical space.
		GridData gd_w_EntryString = new GridData(SWT.FILL, SWT.TOP, true, false);
		w_EntryString.setLayoutData(gd_w_EntryString);
		
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		w_EntryString.attachAttribute(attr);
	}

	@Override
	public void storeInAttr() {
		w_EntryString.storeInAttr();
	}

	@Override
	public void loadFromAttr() {
		w_EntryString.loadFromAttr();
	}
	
	public String getCompanyName() {
		return w_EntryString.getText();
	}
}
