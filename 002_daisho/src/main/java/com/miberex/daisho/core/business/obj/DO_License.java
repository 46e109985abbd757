/*
 * License business object exposing its key, information text and additional value as string
 * attributes. Each getter and setter finds its DA_String in the inherited attribute list by the ID
 * from the license type's definition. Setters also clear the default flag so the value is marked
 * as set rather than defaulted.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_String;

import org.apache.log4j.Logger;

public class DO_License extends DO_DaishoObject {

    /**
     * Logger bound to this class, created once per object because the field is not static.
     */
    Logger log = Logger.getLogger(DO_License.class);

    public DO_License(DO_DaishoObjectType objectType) {
        super(objectType);
        setDefaultValues();

    }

    @Override
    protected void setDefaultValues() {

    }

    public String getAdditionalValue() {
        // The cast throws ClassCastException if the entry at this ID is not a DA_String.
        DA_String attr = (DA_String) attrList.get(DO_License_Type.E_DaishoLicenseAttr.ADDITIONAL.def.getAttrID());
        return attr.get();
    }

    public void setAdditionalValue(String value) {
        DA_String attr = (DA_String) attrList.get(DO_License_Type.E_DaishoLicenseAttr.ADDITIONAL.def.getAttrID());
        attr.set(value);
        attr.setDefault(false);
    }

    public String getInformation() {
        DA_String attr = (DA_String) attrList.get(DO_License_Type.E_DaishoLicenseAttr.INFORMATION.def.getAttrID());
        return attr.get();
    }

    public void setInformation(String information) {
        DA_String attr = (DA_String) attrList.get(DO_License_Type.E_DaishoLicenseAttr.INFORMATION.def.getAttrID());
        attr.set(information);
        attr.setDefault(false);
    }

    public String getKey() {
        DA_String attr = (DA_String) attrList.get(DO_License_Type.E_DaishoLicenseAttr.KEY.def.getAttrID());
        return attr.get();
    }

    /**
     * The string is stored as given, with no check in this method.
     */
    public void setKey(String key) {
        DA_String attr = (DA_String) attrList.get(DO_License_Type.E_DaishoLicenseAttr.KEY.def.getAttrID());
        attr.set(key);
        attr.setDefault(false);
    }

}
