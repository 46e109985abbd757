/*
 * Subclasses supply the column string through getIndexStringImplementation. That method runs only
 * after createIndex has stored a non-null object type, and calling getIndexString earlier throws
 * IllegalStateException. Binding again replaces the stored type, so an instance holds one object
 * type at a time.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

/**
 * Acts as both index definition and index: createIndex binds the object type
 * and returns this instance.
 */
public abstract class IndexHybrid implements IIndexDef, IIndex {
    protected DO_DaishoObjectType objType = null;
    private final int id;

    public IndexHybrid(int id) {
        this.id = id;
    }
    
    @Override
    public IIndex createIndex(DO_DaishoObjectType objType) {
        if (objType == null) {
            throw new IllegalArgumentException();
        }
        this.objType = objType;
        return this;
    }

    @Override
    public String getIndexString() {
        if (objType == null) {
            throw new IllegalStateException();
        }
        return getIndexStringImplementation();
    }

    public abstract String getIndexStringImplementation();

    @Override
    public int getIndexID() {
        return id;
    }
}
