/*
 * A check box bound either to a boolean attribute or to an int attribute, with chosen values for
 * checked and unchecked. setAutoStore writes the state back on every selection.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DW_CheckButton extends Button implements IDaishoWidget {

	Logger log = Logger.getLogger(DW_CheckButton.class);

	@Override
	protected void checkSubclass() {
	}

	public DW_CheckButton(Composite parent, int style) {
		// SWT.CHECK is always added, whatever style the caller passes.
		super(parent, style | SWT.CHECK);
		
		// The return key moves on to the next widget instead.
		addTraverseListener(new TraverseListener() {
			
			public void keyTraversed(TraverseEvent e) {
				if(e.detail == SWT.TRAVERSE_RETURN) {
					// Moves focus explicitly, and clearing doit stops Return from being processed
					// further.
					traverse(SWT.TRAVERSE_TAB_NEXT);
					e.doit = false;
				}
			}
		});
	}

	private DA_Boolean daishoAttrBool;
	/**
	 * Int values written for checked and unchecked when an int attribute is attached.
	 */
	private int trueValue;
	private DA_Int daishoAttrInt;
	private int defaultFalseValue;

	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if(attr.getE_Type() != E_DA_AttrType.BOOLEAN){
			throw new Err_InvalidAttrType(attr.get());
		}

		daishoAttrBool = (DA_Boolean)attr;
	}

	/**
	 * Example: with trueValue 1 and defaultFalseValue 0, checked stores 1 and unchecked stores 0;
	 * loading a 2 shows unchecked, since only trueValue counts as checked.
	 */
	public void attachAttribute(DA_DaishoAttr attr, int trueValue, int defaultFalseValue) throws Err_InvalidAttrType {
		if(attr.getE_Type() != E_DA_AttrType.INT){
			throw new Err_InvalidAttrType(attr.get());
		}

		this.trueValue = trueValue;
		this.defaultFalseValue = defaultFalseValue;
		daishoAttrInt = (DA_Int) attr;
	}

	
	public void loadFromAttr() {
		// If both kinds were attached, the boolean attribute takes precedence.
		if(daishoAttrBool != null){
			setSelection(daishoAttrBool.getBoolean());
		} else
		if(daishoAttrInt != null){
			setSelection(daishoAttrInt.getInt() == trueValue);
		}
	}

	public void storeInAttr() {
		if(daishoAttrBool != null){
			daishoAttrBool.set(getSelection());
		} else
		if(daishoAttrInt != null){
			daishoAttrInt.set(getSelection() ? trueValue : defaultFalseValue);
		}
	}

	public void setAutoStore() {
		// As a Button, this registers the storer as a selection listener, so every click calls
		// storeInAttr.
		new DW_AutoStorer(this, this);
	}
}
