/*
 * Shows the objects of a related-list attribute as rows of an SWT list, one row per object, each
 * labelled by one attribute of that object. attachAttribute must run first: it resolves the object
 * type on the N side of the relationship, which setAttrTypeToDisplay needs in order to check the
 * label attribute. loadFromAttr then fetches the objects with the current filter and order and
 * rebuilds the rows. daishoObjectsList is kept index-aligned with the rows so that a selection
 * index maps to its object, and storeInAttr writes nothing back.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_RelatedListType;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class DW_List extends Composite implements IDaishoWidget {

    private DA_RelatedList daishoAttr;
    private FilterExpr filter;
    private List list;
    /**
     * Parallel to the rows of list: element i is the object shown in row i.
     */
    private java.util.List<DO_DaishoObject> daishoObjectsList;
    private DA_DaishoAttrType attrTypeToDisplay;
    private DO_DaishoObjectType objType;
    private IConcreteOrder order;

    public DW_List(Composite parent, int style) {
        super(parent, style);

        this.setLayout(new FillLayout());
        daishoObjectsList = new ArrayList<DO_DaishoObject>();

        list = new List(this, SWT.BORDER);
        // A null filter and order are passed unchanged to getObjects on load.
        this.filter = null;
        this.order = null;
        this.objType = null;

    }

    public void add(String strEntry, DO_DaishoObject object) {
        list.add(strEntry);
        daishoObjectsList.add(object);
    }

    public DO_DaishoObject getSelection() {
        DO_DaishoObject ret = null;
        int index = list.getSelectionIndex();
        if (index == -1) {
            ret = null;
        } else {
            // Relies on the row and object lists being aligned, which add() and remove() keep.
            ret = daishoObjectsList.get(index);
        }
        return ret;
    }

    @Override
    public void loadFromAttr() {
        assert(daishoAttr != null);
        assert(attrTypeToDisplay!= null);
        // Replaces the object list instead of filling it, so rows added earlier with add() are
        // dropped along with their objects by the removeAll below.
        daishoObjectsList = daishoAttr.getObjects(filter, order);

        list.removeAll();

        for (DO_DaishoObject object : daishoObjectsList) {
            // Row text is the value of attrTypeToDisplay read from each object by its attribute
            // ID.
            String t = object.getAttr(attrTypeToDisplay.getAttrID()).get();
            list.add(t);
        }
    }
    
    /**
     * Returns the list object itself, so changes made by the caller also change what getSelection
     * sees.
     */
    public java.util.List<DO_DaishoObject> getObjList(){
        return daishoObjectsList;
    }

    @Override
    public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
        if (attr.getE_Type() == E_DA_AttrType.RELATED_LIST) {
            this.daishoAttr = (DA_RelatedList) attr;
            int relID = ((DA_RelatedListType) daishoAttr.getAttrType())
                    .getRelationship().id;
            Relationship_Registry relRegistry = Relationship_Registry
                    .getInstance();
            // The object type on the N side is the type the rows list; setAttrTypeToDisplay
            // validates against it.
            objType = relRegistry.getPart(relID, E_RelationshipPart.N);
        } else {
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
        }
    }

    public void setAttrTypeToDisplay(DA_DaishoAttrType attrType)
            throws Err_InvalidAttrType {
        // Needs attachAttribute to have run, since objType is null until then. The field is
        // assigned before the check, so after the exception it still holds the rejected type.
        this.attrTypeToDisplay = attrType;
        if (objType.getAttrType(attrType.getAttrID()) == null) {
            throw new Err_InvalidAttrType(attrType.toString());
        }
    }

    @Override
    public void storeInAttr() {
        // unused
    }

    public FilterExpr getFilter() {
        return filter;
    }

    public void setFilter(FilterExpr filter) {
        this.filter = filter;
    }

    public IConcreteOrder getOrder() {
        return order;
    }

    public void setOrder(IConcreteOrder order) {
        this.order = order;
    }

    /**
     * Returns -1 when no row is selected, the same case getSelection maps to null.
     */
    public int getSelectionIndex() {
        return list.getSelectionIndex();
    }

    public void remove(int selectionIndex) {
        // Removes the visible row together with its entry in daishoObjectsList.
        list.remove(selectionIndex);
        daishoObjectsList.remove(selectionIndex);
    }

    public int getItemCount() {
        return list.getItemCount();
    }
}
