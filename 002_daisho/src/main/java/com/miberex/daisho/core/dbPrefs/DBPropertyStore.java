/*
 * Keeps in memory the property records of one owner, loaded from the database through the property
 * handler. Removed records are tracked separately so that save can delete them. Writes change only
 * these maps. save stores every record whose value was modified, deletes the removed records and
 * reloads everything, which also empties the deleted set. A database error during loading or
 * saving is logged and rethrown as an unchecked exception.
 */
package com.miberex.daisho.core.dbPrefs;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_PropertyHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Property;
import com.miberex.daisho.core.business.obj.DO_PropertyType;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DBPropertyStore extends AbstractPropertyStore {

    private static final Logger log = Logger.getLogger(DBPropertyStore.class);

    /**
     * Keyed by each record's property name; one record for each name.
     */
    final HashMap<String,DO_Property> properties        = new HashMap<String,DO_Property>();
    /**
     * Removed records that are waiting to be deleted on save. Records whose key is the placeholder
     * are never queued here.
     */
    final HashMap<String,DO_Property> deletedProperties = new HashMap<String,DO_Property>();

    final DH_PropertyHandler propertyHandler = DH_PropertyHandler.getInstance();

    final DO_PropertyType      propertyType  = DO_PropertyType.getInstance();
    /**
     * Attribute type used by the reload filter to select records by owner.
     */
    final DA_DaishoAttrType    namespaceType = propertyType.getAttrType(DO_PropertyType.E_DaishoPropertyAttr.NAMESPACE.def.getAttrID());

    final PrimaryKey           placeholderKey = PrimaryKey.PLACE_HOLDER;
    /**
     * The owner name. Method parameters called namespace shadow this field and hold the property
     * name instead.
     */
    final String               namespace;

    public DBPropertyStore(String owner) {

        super();

        namespace = owner;

        reload();
    }

    @Override
    public boolean containsKey(String namespace) {

        return properties.containsKey(namespace);
    }

    @Override
    protected void put(String namespace, String value) {

        DO_Property entity = properties.get(namespace);
        DO_Property deletedEntity;

        if (entity == null) {

            // Reusing a record that was queued for deletion takes it off that queue. For example,
            // remove("x") followed by put("x", "1") makes save update the record rather than
            // delete it.
            deletedEntity = deletedProperties.remove(namespace);
            entity = deletedEntity;
        }

        if (entity == null) {

            // A new record is built from the owner and the property name.
            entity = DO_Property.createEmptyProperty(this.namespace, namespace);
        }

        entity.setValue(value);
        properties.put(namespace, entity);
    }

    @Override
    protected void remove(String namespace) {

        DO_Property entity = properties.remove(namespace);

        // Records with the placeholder key are dropped outright and not queued for deletion.
        if (entity != null && !entity.getPrimaryKey().equals(placeholderKey)) {
            deletedProperties.put(namespace, entity);
        }
    }

    @Override
    protected String get(String namespace) {

        // A null name gives null, which the typed getters turn into the type default.
        if (namespace != null) {

            DO_Property value = properties.get(namespace);

            if (value != null) {
                return value.getValue();
            }
        }

        return null;
    }

    public void save() {

        try {

            for (DO_Property entity : properties.values()) {

                if (entity.isValueModified()) {
                    propertyHandler.store(entity, null);
                }
            }

            for (DO_Property entity : deletedProperties.values()) {

                log.debug("Deleting => " + entity);
                propertyHandler.delete(entity, null);
            }

        } catch (DaishoDB_Exception e) {

            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

        // Reloading discards the in-memory state and rereads the database, so the maps match what
        // was stored.
        reload();
    }

    public boolean needsSaving() {

        for (DO_Property entity : properties.values()) {

            if (entity.isValueModified()) {
                return true;
            }
        }

        // Pending deletions alone are enough to require a save.
        return !deletedProperties.isEmpty();
    }

    private void reload() {

        try {
            // Both maps are cleared first, so a failed query leaves them empty.
            deletedProperties.clear();
            properties.clear();

            FilterExpr filter = new BLeafFilter(namespaceType, E_FilterOp.EQ, namespace);
            List<DO_DaishoObject> loadedProperties = propertyHandler.getAll(propertyType, filter);

            for (DO_DaishoObject domainObject : loadedProperties) {

                DO_Property entity = (DO_Property) domainObject;

                String name = entity.getKey();
                // If two loaded records share a name, the later one replaces the earlier.
                properties.put(name, entity);
            }

        } catch (DaishoDB_Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
}
