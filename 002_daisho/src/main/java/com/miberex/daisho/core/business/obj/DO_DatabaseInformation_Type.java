/*
 * Describes the database-information object kind as a lazily built singleton. Its enum holds three
 * attribute definitions: device MAC address, database path and creation time. The private
 * constructor registers them once through initializeAttributes. The type also names the SQL table
 * and schema, and builds DO_DatabaseInformation instances bound to itself, so callers must reach
 * it through getInstance.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_DatabaseInformation_Type extends DO_DaishoObjectType {

	public static enum E_DaishoDatabaseInformationAttr {
		/**
		 * IDs 101 to 103 are assigned by hand, and getDefs returns them in declaration order,
		 * which here is ascending ID order.
		 */
		MAC_ADDRESS(new DA_AttrDef(E_DA_AttrType.STRING, 101, "macaddress",
				"the mac-address of the device the db was created on", "",
				128)), DB_PATH(new DA_AttrDef(E_DA_AttrType.STRING, 102,
				"databasepath",
				"the path to the db in the local file system", "", 128)),
		DATE_OF_CREATION(new DA_AttrDef(E_DA_AttrType.DATETIME, 103,
				"dateOfCreation",
				"the date when the database was first created", ""));

		public DA_AttrDef def;

		private E_DaishoDatabaseInformationAttr(DA_AttrDef def) {
			this.def = def;
		}

		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoDatabaseInformationAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}

	}

	private DO_DatabaseInformation_Type() {
		super(E_DaishoObjType.DB_INFORMATION.id);
		initializeAttributes(E_DaishoDatabaseInformationAttr.getDefs());
		
	}
	public DH_DaishoObjectHandler getHandler(){
		return DH_DatabaseInformation_Handler.getInstance();
	}

	private static DO_DatabaseInformation_Type instance = null;

	/**
	 * The first call builds the instance and registers its attributes; every later call returns
	 * that same instance.
	 */
	public static DO_DatabaseInformation_Type getInstance() {
		if (instance == null) {
			instance = new DO_DatabaseInformation_Type();
		}
		return instance;

	}

	@Override
	public String getSQLTableName() {
		// With the fixed English locale, the default locale cannot change the upper-casing, so
		// this always yields CNT_DB_INFORMATION.
		return "cnt_db_information".toUpperCase(Locale.ENGLISH); 
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public DO_DatabaseInformation createNewObj() {
		return new DO_DatabaseInformation(this);
	}

}
