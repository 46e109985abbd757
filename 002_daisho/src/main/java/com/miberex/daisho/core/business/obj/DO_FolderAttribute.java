package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_String;

/**
 * Folderattribute (optional) attribute used to mark certain categories of folders as needed for this tagnode
 * 
 * 
 */
public class DO_FolderAttribute extends DO_DaishoObject {

    /**
     * Creates a new FolderAttribute-Object
     * 
     * @param objectType
     */
    public DO_FolderAttribute(DO_DaishoObjectType objectType) {
        // Unlike DO_FilterDef, this constructor does not call setDefaultValues.
        super(objectType);
    }

    @Override
    protected void setDefaultValues() {

    }

    /**
     * Sets the name of the attribute
     * 
     * 
     * @param value
     *            name of the attribute
     */
    public void setName(String value) {
        // The name is stored without writing the attribute back or clearing its default flag.
        DA_String attr = (DA_String) this.attrList.get(DO_FolderAttribute_Type.E_DaishoFolderAttr.ATTR_NAME.def
                .getAttrID());
        attr.set(value);
    }
    /**
     * Gets the name of the attribute
     * 
     * 
     * @return name of the attribute
     */
    public String getName() {
        DA_String attr = (DA_String) this.attrList.get(DO_FolderAttribute_Type.E_DaishoFolderAttr.ATTR_NAME.def
                .getAttrID());
        return attr.get();
    }

}
