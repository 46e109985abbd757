/*
 * Describes the keystore object type. A single type instance, created lazily, declares one blob
 * attribute for the stored keystore and passes its definition to the inherited attribute setup. It
 * tells the framework how to build keystore objects, which handler serves them and which
 * system-schema table holds them. Callers obtain the type through getInstance, then use
 * createNewObj to get objects bound to it.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_KeyStore_Type extends DO_DaishoObjectType {

    public final static String DEFAULT_KEYSTORE_TYPE = "JCEKS";

    public enum E_DaishoKeyStoreAttr {

        /*@formatter:off*/
        KEYSTORE(new DA_AttrDef(E_DA_AttrType.BLOB, 101, "keystore", "a blob containing the keystore", ""));

        /*@formatter:on*/

        public DA_AttrDef def;

        private E_DaishoKeyStoreAttr(DA_AttrDef def) {
            this.def = def;
        }

        /**
         * Builds a fresh list of each constant's definition in declaration order, so here the list
         * holds exactly one entry.
         */
        public static List<DA_AttrDef> getDefs() {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoKeyStoreAttr attr : values()) {
                ret.add(attr.def);
            }
            return ret;
        }
    }
    

    private DO_KeyStore_Type() {
        super(E_DaishoObjType.KEYSTORE.id);
        initializeAttributes(E_DaishoKeyStoreAttr.getDefs());
    }

    // For singleton pattern
    private static DO_KeyStore_Type instance = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static DO_KeyStore_Type getInstance() {
        if (instance == null) {
            instance = new DO_KeyStore_Type();
        }
        return instance;

    }

    @Override
    public DO_DaishoObject createNewObj() {
        return new DO_KeyStore(this);
    }

    @Override
    public DH_DaishoObjectHandler getHandler() {
        return DH_KeyStore_Handler.getInstance();
    }

    @Override
    public Schema getSQLSchema() {
        return Schema.SYS_SCHEMA;
    }

    @Override
    public String getSQLTableName() {
        // Upper-casing with Locale.ENGLISH yields USER_KEYSTORE whatever the default locale is.
        return "user_keystore".toUpperCase(Locale.ENGLISH);
    }

}
