/*
 * Resolves each attribute definition to the object type's attribute once, at construction. It
 * builds the index column list by asking each attribute for its index string under one shared
 * ordering modifier and joining the parts with commas. AttributeIndexDef.createIndex creates the
 * instances and picks the constructor from its obsolete flag.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.utils.DB_Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * NOTE TO DEVELOPERS: THIS CLASS IS VERY TIGHLY COUPLED WITH 
 * <code>AttributeIndexDef</code>. Changes here may require changes there.
 */
public class AttributeIndex implements IIndex {
    /**
     * Kept in the same order as the attrDefs array that was passed in, and that order becomes the
     * column order of the index string.
     */
    private final Indexable[] indexables;
    private final E_OrderModifier modifier;
    private final int id;
    private boolean isObsolete;
    private boolean isUnique = false;

    public AttributeIndex(int id, DA_AttrDef[] attrDefs,
            E_OrderModifier modifier, DO_DaishoObjectType objType, boolean isUnique) {
        assert objType != null;
        this.indexables = new Indexable[attrDefs.length];
        for (int i = 0; i < attrDefs.length; i++) {
            this.indexables[i] = objType.getAttrType(attrDefs[i].getAttrID());
        }
        this.modifier = modifier;
        this.id = id;
        isObsolete = false;
        this.isUnique = isUnique;
    }

    /**
     * The obsolete argument only selects this overload and its value is never read. Indexes built
     * this way are always flagged obsolete.
     */
    public AttributeIndex(int id, DA_AttrDef[] attrDefs,
            E_OrderModifier modifier, DO_DaishoObjectType objType,
            AttributeIndexDef.E_INDEX_OBSOLETE obsolete, boolean isUnique) {
        this(id, attrDefs, modifier, objType, isUnique);
        isObsolete = true;
    }

    @Override
    public String getIndexString() {
        List<String> ret = new LinkedList<String>();
        for (Indexable indexable : indexables) {
            ret.add(indexable.getIndexString(modifier));
        }
        return DB_Utils.concatenateWithCommas(ret);
    }

    @Override
    public int getIndexID() {
        return id;
    }
    
    @Override
    public boolean isObsolete(){
        return isObsolete;
    }

    @Override
    public boolean isUnique() {
        return isUnique;
    }

}
