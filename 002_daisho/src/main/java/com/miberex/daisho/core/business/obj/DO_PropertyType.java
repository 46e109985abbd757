package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Type descriptor for string properties, stored in the STR_PROPERTIES table of the system schema.
 */
public class DO_PropertyType extends DO_DaishoObjectType {

	private static final String TABLE_NAME = "str_properties";

	/**
	 * Defines the attributes for all instances of the DBProperty.
	 * 
	 * 
	 */
	public static enum E_DaishoPropertyAttr {
		/**
		 * All three columns are strings of up to 128 characters.
		 */
		NAMESPACE(new DA_AttrDef(E_DA_AttrType.STRING, 101, "namespace", "the namespace of the key", "", 128)),

		KEY(new DA_AttrDef(E_DA_AttrType.STRING, 102, "key", "they key identifying the property", "", 128)),

		VALUE(new DA_AttrDef(E_DA_AttrType.STRING, 103, "value", "the value of the property being stored", "", 128));

		/**
		 * Contains all the information about the field.
		 */
		public DA_AttrDef def;

		E_DaishoPropertyAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Returns a list of definitions for all Property attributes
		 * 
		 * @return a list of definitions for all Property attributes
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();

			for (E_DaishoPropertyAttr attr : values()) {
				ret.add(attr.def);
			}

			return ret;
		}
	};

	private static DO_PropertyType instance = null;

	/**
	 * Returns the singleton for DBPropertyType
	 * 
	 * @return the singleton for DBPropertyType
	 */
	public static DO_PropertyType getInstance() {
		// Lazy, unsynchronized singleton; concurrent first calls may each build an instance.
		if (null == instance)
			instance = new DO_PropertyType();
		return instance;
	}

	private DO_PropertyType() {
		super(E_DaishoObjType.PROPERTY.id);
		try {
			// No orderables are given; the only index is on the namespace. A failure here is
			// printed and ignored, which leaves the type partly initialized.
			this.initializeAttributes(E_DaishoPropertyAttr.getDefs(), null, getIndexDefs());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public DO_DaishoObject createNewObj() {
		return new DO_Property();
	};

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_PropertyHandler.getInstance();
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.SYS_SCHEMA;
	}

	@Override
	public String getSQLTableName() {
		return TABLE_NAME.toUpperCase(Locale.ENGLISH);
	}

	private IIndexDef[] getIndexDefs() {
		// Grab the definition for each attribute

		DA_AttrDef NAMESPACE = E_DaishoPropertyAttr.NAMESPACE.def;

		// Index number 1: an ascending index on the namespace column, with false passed as the
		// last flag.
		AttributeIndexDef NAMESPACE_INDEX = new AttributeIndexDef(1, NAMESPACE, E_OrderModifier.ASC, false);

		IIndexDef[] indicies = { NAMESPACE_INDEX };

		return indicies;
	}
}
