/*
 * A definition that produces an orderable bound to a given object type.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.interfaces.Orderable;

public interface IOrderableDef {
    public Orderable createOrderable(DO_DaishoObjectType objType);
}
