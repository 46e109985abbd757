/*
 * Stores its two endpoints as four int attributes in the inherited attrList, addressed by ids from
 * DO_AttrMapping_Type.E_DaishoAttrMappingAttr. The getters return the stored int. Each setter
 * boxes the value, stores it in the attribute, puts that same attribute object back into attrList
 * under its id, and then calls setDefault(false) on it. There is no no-argument constructor, so
 * callers must supply the object type, and no defaults are applied.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Int;

/**
 * mapping class for attributes
 * <p>
 * Maps a local attribute to a foreign attribute. Each side is identified by
 * the id of its object type and the id of its attribute.
 */
public class DO_AttrMapping extends DO_DaishoObject
{
    public DO_AttrMapping(DO_DaishoObjectType objectType)
    {
        super(objectType);
        setDefaultValues();
    }

    @Override
    protected void setDefaultValues()
    {
    }

    public int getEntryLocalObjTypeId()
    {
        // Local side, object type id; together with getEntryLocalAttrId it names the source
        // attribute.
        DA_Int attr = ((DA_Int) attrList.get(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_OBJ_TYPE_ID.def
                .getAttrID()));
        return attr.getInt();
    }

    public void setEntryLocalObjTypeId(int newValue)
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_OBJ_TYPE_ID.def
                .getAttrID()));
        attr.set(Integer.valueOf(newValue));
        // Puts the changed attribute object back under the same id, the same step all four setters
        // repeat.
        attrList.set(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_OBJ_TYPE_ID.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    public int getEntryLocalAttrId()
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_ATTR_ID.def
                .getAttrID()));
        return attr.getInt();
    }

    public void setEntryLocalAttrId(int newValue)
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_ATTR_ID.def
                .getAttrID()));
        attr.set(Integer.valueOf(newValue));
        attrList.set(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_ATTR_ID.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    public int getEntryForeignObjTypeId()
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_FOREIGN_OBJ_TYPE_ID.def
                .getAttrID()));
        return attr.getInt();
    }

    public void setEntryForeignObjTypeId(int newValue)
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_FOREIGN_OBJ_TYPE_ID.def
                .getAttrID()));
        attr.set(Integer.valueOf(newValue));
        attrList.set(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_FOREIGN_OBJ_TYPE_ID.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    public int getEntryForeignAttrId()
    {
        // Foreign side, attribute id; together with getEntryForeignObjTypeId it names the target
        // attribute.
        DA_Int attr = ((DA_Int) attrList.get(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_FOREIGN_ATTR_ID.def
                .getAttrID()));
        return attr.getInt();
    }

    public void setEntryForeignAttrId(int newValue)
    {
        DA_Int attr = ((DA_Int) attrList.get(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_FOREIGN_ATTR_ID.def
                .getAttrID()));
        attr.set(Integer.valueOf(newValue));
        attrList.set(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_FOREIGN_ATTR_ID.def.getAttrID(), attr);
        // setDefault(false) comes last, after the value is set and written back, as in the other
        // three setters.
        attr.setDefault(false);
    }
}
