/*
 * Describes the contact group object type: its persistent attributes, its single sort option and
 * where its rows are stored. The private constructor passes the attribute list from
 * E_DaishoContactGroupAttr and the orderable list from E_ContactGroupOrderables to
 * initializeAttributes. That happens once, when getInstance first builds the singleton. New group
 * objects come from createNewObj, rows live in the CONTACT_GROUP table of the personal schema, and
 * handling goes to DH_ContactGroup_Handler.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_ContactGroup_Type extends DO_DaishoObjectType
{

	/**
	 * Sort options for contact groups. Each constant wraps an IOrderableDef, and the enum also
	 * implements IOrderableDef itself by forwarding createOrderable to that wrapped definition.
	 */
	public static enum E_ContactGroupOrderables implements IOrderableDef
    {

		/**
		 * Sorts by the group name alone, reusing the same DA_AttrDef object that the attribute
		 * enum declares for GROUP_NAME.
		 */
		GROUP_NAME(new AttributeOrderableDef(new DA_AttrDef[] { E_DaishoContactGroupAttr.GROUP_NAME.def }));
		
        public final IOrderableDef def;

        E_ContactGroupOrderables(IOrderableDef def)
        {
            this.def = def;
        }

        /**
         * Unwraps the constants in declaration order into a fresh array with one entry per
         * constant; this is the array the constructor hands to initializeAttributes.
         */
        public static IOrderableDef[] getOrderableDefs()
        {
            E_ContactGroupOrderables[] values = values();
            IOrderableDef[] ret = new IOrderableDef[values.length];
            for (int i = 0; i < values.length; ++i)
            {
                ret[i] = values[i].def;
            }
            return ret;
        }

        public Orderable createOrderable(DO_DaishoObjectType objType)
        {
            return def.createOrderable(objType);
        }
    }

    /**
     * Attribute definitions in declaration order. Each DA_AttrDef gets a number from 101 to 107, a
     * column name, a description and an extra SQL clause string.
     */
    public static enum E_DaishoContactGroupAttr
    {

		GROUP_NAME(new DA_AttrDef(E_DA_AttrType.STRING, 101,
				"group_name", "name of the group",
				"",
				80
		)),
		
		/**
		 * Many-to-many link to contacts with the group on the LEFT side. DO_Contact_Type declares
		 * the same relationship from the RIGHT side as contact_groups.
		 */
		CONTACTS(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 102,
				"contacts", "contacts for this group", "",
				E_DaishoRelationship.CONTACTGROUP_CONTACT_RELATIONSHIP.def, E_RelationshipPart.LEFT
		)),

		/**
		 * ON DELETE CASCADE is passed as this attribute's extra SQL clause, together with the
		 * group-to-node relationship.
		 */
		CONTACTGROUPNODES(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 103,
				"contact_group_nodes", "contactGroupNodes for that contactGroup", "ON DELETE CASCADE",
				E_DaishoRelationship.CONTACTGROUP_CONTACTGROUPNODE.def
                )),
		
		CONTEXT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 104,
                        "context", "context of the group",   "ON DELETE SET NULL",
                        E_DaishoRelationship.CONTACT_GROUP_TO_CONTEXT.def)),
		
		QUICK_CONTACTS(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 105,
				"quick_contacts", "whether to show the group in the quick contacts list or not",
				"")),
		
		GROUP_FILTERS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 106,
				"group_Filters", "filters of this group", "",
				E_DaishoRelationship.CONTACTGROUP_FILTER_DEF.def
                )),
		
		IS_DYNAMIC(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 107,
				"is_dynamic", "whether the group is static or dynamic",
				""
			));


		public DA_AttrDef def;
        
        E_DaishoContactGroupAttr(DA_AttrDef def)
        {
            this.def = def;
        }

        /**
         * Builds a new list on every call, so a caller may change the list without affecting the
         * enum.
         */
        public static List<DA_AttrDef> getDefs()
        {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoContactGroupAttr attr : values())
            {
                ret.add(attr.def);
            }
            return ret;
        }
    }

    private DO_ContactGroup_Type()
    {
        super(E_DaishoObjType.CONTACT_GROUP.id);
        initializeAttributes(E_DaishoContactGroupAttr.getDefs(), E_ContactGroupOrderables.getOrderableDefs());
    }
    
    @Override
    public DH_DaishoObjectHandler getHandler()
    {
    	return DH_ContactGroup_Handler.getInstance();
    }

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static DO_ContactGroup_Type instance = null;

    public static DO_ContactGroup_Type getInstance()
    {
        if (instance == null)
        {
        	instance = new DO_ContactGroup_Type();
        }
        return instance;
    }

    @Override
	public DO_DaishoObject createNewObj()
    {
		return new DO_ContactGroup(this);
	}

	@Override
	public Schema getSQLSchema()
	{
		return Schema.PERS_SCHEMA;
	}

	@Override
	public String getSQLTableName()
	{
		// A fixed English locale keeps the upper-casing independent of the default locale, giving
		// CONTACT_GROUP.
		return "contact_group".toUpperCase(Locale.ENGLISH);
	}

	/**
	 * The id is not inspected: every call, with any id, returns the group-name sort definition.
	 */
	@Override
	public IOrderableDef getOrderableDef(String id)
	{
		return E_ContactGroupOrderables.GROUP_NAME.def;
	}

}
