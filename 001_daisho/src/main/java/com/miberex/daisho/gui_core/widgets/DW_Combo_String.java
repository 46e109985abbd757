/*
 * Binds a string attribute to a combo of strings. On load, the attribute's value is selected, and
 * it is added to the list first if missing. On store, the selected item, or the typed text when
 * nothing is selected, is written back.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.widgets.Composite;

public class DW_Combo_String extends DW_Combo {

	protected DA_String daishoAttr;
	
	public DW_Combo_String(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void setInput(Object[] input) {
		viewer.setInput(input);
	}

	@Override
	public void loadFromAttr() {
		if (daishoAttr != null) {
			String str = daishoAttr.get();
			selectObject(str);
			// Example: the list holds "A" and "B" and the attribute holds "C"; nothing gets
			// selected, so "C" is appended and then selected. A null value is never added, so
			// nothing ends up selected.
			if (getSelectedObj() ==null) {
				add(str);
				selectObject(str);
			}
		}
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.STRING) {
			throw new Err_InvalidAttrType(attr.get());
		}
		daishoAttr = (DA_String) attr;
	}

	
	
	@Override
	public void storeInAttr() {
		if (daishoAttr != null) {
			String toBeStored = getSelectedObj();
			if (toBeStored==null) {
				toBeStored = getText();
			}
			daishoAttr.set(toBeStored);
		}
	}

	/**
	 * Adds the item unless it is null.
	 */
	@Override
	public void add(String string) {
		if (string != null) {
			viewer.add(string);
		}
	}

	@Override
	public String getSelectedObj() {
		Object obj = super.getSelectedObj();
		if (obj == null) {
			return null;
		}
		return (String) obj; 
	}

	@Override
	protected void checkSubclass() {
	}
}
