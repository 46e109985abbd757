/*
 * Binds a button's selection state to a boolean attribute in both directions.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DW_Button extends Button implements IDaishoWidget {

	private DA_Boolean attr = null;
	
	public DW_Button(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Left empty so SWT allows subclassing Button.
	 */
	@Override
	protected void checkSubclass() {
	}

	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if(attr instanceof DA_Boolean){
			this.attr = (DA_Boolean) attr;
		} else {
			throw new Err_InvalidAttrType(attr.get());
		}
	}

	public void loadFromAttr() {
		// Both loading and storing do nothing until a boolean attribute is attached.
		if(attr!=null){
			setSelection(attr.getBoolean());
		}
	}

	public void storeInAttr() {
		if(attr!=null){
			attr.set(getSelection());
		}
	}
}
