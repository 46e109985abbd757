/*
 * A Text control bound to a STRING, INT or CLOB attribute. storeInAttr picks the setter by the
 * attribute's runtime class and passes it the raw text. loadFromAttr shows the attribute's string
 * value, or an empty text when no attribute is attached or its value is null. setAutoStore hands
 * this control to a DW_AutoStorer.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_Clob;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DW_Text
extends Text
implements IDaishoWidget {

	private DA_DaishoAttr daishoAttr;

    public DW_Text(Composite parent, int style) {
        super(parent, style);
    }
    
    public void attachAttribute(DA_DaishoAttr attr) 	throws Err_InvalidAttrType 	{
    	// Any type other than these three is rejected before the attribute is kept.
    	if (attr.getE_Type() != E_DA_AttrType.STRING &&
    		attr.getE_Type() != E_DA_AttrType.INT 	 &&
    		attr.getE_Type() != E_DA_AttrType.CLOB)
    		throw new Err_InvalidAttrType(attr.get());
		daishoAttr = attr;
	}
    
    public void storeInAttr()	{
    	// Put the value from the Text into the DA
		if (daishoAttr != null) {
			String text = this.getText();
			// If the attribute is none of the three classes checked here, nothing is stored.
			if (daishoAttr instanceof DA_String) {
				DA_String stringAttr = (DA_String) daishoAttr;
				stringAttr.set(text);
			} else if (daishoAttr instanceof DA_Int) {
				DA_Int intAttr = (DA_Int) daishoAttr;
				// The text goes in unchanged as a String; any conversion to a number is left to
				// DA_Int.set.
				intAttr.set(text);
			} else if ((Object) daishoAttr instanceof DA_Clob) {
				DA_Clob clobAttr = (DA_Clob) (Object) daishoAttr;
				clobAttr.set(text);
			}
		}
	}

    public void loadFromAttr() {
    	// Put the value from the attribute into the Text
    	if (daishoAttr != null) {
    		// The attribute's get() is read twice, once to test for null and once to display.
    		if (daishoAttr.get() != null) {
    			setText(daishoAttr.get());
    		} else {
    			setText("");
    		}
    	} else {
    		setText("");
    	}
	}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {}

	/**
	 * Each call creates a new DW_AutoStorer for this control.
	 */
	public void setAutoStore() {
		new DW_AutoStorer(this,this);
	}

}
