package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * This class represents the attribute mapping type for the model of daisho
 */
public class DO_AttrMapping_Type extends DO_DaishoObjectType {

	/**
	 * Enum for the attributes which the attr mapping object has to have
	 */
	public enum E_DaishoAttrMappingAttr {
		/**
		 * the local object type ID of the map entry
		 */
		ENTRY_LOCAL_OBJ_TYPE_ID(new DA_AttrDef(E_DA_AttrType.INT,
				101, "entry_local_obj_type_id", //$NON-NLS-1$
				"comment", "")), //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * the local object attribute ID of the map entry
		 */
		ENTRY_LOCAL_ATTR_ID(new DA_AttrDef(E_DA_AttrType.INT,
				102, "entry_local_attr_id", //$NON-NLS-1$
				"comment", "")), //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * the foreign domains object type ID of the map entry
		 */
		ENTRY_FOREIGN_OBJ_TYPE_ID(new DA_AttrDef(E_DA_AttrType.INT,
				103,
				"entry_foreign_obj_type_id", "comment", "")), //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * the foreign domains object attribute ID of the map entry
		 */
		ENTRY_FOREIGN_ATTR_ID(new DA_AttrDef(E_DA_AttrType.INT,
				104,
				"entry_foreign_attr_id", "comment", "")); //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * the attribute definition object which holds the value
		 */
		public DA_AttrDef def;

		/**
		 * constructor
		 * 
		 * @param def
		 *            -- the attribute definition object which holds the value
		 */
		private E_DaishoAttrMappingAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Method to get all attribute definitions of this objects attributes
		 * 
		 * @return -- the List of all attribute definitions of this objects
		 *         attributes
		 */
		public static List<DA_AttrDef> getDefs() {
			// Declaration order of the constants is kept, so reordering them changes the order
			// attributes are initialized in.
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoAttrMappingAttr attr : E_DaishoAttrMappingAttr.values())
				ret.add(attr.def);
			return ret;

		}
	}

	/**
	 * Constructor
	 */
	private DO_AttrMapping_Type() {
		// The type ID comes from the shared object type enum, so every instance of this type
		// reports the same ATTR_MAPPING id.
		super(E_DaishoObjType.ATTR_MAPPING.id);
		// Attributes are registered in enum declaration order; the IDs 101 to 104 in the
		// definitions are what the attribute list is keyed by.
		this.initializeAttributes(E_DaishoAttrMappingAttr.getDefs());
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getHandler()
	 */
	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_AttrMapping_Handler.getInstance();
	}

	/**
	 * Instance of this object.
	 */
	private static DO_AttrMapping_Type instance = null;

	/**
	 * Factory method to get the instance
	 * 
	 * @return -- this object as singleton
	 */
	public static DO_AttrMapping_Type getInstance() {
		// The null check is not synchronized, so two threads calling this together can each build
		// their own instance.
		if (instance == null)
			instance = new DO_AttrMapping_Type();

		return instance;
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getSQLTableName()
	 */
	@Override
	public String getSQLTableName() {
		// Upper-casing with Locale.ENGLISH keeps the table name stable under locales whose case
		// rules differ, such as Turkish dotted and dotless i.
		return "ATTR_MAPPING".toUpperCase( //$NON-NLS-1$
				Locale.ENGLISH);
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getSQLSchema()
	 */
	@Override
	public Schema getSQLSchema() {
		// Attribute mappings live in the system schema, unlike budgets, which live in the personal
		// schema.
		return Schema.SYS_SCHEMA;
	}

	/**
	 * creates a new Object
	 */
	@Override
	public DO_AttrMapping createNewObj() {
		// Each call returns a fresh object bound to this singleton type.
		return new DO_AttrMapping(this);
	}
}
