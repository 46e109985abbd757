/*
 * Connects a StyledText editor to a String, Int or Clob attribute. loadFromAttr shows the
 * attribute's string value, showing empty text when the value is null or no attribute is attached.
 * storeInAttr writes the edited text back through the setter of the matching attribute class.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_Clob;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class DW_StyledText extends StyledText implements IDaishoWidget {

    private DA_DaishoAttr daishoAttr;

    public DW_StyledText(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    @Override
    public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
        // Checked by the attribute's type tag. Any other type is rejected with the attribute's
        // value, not its type, as the exception text.
        if ((attr.getE_Type() == E_DA_AttrType.STRING)
                || (attr.getE_Type() == E_DA_AttrType.INT)
                || (attr.getE_Type() == E_DA_AttrType.CLOB)) {
            this.daishoAttr = attr;
        } else {
            throw new Err_InvalidAttrType(attr.get());
        }
    }

    @Override
    public void storeInAttr() {
        if (daishoAttr != null) {
            String text = this.getText();
            // If no class matches, nothing is written; the Int branch passes the raw text string
            // to DA_Int.set.
            if (daishoAttr instanceof DA_String) {
                DA_String stringAttr = (DA_String) daishoAttr;
                stringAttr.set(text);
            } else if (daishoAttr instanceof DA_Int) {
                DA_Int intAttr = (DA_Int) daishoAttr;
                intAttr.set(text);
            } else if (daishoAttr instanceof DA_Clob) {
                DA_Clob clobAttr = (DA_Clob) daishoAttr;
                clobAttr.set(text);
            }
        }
    }

    @Override
    public void loadFromAttr() {
        if (daishoAttr != null) {
            if (daishoAttr.get() != null) {
                this.setText(daishoAttr.get());
            } else {
                this.setText(""); //$NON-NLS-1$
            }
        } else {
            this.setText(""); //$NON-NLS-1$
        }
    }

}
