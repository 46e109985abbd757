/*
 * Turns attribute definitions into one orderable for a given object type. It looks up each
 * attribute's type and wraps the results in a ComposedOrderable that keeps the given order.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.interfaces.Orderable;

public class AttributeOrderableDef implements IOrderableDef {
    private final DA_AttrDef[] attrDefs;

    /**
     * Varargs, so passing no definitions gives an empty composition.
     */
    public AttributeOrderableDef(DA_AttrDef... attrDefs) {
        this.attrDefs = attrDefs;
    }

    @Override
    public Orderable createOrderable(DO_DaishoObjectType objType) {
        Orderable[] orderableAttr = new Orderable[attrDefs.length];
        for (int i = 0; i < attrDefs.length; i++) {
            orderableAttr[i] = objType.getAttrType(attrDefs[i].getAttrID());
        }
        return new ComposedOrderable(orderableAttr);
    }
}
