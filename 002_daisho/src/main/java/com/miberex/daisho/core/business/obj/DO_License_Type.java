/*
 * Defines the license object type as a lazily created singleton whose enum lists three string
 * attributes: key, information and additional value. The private constructor passes the LICENSE
 * type id to the superclass and then those definitions to initializeAttributes. The overrides tie
 * the type to DH_License_Handler, to the LICENSE table in the system schema and to DO_License, so
 * objects made by createNewObj reference this type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_License_Type extends DO_DaishoObjectType {

    public enum E_DaishoLicenseAttr {

        /**
         * Unlike the other two definitions, the key definition carries an extra argument of 80.
         */
        KEY(new DA_AttrDef(E_DA_AttrType.STRING, 101, "licenseKey", "license key", "", 80)),
        INFORMATION(new DA_AttrDef(E_DA_AttrType.STRING, 101, "licenseInformation", "license information", "")),
        ADDITIONAL(new DA_AttrDef(E_DA_AttrType.STRING, 101, "additionalValue", "additional value, e.g. purchase id", ""));

        public DA_AttrDef def;

        private E_DaishoLicenseAttr(DA_AttrDef def) {
            this.def = def;
        }

        /**
         * Returns a new list of the three definitions in declaration order: KEY, INFORMATION,
         * ADDITIONAL.
         */
        public static List<DA_AttrDef> getDefs() {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoLicenseAttr attr : values()) {
                ret.add(attr.def);
            }
            return ret;
        }
    }

    private DO_License_Type() {
        super(E_DaishoObjType.LICENSE.id);
        initializeAttributes(E_DaishoLicenseAttr.getDefs());
    }

    // For singleton pattern
    private static DO_License_Type instance = null;

    public static DO_License_Type getInstance() {
        if (instance == null) {
            instance = new DO_License_Type();
        }
        return instance;

    }

    @Override
    public DO_DaishoObject createNewObj() {
        return new DO_License(this);
    }

    @Override
    public DH_DaishoObjectHandler getHandler() {
        return DH_License_Handler.getInstance();
    }

    @Override
    public Schema getSQLSchema() {
        return Schema.SYS_SCHEMA;
    }

    @Override
    public String getSQLTableName() {
        // Upper-cased with Locale.ENGLISH so the table name is LICENSE under any default locale.
        return "license".toUpperCase(Locale.ENGLISH);
    }

}
