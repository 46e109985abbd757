/*
 * Sorts a given list of Outlook contacts against the stored external-object mappings of one
 * external system. Each public method builds the same filter (remote system id equals the system's
 * primary key AND local object type is CONTACT) and loads the matching mappings through the
 * mapping handler. It casts them to DO_ObjMappingExternal and matches each contact's entry id
 * against each mapping's remote primary id. The two constructor arguments are the only shared
 * state, and the methods can be called in any order.
 */
package com.miberex.daisho.mail.contacts.data_import.logic;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ObjMappingExternal_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;

import java.util.ArrayList;
import java.util.List;

public class ImportedContacts {
    
    /**
     * Contacts to classify; both methods call size() on it, so it must not be null.
     */
    private List<Daisho_OutlookContact> allOutlookContacts;
    
    /**
     * Its primary key selects which mappings are loaded.
     */
    private DO_ExternalSystem externalSystem;
    
    public ImportedContacts(List<Daisho_OutlookContact> allOutlookContacts,
            DO_ExternalSystem externalSystem) {
        this.allOutlookContacts = allOutlookContacts;
        this.externalSystem = externalSystem;
    }

    /**
     * Returns the contacts whose entry id matches no CONTACT mapping of this system. If loading
     * the mappings fails, the error is printed and no contact counts as new.
     */
    public List<Daisho_OutlookContact> getContactsNeverImportedBefore() {
        // Stays empty and is returned as is when loading fails.
        List<Daisho_OutlookContact> ret = new ArrayList<Daisho_OutlookContact>(0);
        
        // Matches only mappings whose remote system id equals this system's primary key.
        BLeafFilter systemFilter = new BLeafFilter(
                DO_ObjMappingExternal_Type.
                      getInstance().
                      getAttrType(
                              DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.
                                      ENTRY_REMOTE_SYSTEM_ID.
                                      def.
                                      getAttrID()),
                E_FilterOp.EQ,
                externalSystem.getPrimaryKey());
        
        // Narrows the result to mappings whose local object type is CONTACT, so mappings of other
        // object types for the same system are ignored.
        BLeafFilter typeFilter = new BLeafFilter(
                DO_ObjMappingExternal_Type.
                        getInstance().
                        getAttrType(
                                DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.
                                         ENTRY_LOCAL_OBJ_TYPE.
                                         def.
                                         getAttrID()),
                E_FilterOp.EQ,
                new Long(DO_DaishoObjectType.E_DaishoObjType.CONTACT.id));
        
        // Both conditions must hold for a mapping to be loaded.
        FilterExpr filter = new FilterComposition(systemFilter, E_LogOp.AND, typeFilter);
        List<DO_DaishoObject> mappedObjects = null;
                
        try {
            mappedObjects = DH_ObjMappingExternal_Handler.getInstance().
                getAll(DO_ObjMappingExternal_Type.getInstance(), filter);
        }
        catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        
        List<DO_ObjMappingExternal> mappedObjectsExternal =
            new ArrayList<DO_ObjMappingExternal>(mappedObjects == null ? 0 : mappedObjects.size());
        // The null check in the loop condition covers a load that leaves mappedObjects null.
        for (int i = 0; (mappedObjects != null) && (i < mappedObjects.size()); i++) {
            // Every loaded object is cast, so an object of another class would raise
            // ClassCastException here.
            mappedObjectsExternal.add((DO_ObjMappingExternal) mappedObjects.get(i));
        }
        
        // Compare
        for(int j = 0; j < allOutlookContacts.size(); j++) {
            // has already been mapped before?
            Daisho_OutlookContact currentOutlookContact = allOutlookContacts.get(j);
            
            boolean exists = false;
            // Linear search that stops at the first match, so the cost is contacts times mappings;
            // for example, a contact with entry id "A" stops as soon as a mapping with remote id
            // "A" is found.
            for (int k = 0; (exists == false) && (k < mappedObjectsExternal.size()); k++) {
                if (currentOutlookContact.getEntryId().equals(mappedObjectsExternal.get(k).getEntryRemotePrimaryId())) {
                    exists = true;
                }
            }
            
            // Unmatched contacts are added in input order.
            if (exists == false) {
                ret.add(currentOutlookContact);
            }
        }
        
        // Never imported before?
        return ret;
    }
    
    /**
     * Returns the contacts that have a mapping with the same entry id but a different stored
     * modification time; contacts without any mapping are never returned. A failed load is printed
     * but does not return early: mappedObjects stays null, no mappings are copied, and the result
     * is empty.
     */
    public List<Daisho_OutlookContact> getContactsModifiedSinceLastImport() {
        List<Daisho_OutlookContact> ret = new ArrayList<Daisho_OutlookContact>(0);
        
        BLeafFilter systemFilter = new BLeafFilter(
                DO_ObjMappingExternal_Type.
                      getInstance().
                      getAttrType(
                              DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.
                                      ENTRY_REMOTE_SYSTEM_ID.
                                      def.
                                      getAttrID()),
                E_FilterOp.EQ,
                externalSystem.getPrimaryKey());
        
        BLeafFilter typeFilter = new BLeafFilter(
                DO_ObjMappingExternal_Type.
                        getInstance().
                        getAttrType(
                                DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.
                                         ENTRY_LOCAL_OBJ_TYPE.
                                         def.
                                         getAttrID()),
                E_FilterOp.EQ,
                new Long(DO_DaishoObjectType.E_DaishoObjType.CONTACT.id));
        
        FilterExpr filter = new FilterComposition(systemFilter, E_LogOp.AND, typeFilter);
        List<DO_DaishoObject> mappedObjects = null;
                
        try {
            mappedObjects = DH_ObjMappingExternal_Handler.getInstance().
                getAll(DO_ObjMappingExternal_Type.getInstance(), filter);
        }
        catch (Exception e) {
            // No return here, unlike the other method; control falls through with mappedObjects
            // still null.
            e.printStackTrace();
        }
        
        List<DO_ObjMappingExternal> mappedObjectsExternal = new ArrayList<DO_ObjMappingExternal>(0);
        // The null check turns a failed load into an empty mapping list.
        for (int i = 0; (mappedObjects != null) && (i < mappedObjects.size()); i++) {
            mappedObjectsExternal.add((DO_ObjMappingExternal) mappedObjects.get(i));
        }
        
        for(int j = 0; j < allOutlookContacts.size(); j++) {
            Daisho_OutlookContact currentOutlookContact = allOutlookContacts.get(j);
            
            boolean done = false;
            // done stops the search only after a contact has been added, so each contact is added
            // at most once; a matching mapping with an equal time does not stop the search, and a
            // later mapping with the same id and a different time would still add it.
            for (int k = 0; (k < mappedObjectsExternal.size()) && (done == false); k++) {
                // Both times are read for every mapping, before the entry id is checked.
                Long date1 = currentOutlookContact.getLastModificationDate().getTime();
                Long date2 = mappedObjectsExternal.get(k).getEntryLastModificationDate().getTime();
                
                if (currentOutlookContact.getEntryId().
                        equals(mappedObjectsExternal.get(k).getEntryRemotePrimaryId())) {
                    // Any difference counts, earlier or later: a stored 1000 against a contact's
                    // 2000 adds the contact, and so does a stored 2000 against 1000.
                    if (date1.equals(date2) == false) {
                        ret.add(currentOutlookContact);
                        done = true;
                    }
                }
            }
        }
        return ret;
    }
}
