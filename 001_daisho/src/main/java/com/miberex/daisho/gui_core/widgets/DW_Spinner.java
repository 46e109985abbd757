/*
 * Wraps an SWT Spinner in a margin-free Composite and binds its integer value to an INT attribute
 * through the IDaishoWidget contract. attachAttribute must be called first; until then
 * loadFromAttr and storeInAttr do nothing. Every user selection and every call to setSelection
 * writes the spinner's value straight back into the attached attribute, so the attribute follows
 * the control without an explicit store. The enabled state is kept in a field beside the spinner.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

public class DW_Spinner
extends Composite
implements IDaishoWidget {

	private DA_Int		daishoAttr;
	private Spinner		spinner;

	private boolean		bEnabled;

	
	public DW_Spinner(Composite parent, int style) {
		// The composite itself always gets SWT.NONE; the caller's style is passed only to the
		// inner spinner.
		super(parent, SWT.NONE);

		// Zero margins and spacing let the composite take up the same space as the bare spinner.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);
		bEnabled = true;
		spinner = new Spinner(this,style);
		spinner.setEnabled(bEnabled);
		spinner.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		spinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Put the value into the attribute
				storeInAttr();
			}
		});
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) 	throws Err_InvalidAttrType 	{
		// The type is checked before the cast below, so a wrong attribute raises
		// Err_InvalidAttrType rather than a ClassCastException.
		if (attr.getE_Type() != E_DA_AttrType.INT)
			throw new Err_InvalidAttrType(attr.get());
		daishoAttr = (DA_Int) attr;
	}

	@Override
	public void loadFromAttr() {
		// Put the value from the attribute into the Spinner
		if (daishoAttr != null)
			spinner.setSelection(daishoAttr.getInt());
	}

	@Override
	public void storeInAttr() 	{
		// Put the value from the Spinner into the DA
		if (daishoAttr != null)
			daishoAttr.set(spinner.getSelection());
	}
	
	public void setMaximum(int maximum) {
		spinner.setMaximum(maximum);
	}

	public void setSelection(Integer selection) {
		// The value is unboxed, so selection must not be null; SWT fires no selection event for a
		// programmatic setSelection, which is why the store is called explicitly next.
		spinner.setSelection(selection.intValue());
		storeInAttr();
	}

	public int getSelection() {
		return spinner.getSelection();
	}

	/**
	 * Answers from the field kept by setEnabled, not from the spinner.
	 */
	public boolean isEnabled() {
		return bEnabled;
	}

	@Override
	public void setEnabled(boolean b) {
		spinner.setEnabled(b);
		bEnabled = b;
		layout();
	}

	public void addSelectionListener(SelectionListener listener) {
		spinner.addSelectionListener(listener);
	}

	public void setMinimum(int minimum) {
		spinner.setMinimum(minimum);
	}
}
