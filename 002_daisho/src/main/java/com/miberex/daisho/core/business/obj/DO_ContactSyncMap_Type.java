/*
 * Defines the contact sync map object type by combining the shared sync-map attributes from
 * AbstractSyncMap_Type with a contact-specific foreign key, mapped_obj_fk. The private constructor
 * passes the attribute list, the table name CONTACT_SYNC_MAP and two index definitions to the
 * superclass. getInstance creates that singleton lazily. DO_ContactSyncMap reads and writes its
 * mapped contact through the same DA_MAPPED_OBJ_FK constant.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.interfaces.IAttributeDefinition;
import com.miberex.daisho.core.relations.E_DaishoRelationship;

import java.util.LinkedList;
import java.util.List;

public class DO_ContactSyncMap_Type extends AbstractSyncMap_Type {

	/**
	 * Wraps the inherited attribute definitions plus the mapped-object key as constants. getDefs
	 * returns them in declaration order, which ends with MAPPED_OBJ_FK.
	 */
	public static enum E_ContactSyncMapAttr implements IAttributeDefinition
    {
		EXTERNAL_SYS_FK (AbstractSyncMap_Type.EXTERNAL_SYS_FK),
		REMOTE_KEY (AbstractSyncMap_Type.REMOTE_KEY),
		SYNCED_CACHE (AbstractSyncMap_Type.SYNCED_CACHE),
		UPDATED_CACHE (AbstractSyncMap_Type.UPDATED_CACHE),
		SYNC_STATE (AbstractSyncMap_Type.SYNC_STATE),
		IGNORE (AbstractSyncMap_Type.IGNORE),
		ERROR (AbstractSyncMap_Type.ERROR),
		MIME_TYPE (AbstractSyncMap_Type.MIME_TYPE),
		MAPPED_OBJ_FK(DA_MAPPED_OBJ_FK);
		

    	public DA_AttrDef def;

        E_ContactSyncMapAttr(DA_AttrDef def)
        {
            this.def = def;
        }

        public static List<DA_AttrDef>getDefs()
        {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for(E_ContactSyncMapAttr attr : values())
            {
                ret.add(attr.def);
            }
            return ret;
        }

		public DA_AttrDef getDef() {
			return def;
		}

			  	
    }

	public static enum E_ContactSyncMapIndices
    {
		/**
		 * Index number 1, ascending, on the external system key followed by the mapped object key.
		 */
		EXTERNAL_SYS_OBJECT_INDEX(
				new AttributeIndexDef(
		        		1, 
		        		new DA_AttrDef[]{
		        			EXTERNAL_SYS_FK, 
		        			DA_MAPPED_OBJ_FK
		        			}, 
		        		E_OrderModifier.ASC)
				),
		/**
		 * Index number 2, ascending, on the remote key followed by the mapped object key.
		 */
		REMOTE_OBJECT_INDEX(
				new AttributeIndexDef(
							2, 
							new DA_AttrDef[]{
								REMOTE_KEY, 
								DA_MAPPED_OBJ_FK
								}, 
							E_OrderModifier.ASC)
				); 
		
        public AttributeIndexDef def;

        E_ContactSyncMapIndices(AttributeIndexDef def)
        {
        	this.def = def;
            
        }

        /**
         * Copies the wrapped definitions in declaration order into a new array with one entry per
         * constant, as passed to the superclass constructor.
         */
        public static IIndexDef[] getIndexableDefs()
        {
            E_ContactSyncMapIndices[] values = values();
            IIndexDef[] ret = new IIndexDef[values.length];
            for (int i = 0; i < values.length; i++)
            {
                ret[i] = values[i].def;
            }
            return ret;
        }

    }

	/**
	 * Foreign key to the mapped contact through CONTACT_SYNCMAP_CONTACT, with ON DELETE SET NULL
	 * as its extra SQL clause. DO_Contact_Type's SYNC_MAP attribute uses the same relationship.
	 */
	protected static final DA_AttrDef DA_MAPPED_OBJ_FK = new DA_AttrDef(
			E_DA_AttrType.FOREIGN_KEY, 109, "mapped_obj_fk",
	        "mapped object fk", "ON DELETE SET NULL",
	        E_DaishoRelationship.CONTACT_SYNCMAP_CONTACT.def
			);

	private static DO_ContactSyncMap_Type instance;

	public static DO_ContactSyncMap_Type getInstance() {
		if (instance == null) {
			instance = new DO_ContactSyncMap_Type();
		}
		return instance;
	}

	private DO_ContactSyncMap_Type() {
		super(E_DaishoObjType.CONTACT_SYNC_MAP, E_ContactSyncMapAttr.getDefs(), "CONTACT_SYNC_MAP",
				E_ContactSyncMapIndices.getIndexableDefs());
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_ContactSyncMap_Handler.getInstance();
	}

	@Override
	public DO_ContactSyncMap createNewObj() {
		return new DO_ContactSyncMap();
	}

	
}
