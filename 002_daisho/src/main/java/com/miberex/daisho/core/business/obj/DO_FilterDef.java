package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_String;

import org.apache.log4j.Logger;

/**
 * A filter definition is one row of a contact group's filter list. It holds a field, an operator,
 * a value and an operator that joins it to the next filter. Each attribute lives in attrList under
 * the ID from DO_FilterDef_Type.
 */
public class DO_FilterDef extends DO_DaishoObject {

    /**
     * Constructor
     * 
     * @param objectType
     */
    public DO_FilterDef(DO_DaishoObjectType objectType) {
        super(objectType);
        // The constructor calls setDefaultValues, so any default added there is applied to every
        // new filter. Today the method is empty.
        this.setDefaultValues();

    }

    @Override
    protected void setDefaultValues() {

    }

    public String getValue() {
        DA_String attr = (DA_String) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.VALUE.def.getAttrID());
        return attr.get();
    }

    /**
     * Each setter stores the value, writes the attribute back into attrList and clears its default
     * flag. The cleared flag marks the value as explicitly set.
     */
    public void setValue(String value) {
        DA_String attr = (DA_String) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.VALUE.def.getAttrID());
        attr.set(value);
        attrList.set(DO_FilterDef_Type.E_DaishoFilterDefAttr.VALUE.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    public String getField() {
        DA_String attr = (DA_String) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.FIELD.def.getAttrID());
        return attr.get();
    }

    public void setField(String value) {
        DA_String attr = (DA_String) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.FIELD.def.getAttrID());
        attr.set(value);
        attrList.set(DO_FilterDef_Type.E_DaishoFilterDefAttr.FIELD.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    public String getOperator() {
        DA_String attr = (DA_String) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.OPERATOR.def.getAttrID());
        return attr.get();
    }

    public void setOperator(String value) {
        DA_String attr = (DA_String) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.OPERATOR.def.getAttrID());
        attr.set(value);
        attrList.set(DO_FilterDef_Type.E_DaishoFilterDefAttr.OPERATOR.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    public String getBigOp() {
        DA_String attr = (DA_String) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.BIG_OP.def.getAttrID());
        return attr.get();
    }

    /**
     * The big operator combines this filter with the following one, so the value on the last
     * filter in a list joins it to nothing.
     */
    public void setBigOp(String value) {
        DA_String attr = (DA_String) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.BIG_OP.def.getAttrID());
        attr.set(value);
        attrList.set(DO_FilterDef_Type.E_DaishoFilterDefAttr.BIG_OP.def.getAttrID(), attr);
        attr.setDefault(false);
    }

    /**
     * Retrieves the DaishoContactGroup-Object.
     * 
     * @return the linked group.
     */
    public DO_ContactGroup getDaishoContactGroup() {
        // This resolves the foreign key to the group object. The setter below stores only the
        // group's primary key.
        return (DO_ContactGroup) ((DA_ForeignKey) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.CONTACT_GROUP.def
                .getAttrID())).getObj();
    }

    /**
     * Retrieves the given DA_DaishoAttribute.
     * 
     * @param attr
     *            The attribute
     * @return the attribute stored on this object
     */
    public DA_DaishoAttr getAttr(DO_Email_Type.E_DaishoEmailAttr attr) {
        // The key comes from the email attribute enum, not the filter definition enum. The lookup
        // uses that attribute's ID within this object's attrList.
        return attrList.get(attr.def.getAttrID());
    }

    /**
     * Sets the value of the given DA_DaishoAttribute.
     * 
     * @param attr
     *            The attribute value pair to update
     */
    public void setAttr(DA_DaishoAttr attr) {
        // The attribute is filed under the ID of its own attribute type. It is then no longer
        // marked as a default.
        attrList.set(attr.getAttrType().getAttrID(), attr);
        attr.setDefault(false);
    }

    private Logger logger = Logger.getLogger(DO_FilterDef.class);

    @Override
    public void linkToParent(DO_DaishoObject parent) {
        logger.debug("Linking to Parent: " + parent);
        // The parent is cast to a contact group, so linking to any other object type throws
        // ClassCastException.
        this.setDaishoContactGroup((DO_ContactGroup) parent);
    }

    /**
     * returns the Position
     * 
     * @return Position of the FilterDef in list of FilterDefs
     */
    public Integer getPosition() {
        DA_Int attr = (DA_Int) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.POSITION.def.getAttrID());
        // This returns the attribute's value through getInt.
        return attr.getInt();
    }

    /**
     * Sets the position of this filter
     * 
     * @param pos
     *            Position of the FilterDef in list of FilterDefs
     */
    public void setPosition(int pos) {
        // Unlike the other setters, this one neither writes the attribute back nor clears its
        // default flag.
        DA_Int attr = (DA_Int) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.POSITION.def.getAttrID());
        attr.set(pos);

    }

    /**
     * Sets the Contactgroup the filter belongs to.
     * 
     * @param daishoContactGroup
     *            the group the filter belongs to.
     * @throws IllegalArgumentException
     *             if a null pointer is passed as group.
     */
    public void setDaishoContactGroup(DO_ContactGroup daishoContactGroup) {

        // The attribute is fetched before the null check, so a null group is still rejected before
        // anything changes.
        DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_FilterDef_Type.E_DaishoFilterDefAttr.CONTACT_GROUP.def
                .getAttrID());

        if (daishoContactGroup == null) {
            throw new IllegalArgumentException("Filter definition must belong to a group");
        }
        attr.set(daishoContactGroup.getPrimaryKey());
        attr.setDefault(false);
    }

}
