/*
 * Defines the database-owner object kind as a lazily built singleton. Its enum lists eleven
 * attribute definitions: the contact foreign key, account and license fields, and the password.
 * The private constructor registers all of them once through initializeAttributes. The type also
 * names the SQL table and schema, and creates DO_Database_Owner instances bound to itself.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_Database_Owner_Type extends DO_DaishoObjectType {

	public static enum E_DaishoDatabaseOwnerAttr {
		/**
		 * IDs run from 101 to 112 with 103 unused. DO_Database_Owner looks each attribute up by
		 * these IDs, so any change must keep them distinct. CONTACT is tied to the DBOWNER_CONTACT
		 * relationship definition.
		 */
		CONTACT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 101,
				"contact",
				"the contact who  is the database owner", "",
				E_DaishoRelationship.DBOWNER_CONTACT.def)), PERSONAL_ID(
				new DA_AttrDef(E_DA_AttrType.PERSON_ID, 102,
						"personalid",
						"the personal id assigned to the user by the server",
						"")), LOGIN(new DA_AttrDef(E_DA_AttrType.STRING, 104,
				"login", "the login the user chose for his account on the server", "", 128)), EMAIL(
				new DA_AttrDef(E_DA_AttrType.STRING, 105,
						"email",
						"the email the user chose for his account on the server", "", 128)), LICENSE_FIRSTNAME(
				new DA_AttrDef(E_DA_AttrType.STRING, 106,
						"firstname",
						"firstname of the license owner", "", 128)), LICENSE_LASTNAME(
				new DA_AttrDef(E_DA_AttrType.STRING, 107,
						"lastname",
						"lastname of the license owner", "", 128)), LICENSE_VALUE(
				new DA_AttrDef(E_DA_AttrType.STRING, 108,
						"additionalValue",
						"an additional value used to identify the license, e.g. purchase_id",
						"", 128)), LICENSE_EMAIL(
				new DA_AttrDef(E_DA_AttrType.STRING, 109,
						"emailAddress",
						"the email address of the license owner", "", 128)), LICENSE_KEY(
				new DA_AttrDef(E_DA_AttrType.STRING, 110,
						"licenseKey",
						"the license key", "", 128)), LICENSE_INFORMATION(
				new DA_AttrDef(
						E_DA_AttrType.STRING,
						111,
						"licenseinformation",
						"the license information, or the name of the file containing them",
						"", 128)), PASSWORD(
				new DA_AttrDef(E_DA_AttrType.STRING, 112,
						"password",
						"the password the user chose for his account on the server", "", 128));

		public DA_AttrDef def;

		private E_DaishoDatabaseOwnerAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Builds a new list on each call, in declaration order, which here matches ascending ID
		 * order.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoDatabaseOwnerAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}

	}

	private DO_Database_Owner_Type() {
		super(E_DaishoObjType.DBOWNER.id);
		initializeAttributes(E_DaishoDatabaseOwnerAttr.getDefs());

	}

	public DH_DaishoObjectHandler getHandler() {
		return DH_Database_Owner_Handler.getInstance();
	}

	private static DO_Database_Owner_Type instance = null;

	/**
	 * The first call builds the instance and registers the attributes; every later call returns
	 * that same instance, which the no-argument DO_Database_Owner constructor also uses.
	 */
	public static DO_Database_Owner_Type getInstance() {
		if (instance == null) {
			instance = new DO_Database_Owner_Type();
		}
		return instance;

	}

	@Override
	public String getSQLTableName() {
		// Yields CNT_DB_OWNER; the English locale keeps the upper-casing independent of the
		// default locale.
		return "cnt_db_owner".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public DO_Database_Owner createNewObj() {
		return new DO_Database_Owner(this);
	}

}
