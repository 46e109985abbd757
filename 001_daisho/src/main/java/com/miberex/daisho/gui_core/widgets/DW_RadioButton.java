/*
 * Binds one radio button to an int, codestable or boolean attribute and keeps it exclusive among
 * sibling DW_RadioButtons. A two-argument attachAttribute names the value meaning 'on'.
 * loadFromAttr selects the button when the attribute holds that value, and storeInAttr writes it
 * back only while selected. Selecting a button clears every other DW_RadioButton under the same
 * parent.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This Widget wraps an SWT radio button in its own composite, bound to
 * an attribute. Because each button has its own parent, the widget
 * deselects the sibling DW_RadioButtons itself.
 *
 */
public class DW_RadioButton extends Composite implements IDaishoWidget {
	/**
	 * loadFromAttr and storeInAttr check these in this order (int, codestable, boolean) and use
	 * the first that is set.
	 */
	private DA_Int daishoAttrInt;
	private DA_CodestableFix daishoAttrCT;
	private DA_Boolean daishoAttrBoolean;

	private Button button;
	private int trueValue;
	private boolean boolTrueValue;
	
	public DW_RadioButton(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout()); // the default is HORIZONTAL
		
		button = new Button(this, SWT.RADIO);
		button.addSelectionListener(new SelectionAdapter(){
			// Only a change to selected clears the siblings.
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection()){
					deselect_others();
				}
			}
		});
		daishoAttrInt = null;
		daishoAttrCT = null;
		daishoAttrBoolean = null;
		
		//pressing Return moves on to the next field
		button.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
		        // doit is set so the traversal happens and focus moves to the next control.
		        if(e.detail == SWT.TRAVERSE_RETURN) {
		        	e.doit = true;
		        	e.detail = SWT.TRAVERSE_TAB_NEXT;
		        }
				
			}	
		});

	}

	public void attachAttribute(DA_DaishoAttr daishoAttr) throws Err_InvalidAttrType {
		// With assertions enabled this call fails; otherwise it does nothing and binds no
		// attribute.
		assert(false):"use attachAttribute(DA_DaishoAttr,int instead!";
	}
	
	/**
	 * @param daishoAttr Attribute for the radio button
	 * @param trueValue what value selects this radio button as 'on'
	 * @throws Err_InvalidAttrType
	 */
	public void attachAttribute(DA_DaishoAttr daishoAttr, int trueValue) throws Err_InvalidAttrType {
		if ((daishoAttr.getE_Type()==E_DA_AttrType.INT)
			||(daishoAttr.getE_Type()==E_DA_AttrType.CODESTABLEFIX)
			||(daishoAttr.getE_Type()==E_DA_AttrType.BOOLEAN)
		) {
			this.trueValue = trueValue;
			if (daishoAttr.getE_Type()==E_DA_AttrType.INT) {
				this.daishoAttrInt = (DA_Int) daishoAttr;
			} else {
				this.daishoAttrCT = (DA_CodestableFix) (Object) daishoAttr;
			}
		} else {
			throw new Err_InvalidAttrType(daishoAttr.get());
		}
	}
  
	/**
	 * @param daishoAttr Attribute for the radio button
	 * @param trueValue what value selects this radio button as 'on'
	 * @throws Err_InvalidAttrType
	 */
	public void attachAttribute(DA_DaishoAttr daishoAttr, boolean trueValue) throws Err_InvalidAttrType {
		if ((daishoAttr.getE_Type()==E_DA_AttrType.BOOLEAN)){
			this.boolTrueValue = trueValue;
			this.daishoAttrBoolean = (DA_Boolean) daishoAttr;
		} else {
			throw new Err_InvalidAttrType(daishoAttr.get());
		}
	}

	public void loadFromAttr() {
		if (daishoAttrInt !=  null){
			// With trueValue 2, an attribute holding 2 selects the button and 3 deselects it.
			this.button.setSelection(daishoAttrInt.getInt().intValue() == this.trueValue);
		} else {
			if (daishoAttrCT != null) {
				String key = daishoAttrCT.getKey();
				// An empty key leaves the selection as it was; otherwise the key is parsed as an
				// int, so "2" selects a button whose trueValue is 2.
				if (key.compareTo("") != 0){
					this.button.setSelection((Integer.parseInt(key) == this.trueValue));
				}
			} else {
				this.button.setSelection(daishoAttrBoolean.getBoolean() == this.boolTrueValue);
			}
		}
		// Loading each button of a group therefore leaves just the matching one on.
		if (this.button.getSelection()){
			deselect_others();
		}
	}

	public void storeInAttr() {
		if (daishoAttrInt !=  null){
			// A deselected button writes nothing: if buttons valued 1, 2 and 3 share one attribute
			// and the second is selected, storing all three leaves 2.
			if (this.button.getSelection()) {
				daishoAttrInt.set(trueValue);
			}
		} else {
			if (daishoAttrCT != null) {
				if (this.button.getSelection()) {
					daishoAttrCT.set(String.valueOf(trueValue));
				}
			} else {
				if (daishoAttrBoolean !=null) {
					if (this.button.getSelection()) {
						daishoAttrBoolean.set(boolTrueValue);
					}

				}
			}
		}
	}
	
	public void setText(String string) {
		this.button.setText(string);
	}
	
	public void addSelectionListener(SelectionAdapter selAdapter){
		this.button.addSelectionListener(selAdapter);
	}
	
	public boolean getSelection(){
		return this.button.getSelection();
	}
	
	public void setSelection(boolean selected){
		this.button.setSelection(selected);
		if (selected){
			deselect_others();
		}
	}
	private void deselect_others(){
		// Only controls whose class is exactly DW_RadioButton are cleared. setSelection(false)
		// does not call back here, so the loop never recurses.
		for(Control c: this.getParent().getChildren()){ 
			if ((c.getClass() == DW_RadioButton.class) && (c != this)){
				((DW_RadioButton)c).setSelection(false);
			}
		}
	}
	public boolean getEnabled(){
		return button.getEnabled();
	}
	
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		this.button.setEnabled(enabled);
	}
	
	public void addSelectionListener(SelectionListener listener) {
        this.button.addSelectionListener(listener);
    }
}
