/*
 * Serves as both orderable definition and orderable: createOrderable stores the object type and
 * returns the same instance. Rendering is passed to the subclass only after that binding, and
 * calling getStringForOrderByStatement before it throws IllegalStateException.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.interfaces.Orderable;

public abstract class OrderableHybrid implements Orderable,IOrderableDef {
    protected DO_DaishoObjectType objType = null;

    @Override
    public Orderable createOrderable(DO_DaishoObjectType objType) {
        // Null is checked only when assertions are enabled.
        assert (objType != null);
        this.objType = objType;
        return this;
    }

    @Override
    public String getStringForOrderByStatement(E_OrderModifier modifier) {
        if (objType == null) {
            throw new IllegalStateException();
        }
        return getStringForOrderByStatementImplementation(modifier);
    }

    public abstract String getStringForOrderByStatementImplementation(
            E_OrderModifier modifier);

}
