/*
 * Defines the attribute layout and storage settings for filter definition objects and acts as
 * their factory. Each of the six enum constants holds a DA_AttrDef, with ids 101 to 106. getDefs
 * gathers them, and the private constructor passes that list to initializeAttributes under the
 * FILTER_DEF object type id. Callers reach the one shared instance through getInstance, which
 * supplies the handler, the upper-cased table name, the PERS_SCHEMA schema and new DO_FilterDef
 * objects bound to this type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Type Definition for FilterDef
 * 
 */
public class DO_FilterDef_Type extends DO_DaishoObjectType {

    /**
     * attributes for FilterDef
     */
    public enum E_DaishoFilterDefAttr {
        /**
         * Foreign key to the owning contact group, carrying the ON DELETE CASCADE clause and the
         * CONTACTGROUP_FILTER_DEF relationship definition.
         */
        CONTACT_GROUP(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 101, "group", "the group having this filter definition ", "ON DELETE CASCADE", E_DaishoRelationship.CONTACTGROUP_FILTER_DEF.def)), 
        POSITION(new DA_AttrDef(E_DA_AttrType.INT, 102,"postion","the position of the filter within the list of filters","")),
        FIELD(new DA_AttrDef(E_DA_AttrType.STRING, 103,"field","field to be stored in the filter","", 128)), 
        OPERATOR(new DA_AttrDef(E_DA_AttrType.STRING, 104,"operator","operator for comparison between field and value","", 128)), 
        VALUE(new DA_AttrDef(E_DA_AttrType.STRING, 105,"value","value of filter","", 128)),
        BIG_OP(new DA_AttrDef(E_DA_AttrType.STRING, 106,"big_operator","operator for combining this field and the coming one","", 128));

        public DA_AttrDef def;

        E_DaishoFilterDefAttr(DA_AttrDef def) {
            this.def = def;
        }

        public static List<DA_AttrDef> getDefs() {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            // values() yields constants in declaration order, so the list runs from id 101 to 106;
            // a fresh list is built on every call.
            for (E_DaishoFilterDefAttr attr : values()) {
                ret.add(attr.def);
            }
            return ret;
        }

    }

    /**
     * private Constructor initialization of values
     */
    private DO_FilterDef_Type() {
        super(E_DaishoObjType.FILTER_DEF.id);
        initializeAttributes(E_DaishoFilterDefAttr.getDefs());
    }

    @Override
    public DH_DaishoObjectHandler getHandler() {
        return DH_FilterDef_Handler.getInstance();
    }

    /**
     * object for factory-pattern, initialized upon first request
     */
    private static DO_FilterDef_Type instance = null;

    /**
     * Returns the shared instance of this class, creating it on first call
     * 
     * @return the instance of this class
     */
    public static DO_FilterDef_Type getInstance() {
        // The first call builds the instance and so runs initializeAttributes; every later call
        // returns that same object.
        if (instance == null) {
            instance = new DO_FilterDef_Type();
        }
        return instance;
    }

    @Override
    public String getSQLTableName() {
        // Locale.ENGLISH keeps the upper-casing independent of the default locale, always giving
        // CNT_FILTER_DEF.
        return "cnt_filter_def".toUpperCase(Locale.ENGLISH);
    }

    @Override
    public Schema getSQLSchema() {
        return Schema.PERS_SCHEMA;
    }

    @Override
    public DO_FilterDef createNewObj() {
        return new DO_FilterDef(this);
    }

}
