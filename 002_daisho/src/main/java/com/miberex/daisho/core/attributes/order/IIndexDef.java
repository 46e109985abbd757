/*
 * A definition that produces an index bound to a given object type.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

public interface IIndexDef {

    public IIndex createIndex(DO_DaishoObjectType objType);
}
