/*
 * Defines the attribute layout and storage settings for folder attribute objects, which carry a
 * name and a related list of tag nodes, and acts as their factory. The enum holds both attribute
 * definitions and exposes each through IAttributeDefinition.getDef. getDefs gathers them in
 * declaration order for initializeAttributes in the private constructor, keyed by the
 * FOLDER_ATTRIBUTE object type id. getInstance hands out the one shared type, which supplies the
 * handler, the PERS_SCHEMA schema, the FOLDER_ATTR table name and new DO_FolderAttribute objects.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.interfaces.IAttributeDefinition;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * FolderAttribute type DO
 * 
 * 
 */
public class DO_FolderAttribute_Type extends DO_DaishoObjectType {

    /**
     * attributes for FolderAttribute
     */
    public enum E_DaishoFolderAttr implements IAttributeDefinition {
        ATTR_NAME(new DA_AttrDef(E_DA_AttrType.STRING, 101, "attr_name", "name of folder attribute", "", 256)),
        /**
         * Related list built on TAGNODE_FOLDERATTR_RELATIONSHIP, with the RIGHT relationship part
         * passed alongside it.
         */
        TAGNODES(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 102, "tagnode", "tag nodes that have this attribute","", E_DaishoRelationship.TAGNODE_FOLDERATTR_RELATIONSHIP.def,
            E_RelationshipPart.RIGHT));
        

        public DA_AttrDef def;

        /**
         * Constructor
         * 
         * @param def
         *            attribute definition
         */
        E_DaishoFolderAttr(DA_AttrDef def) {
            this.def = def;
        }

        public static List<DA_AttrDef> getDefs() {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoFolderAttr attr : values()) {
                ret.add(attr.def);
            }
            return ret;
        }
        
        /**
         * Lets code written against IAttributeDefinition read the same def that getDefs collects.
         */
        @Override
        public DA_AttrDef getDef() {
            return this.def;
        }

    }

    // object for factory-pattern, initialized upon first request
    private static DO_FolderAttribute_Type instance = null;

    /**
     * private Constructor initialization of values
     */
    private DO_FolderAttribute_Type() {
        super(E_DaishoObjType.FOLDER_ATTRIBUTE.id);
        initializeAttributes(E_DaishoFolderAttr.getDefs());
    }

    /**
     * Returns the shared instance of this class, creating it on first call
     * 
     * 
     * @return the instance of this class
     */
    public static DO_FolderAttribute_Type getInstance() {
        // The first call creates the instance and runs initializeAttributes; later calls return
        // that object.
        if (instance == null) {
            instance = new DO_FolderAttribute_Type();
        }
        return instance;
    }

    @Override
    public DH_FolderAttribute_Handler getHandler() {
        return DH_FolderAttribute_Handler.getInstance();
    }

    @Override
    public Schema getSQLSchema() {
        return Schema.PERS_SCHEMA;
    }

    @Override
    public String getSQLTableName() {
        // Locale.ENGLISH makes the result FOLDER_ATTR whatever the default locale is.
        return "folder_attr".toUpperCase(Locale.ENGLISH);
    }

    @Override
    public DO_FolderAttribute createNewObj() {
        return new DO_FolderAttribute(this);
    }

}
