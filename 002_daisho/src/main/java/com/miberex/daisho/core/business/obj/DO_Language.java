/*
 * Language business object whose single value, the language/country attribute, is read and written
 * through the attribute list inherited from the base object, using the definition ID declared by
 * the language type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;

public class DO_Language extends DO_DaishoObject {

    public DO_Language(DO_DaishoObjectType objectType) {
        super(objectType);
        setDefaultValues();

    }

    @Override
    protected void setDefaultValues() {

    }

    public DA_DaishoAttr getAttr(DO_Language_Type.E_DaishoLanguageAttr attr) {
        return attrList.get(attr.def.getAttrID());
    }

    /**
     * @return a string representation of the language contained in the object
     */
    public String getLanguage() {
        // The cast throws ClassCastException if the entry stored at this ID is not a DA_String.
        DA_String attr = (DA_String) attrList.get(DO_Language_Type.E_DaishoLanguageAttr.LANGUAGE_COUNTRY.def.getAttrID());
        return attr.get();
    }

    public void setFullName(String fullName) {
        // Writes the given value into the LANGUAGE_COUNTRY attribute, stores it back at the same
        // ID and clears its default flag.
        DA_String attr = (DA_String) attrList.get(DO_Language_Type.E_DaishoLanguageAttr.LANGUAGE_COUNTRY.def.getAttrID());
        attr.set(fullName);
        attrList.set(DO_Language_Type.E_DaishoLanguageAttr.LANGUAGE_COUNTRY.def.getAttrID(), attr);
        attr.setDefault(false);
    }

}
