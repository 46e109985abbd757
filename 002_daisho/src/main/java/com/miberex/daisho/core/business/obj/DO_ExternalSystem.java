/*
 * Wraps one stored external-system record. Typed getters and setters fetch attribute objects from
 * attrList by the ids that DO_ExternalSystem_Type declares, cast them to their concrete class, and
 * read or change them. The mapping methods connect local objects to this system. getMappingObjects
 * queries the mapping type for rows whose local object type and remote system both match.
 * newMapping fills a new mapping with the local object's type and key, this system, and a remote
 * key, then returns it; nothing here stores it.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

/**
 * An external system is something that we have a link to.
 */
public class DO_ExternalSystem extends DO_DaishoObject {

    /**
     * Uses the shared type singleton, so the no-argument form and the factory produce objects with
     * the same attribute layout.
     */
    public DO_ExternalSystem() {
        this(DO_ExternalSystem_Type.getInstance());
    }

    public DO_ExternalSystem(DO_DaishoObjectType objectType) {
        super(objectType);
        // setDefaultValues is empty here, so new objects keep whatever values the base constructor
        // set up.
        setDefaultValues();
    }

    @Override
    protected void setDefaultValues() {
    }


    public String getRemoteSystemType() {
        // The cast matches the CODESTABLEFIX definition of attribute 101. getKey returns the code
        // key and not a display text.
        DA_CodestableFix attr = (DA_CodestableFix) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.REMOTE_SYSTEM_TYPE.def.getAttrID());
        return attr.getKey();
    }

    public void setRemoteSystemType(String key) {
        DA_CodestableFix attr = (DA_CodestableFix) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.REMOTE_SYSTEM_TYPE.def.getAttrID());
        attr.set(key);
    }

    public String getVersion() {
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.VERSION.def.getAttrID());
        return attr.get();
    }

    public void setVersion(String newValue) {
        // Sets the value, stores the attribute back under the same id, then clears its default
        // flag to mark it as explicitly set. The username, password and MAC setters follow the
        // same three steps.
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.VERSION.def.getAttrID());
        attr.set(newValue);
        attrList.set(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.VERSION.def.getAttrID(), attr);
        attr.setDefault(false);
        return;
    }

    public String getUsername() {
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.USERNAME.def.getAttrID());
        return attr.get();
    }

    public void setUsername(String newValue) {
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.USERNAME.def.getAttrID());
        attr.set(newValue);
        attrList.set(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.USERNAME.def.getAttrID(), attr);
        attr.setDefault(false);
        return;
    }

    public String getPassword() {
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.PASSWORD.def.getAttrID());
        return attr.get();
    }

    public void setPassword(String newValue) {
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.PASSWORD.def.getAttrID());
        attr.set(newValue);
        attrList.set(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.PASSWORD.def.getAttrID(), attr);
        attr.setDefault(false);
        return;
    }

    public String getMacAddress() {
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.MAC_ADDRESS.def.getAttrID());
        return attr.get();
    }

    public void setMacAddress(String newValue) {
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.MAC_ADDRESS.def.getAttrID());
        attr.set(newValue);
        attrList.set(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.MAC_ADDRESS.def.getAttrID(), attr);
        attr.setDefault(false);
        return;
    }

    public String getUrl() {
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.URL.def.getAttrID());
        return attr.get();
    }

    public void setUrl(String url) {
        // Unlike the other string setters, this one only calls attr.set; there is no attrList.set
        // and no setDefault(false).
        DA_String attr = (DA_String) attrList.get(DO_ExternalSystem_Type.E_DaishoExternalSystemAttr.URL.def.getAttrID());
        attr.set(url);
    }

    /**
     * Return all mappings corresponding to this system
     */
    public List<DO_DaishoObject> getMappingObjects(DO_DaishoObjectType type) throws DaishoDB_Exception {
        //get the mapping instance
        DO_ObjMappingExternal_Type objType = DO_ObjMappingExternal_Type.getInstance();

        //get the type and key definitions
        DA_DaishoAttrType localObjType = objType.getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def.getAttrID());
        // This is the mapping attribute that holds the remote system's id; the filter below
        // compares it with this system's primary key.
        DA_DaishoAttrType remoteSystemType = objType.getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_SYSTEM_ID.def.getAttrID());

        // now set up filters for accessing all things
        long objectTypeId = type.getObjType();// get the object type id
        // The key must already be assigned, because every matching mapping row stores it as its
        // remote system id.
        PrimaryKey key = getPrimaryKey();

        // The type id is boxed with Long.valueOf because the filter compares an object value with
        // the ENTRY_LOCAL_OBJ_TYPE column.
        FilterExpr objectTypeFilter = new BLeafFilter(localObjType, E_FilterOp.EQ, Long.valueOf(objectTypeId));
        FilterExpr remoteSystemFilter = new BLeafFilter(remoteSystemType, E_FilterOp.EQ, key);

        // here comes the big and:
        FilterComposition filter = new FilterComposition(objectTypeFilter, E_LogOp.AND, remoteSystemFilter);

        // The mapping type's handler runs the AND of both filters. For a DO_Email type, this
        // returns only the mappings for emails that are linked to this system.
        return objType.getHandler().getAll(objType, filter);
    }


    /**
     * Create an new entry for this list
     *
     * @param object
     * @param remoteKey
     * @return
     */
    public DO_ObjMappingExternal newMapping(DO_DaishoObject object, String remoteKey) {
        DO_ObjMappingExternal map = DO_ObjMappingExternal_Type.getInstance().createNewObj();

        // Stores the numeric id of the object's type, which is the value getMappingObjects later
        // filters on.
        map.setEntryLocalObjType(object.getObjectType().getObjType());
        map.setEntryLocalKey(object);
        map.setDaishoRemoteSystem(this);
        map.setEntryRemotePrimaryId(remoteKey);

        return map;
    }

    /**
     * Create a new external mapping for an object where we use the local key as the remote key
     *
     * @param object
     * @return
     */
    public DO_ObjMappingExternal newMapping(DO_DaishoObject object) {
        // Uses the local primary key's string form as the remote key, for systems that keep the
        // same identifiers as this one.
        return newMapping(object, object.getPrimaryKey().toString());
    }
}
