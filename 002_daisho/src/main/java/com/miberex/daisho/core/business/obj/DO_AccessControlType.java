/*
 * Defines the access-control object type: attribute definitions with IDs, column names and
 * relationships, the orderable fields, and the SQL schema and table. A single lazily created
 * instance passes these definitions to initializeAttributes in its constructor. It creates
 * DO_AccessControl objects and returns DH_AccessControl_Handler as its handler.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_AccessControlType extends DO_DaishoObjectType {

	public static enum E_AccessControlOrderables {
		/**
		 * PERSON_ID sorts on the contact foreign key, and SCOPE sorts on the SERVICE_TYPE
		 * attribute.
		 */
		PERSON_ID(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoAccessControlAttr.CONTACT_ID.def})),
		SCOPE(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoAccessControlAttr.SERVICE_TYPE.def}));
		
		public final IOrderableDef def;

		private E_AccessControlOrderables(IOrderableDef def) {
			this.def = def;
		}
		
		public static IOrderableDef[] getOrderableDefs() {
			
			// Copies each constant's definition into an array in declaration order, giving
			// PERSON_ID then SCOPE.
			E_AccessControlOrderables[] values = values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
		
			for(int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			
			return ret;
		}
	}
	
	public static enum E_DaishoAccessControlAttr {
		/**
		 * IDs 201 to 207 are the keys DO_AccessControl uses to find its attributes in attrList, so
		 * changing an ID here changes what those accessors read.
		 */
		SERVICE_TYPE(new DA_AttrDef(E_DA_AttrType.INT,
			 						  201,
			 						  "service",
			 						  "type of the service",
			 						  ""
		)),
		
		OBJ_TYPE(new DA_AttrDef(E_DA_AttrType.INT,
				  202,
				  "obj_type",
				  "the object type the restriction applies to",
				  ""
		)),
						  
		/**
		 * Each foreign-key attribute carries the SQL clause ON DELETE CASCADE and a relationship
		 * definition for the object it points to.
		 */
		CONTACT_ID(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY,
				  203,
				  "contact_id",
				  "the contact the restriction applies to",
				  "ON DELETE CASCADE",
				  E_DaishoRelationship.CONTACT_ACCESS_RIGHTS.def
		)),

		ACCESS(new DA_AttrDef(E_DA_AttrType.ACCESS_RIGHTS,
				  204,
				  "access_rights",
				  "indicates the access rights to the object type",
				  ""
		)),
		
		CONTEXT_OBJ(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY,
				  205,
				  "context_obj_id",
				  "the contact the restriction applies to",
				  "ON DELETE CASCADE",
				   E_DaishoRelationship.CONTEXT_OBJ_ACCESS_RIGHTS.def)),
		
		ACTION_OBJ(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY,
				  206,
				  "action_obj_id",
				  "the contact the restriction applies to",
				  "ON DELETE CASCADE",
				  E_DaishoRelationship.ACTION_OBJ_ACCESS_RIGHTS.def
		)),
		
		CONTACT_OBJ(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY,
				  207,
				  "contact_obj_id",
				  "the contact the restriction applies to",
				  "ON DELETE CASCADE",
				  E_DaishoRelationship.CONTACT_OBJ_ACCESS_RIGHTS.def));
		
		
		public DA_AttrDef def;
		
		private E_DaishoAccessControlAttr(DA_AttrDef def) {
			this.def = def;
		}
		
		public static List<DA_AttrDef> getDefs() {
			
			// Collects the definitions in declaration order, from SERVICE_TYPE through
			// CONTACT_OBJ.
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			
			for(E_DaishoAccessControlAttr attr: values()) {
				ret.add(attr.def);
			}
			
			return ret;
		}		
	}

	private DO_AccessControlType() {
		// Private, so getInstance is the only way to obtain an instance; passes the ACCESS_CONTROL
		// type ID to the superclass.
		super(E_DaishoObjType.ACCESS_CONTROL.id);
		
        initializeAttributes(
                E_DaishoAccessControlAttr.getDefs(),
                E_AccessControlOrderables.getOrderableDefs()
        );
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_AccessControl_Handler.getInstance();
	}

    private static DO_AccessControlType instance = null;
	public static DO_AccessControlType getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new DO_AccessControlType();
		}
		return instance;
	}
	
	@Override
	public DO_DaishoObject createNewObj() {
		return new DO_AccessControl(this);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public String getSQLTableName() {
		// Locale.ENGLISH keeps the upper-casing independent of the default locale, which could
		// otherwise change letters such as i.
		return "ACCESS_CONTROL".toUpperCase(Locale.ENGLISH);
	}

    @Override
    public IOrderableDef getOrderableDef(String id) {
            
            // Matches ignoring case, so "Person_ID" returns the PERSON_ID definition; any other id
            // goes to the superclass.
            if (id.equalsIgnoreCase("person_id")) {
                    return E_AccessControlOrderables.PERSON_ID.def;

            } else if (id.equalsIgnoreCase("scope")) {
                    return E_AccessControlOrderables.SCOPE.def;

            } else {
                    return super.getOrderableDef(id);
            }
    }
}
