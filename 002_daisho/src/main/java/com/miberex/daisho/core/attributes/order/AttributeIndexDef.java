/*
 * Holds an index definition that is not tied to any object type: attribute definitions, an
 * ordering modifier, an id, and obsolete and unique flags. createIndex binds the definition to a
 * concrete object type by building an AttributeIndex. It passes every field through and uses the
 * obsolete constructor when the flag is set.
 */
package com.miberex.daisho.core.attributes.order;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

/**
 * NOTE TO DEVELOPERS: THIS CLASS IS VERY TIGHLY COUPLED WITH 
 * <code>AttributeIndex</code>. Changes here may require changes there.
 */
public class AttributeIndexDef implements IIndexDef {

    /**
     * A single-value marker whose only use is to pick the obsolete constructors here and in
     * AttributeIndex.
     */
    public enum E_INDEX_OBSOLETE {
        OBSOLETE
    };

    private final DA_AttrDef[] attrDefs;
    private final E_OrderModifier modifier;
    private final int id;
    private boolean isObsolete;
    private boolean isUnique;

    public AttributeIndexDef(int id, DA_AttrDef attrDef,
            E_OrderModifier modifier, boolean isUnique) {
        this(id, new DA_AttrDef[]{attrDef}, modifier, isUnique);
    }

    /**
     * Marks the definition obsolete. The uniqueness flag is set after delegation because the array
     * constructor called here always resets it to false.
     */
    public AttributeIndexDef(int id, DA_AttrDef attrDef,
            E_OrderModifier modifier, E_INDEX_OBSOLETE obsolete, boolean isUnique) {
        this(id, new DA_AttrDef[]{attrDef}, modifier);
        isObsolete = true;
        this.isUnique = isUnique;
    }

    public AttributeIndexDef(int id, DA_AttrDef[] attrDefs,
            E_OrderModifier modifier) {
        this.attrDefs = attrDefs;
        this.modifier = modifier;
        this.id = id;
        isObsolete = false;
        isUnique = false;
    }
    
    public AttributeIndexDef(int id, DA_AttrDef[] da_AttrDefs,
            E_OrderModifier modifier, boolean isUnique) {
        this.attrDefs = da_AttrDefs;
        this.modifier = modifier;
        this.id = id;
        isObsolete = false;
        this.isUnique = isUnique;
    }



    /**
     * Returns a new AttributeIndex on each call.
     */
    @Override
    public AttributeIndex createIndex(DO_DaishoObjectType objType) {
        if (isObsolete) {
            return new AttributeIndex(id, attrDefs, modifier, objType,
                    E_INDEX_OBSOLETE.OBSOLETE, isUnique);
        }
        return new AttributeIndex(id, attrDefs, modifier, objType, isUnique);
    }

    public boolean isObsolete() {
        return isObsolete;
    }
    
    public boolean isUnique(){
        return isUnique;
    }

}
