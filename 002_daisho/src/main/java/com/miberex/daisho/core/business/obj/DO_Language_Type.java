/*
 * Defines the language object type as a lazily created singleton. Its enum declares one
 * codes-table attribute for the language/country, backed by Language_Codestables. The private
 * constructor registers that definition under the LANGUAGE type id. The overrides connect the type
 * to its handler, to the LANGUAGES table in the personal schema and to DO_Language as the object
 * class, so getInstance followed by createNewObj yields a language object bound to this type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.codestable.Language_Codestables;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_Language_Type extends DO_DaishoObjectType {

    public enum E_DaishoLanguageAttr {

        /*@formatter:off*/
        LANGUAGE_COUNTRY(new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX,  130, "language_counry", "language of the contact", Language_Codestables.COUNTRY_LANGUAGE_CODE, "", Language_Codestables.getInstance()));

        /*@formatter:on*/

        public DA_AttrDef def;

        private E_DaishoLanguageAttr(DA_AttrDef def) {
            this.def = def;
        }

        /**
         * Collects each constant's definition in declaration order into a new list on every call.
         */
        public static List<DA_AttrDef> getDefs() {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoLanguageAttr attr : values()) {
                ret.add(attr.def);
            }
            return ret;
        }
    }

    /**
     * The superclass receives the type id first, as Java requires, and only then are the attribute
     * definitions handed over.
     */
    private DO_Language_Type() {
        super(E_DaishoObjType.LANGUAGE.id);
        initializeAttributes(E_DaishoLanguageAttr.getDefs());

    }

    @Override
    public DH_DaishoObjectHandler getHandler() {
        return DH_Language_Handler.getInstance();
    }

    // for singleton pattern
    private static DO_Language_Type instance = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DO_Language_Type getInstance() {
        if (instance == null) {
            instance = new DO_Language_Type();
        }
        return instance;
    }

    @Override
    public String getSQLTableName() {
        // Locale.ENGLISH keeps the result LANGUAGES independent of the default locale's case
        // rules.
        return "languages".toUpperCase(Locale.ENGLISH);
    }

    @Override
    public Schema getSQLSchema() {
        return Schema.PERS_SCHEMA;
    }

    @Override
    public DO_Language createNewObj() {
        return new DO_Language(this);
    }

}
