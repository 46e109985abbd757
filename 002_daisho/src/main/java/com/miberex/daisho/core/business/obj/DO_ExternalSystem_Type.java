package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.codestable.ExternalSystems_Codestables;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Type of external system
 */
public class DO_ExternalSystem_Type extends DO_DaishoObjectType {

    public enum E_DaishoExternalSystemAttr {
        /**
         * The CODESTABLEFIX values come from the external systems codes table.
         */
        REMOTE_SYSTEM_TYPE (new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX, 101, "REMOTE_SYSTEM_TYPE", "comment", "external_system", "", ExternalSystems_Codestables.getInstance())),
        VERSION             (new DA_AttrDef(E_DA_AttrType.STRING, 102, "version", "comment", "", 64)),
        USERNAME            (new DA_AttrDef(E_DA_AttrType.STRING, 103, "username", "comment", "", 64)),
        PASSWORD            (new DA_AttrDef(E_DA_AttrType.STRING, 104, "password", "comment", "", 64)),
        MAC_ADDRESS         (new DA_AttrDef(E_DA_AttrType.STRING, 105, "mac_address", "comment", "", 32)),
        /**
         * The list of object mappings that point to this system.
         */
        EXTERNALSYSTEM_MAPPEDOBJECTS (new DA_AttrDef(E_DA_AttrType.RELATED_LIST,106,"external_system_mapped_objects", "comment ","", E_DaishoRelationship.EXTERNALSYSTEM_OBJMAPPINGS.def)),

        //a string uniquely identifying the system (e.g. the mac address for a pda or the url for a application)
        URL(new DA_AttrDef(E_DA_AttrType.STRING, 107, "url", "a string uniquely identifying the external system", "", 128)),
        /**
         * The trailing semicolon lets a new constant be added without touching the line before it.
         */
        ;

        public DA_AttrDef def;

        E_DaishoExternalSystemAttr (DA_AttrDef def) {
            this.def = def;
        }

        // What is the definition of this type?
        public static List<DA_AttrDef> getDefs (){
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoExternalSystemAttr t: E_DaishoExternalSystemAttr.values())
                ret.add (t.def);
            return ret;
        }
    }

    /**
     * Registers the attributes only, with no order or index definitions.
     */
    private DO_ExternalSystem_Type() {
        super(E_DaishoObjType.EXTERNAL_SYSTEM.id);
        initializeAttributes(E_DaishoExternalSystemAttr.getDefs());
    }

    /**
     * Return the handler we should use to process these embedded types
     */
    @Override
    public DH_DaishoObjectHandler getHandler() {
        return DH_ExternalSystem_Handler.getInstance();
    }

    //Singleton pattern
    private static DO_ExternalSystem_Type instance = null;
    /**
     * Lazy creation without synchronization.
     */
    public static DO_ExternalSystem_Type getInstance() {
        if(instance == null)
            instance = new DO_ExternalSystem_Type();
        return instance;
    }

    /**
     * The corresponding table in the sql database
     */
    @Override
    public String getSQLTableName() {
        // The literal is already upper case; the locale-fixed call keeps it in line with the other
        // types.
        return "EXTERNAL_SYSTEM".toUpperCase(Locale.ENGLISH);
    }

    /**
     * The corresponding Schema in the SQL Database
     */
    @Override
    public Schema getSQLSchema() {
        // Lives in the system schema, whereas the email types live in the personal schema.
        return Schema.SYS_SCHEMA;
    }

    @Override
    public DO_ExternalSystem createNewObj(){
        return new DO_ExternalSystem(this);
    }
}
