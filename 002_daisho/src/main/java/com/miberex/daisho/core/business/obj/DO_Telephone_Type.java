package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The Class DO_Telephone_Type. Object type for the telephone, mobile and fax numbers of a dataset.
 */
public class DO_Telephone_Type extends DO_DaishoObjectType {
	/**
	 * Enums of possible telephone attributes
	 */
	public enum E_DaishoTelephoneAttr {
		/**
		 * Reference to the dataset containing the number.
		 */
		DATASET(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 101, "dataset", //$NON-NLS-1$
				"the dataset having this telephone number", "ON DELETE CASCADE", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.DATASET_TELEPHONES.def)),
		/** Telephone, mobile or fax: the code of DO_Dataset.DatasetDetailType **/
		TELEPHONE_TYPE(new DA_AttrDef(E_DA_AttrType.INT, 102, "telephone_type", //$NON-NLS-1$
				"telephone, mobile or fax", "")), //$NON-NLS-1$ //$NON-NLS-2$
		/** International dialling code, e.g. 49 or 1-268 **/
		COUNTRY_CODE(new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX, 103, "country_code", //$NON-NLS-1$
				"international dialling code", Contact_Codestables.PHONE_COUNTRY_MAPPING, "", //$NON-NLS-1$ //$NON-NLS-2$
				Contact_Codestables.getInstance())),
		/** Area code, starting with 0 **/
		CITY_CODE(new DA_AttrDef(E_DA_AttrType.STRING, 104, "city_code", //$NON-NLS-1$
				"area code", "", Integer.valueOf(32))), //$NON-NLS-1$ //$NON-NLS-2$
		/** Local number, digits only **/
		TELEPHONE_NUMBER(new DA_AttrDef(E_DA_AttrType.STRING, 105, "telephone_number", //$NON-NLS-1$
				"local number", "", Integer.valueOf(64))), //$NON-NLS-1$ //$NON-NLS-2$
		/** The number as the user wrote it **/
		PERSONAL_FORMAT(new DA_AttrDef(E_DA_AttrType.STRING, 106, "personal_format", //$NON-NLS-1$
				"the number as entered by the user", "", Integer.valueOf(128))), //$NON-NLS-1$ //$NON-NLS-2$
		/** Indicates whether this number is the default of its kind for the dataset **/
		IS_DEFAULT(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 107, "is_default", //$NON-NLS-1$
				"is this the default number of its type", "")); //$NON-NLS-1$ //$NON-NLS-2$

		/** The def. */
		public DA_AttrDef def;

		E_DaishoTelephoneAttr(final DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Gets the defs.
		 * 
		 * @return the defs
		 */
		public static List<DA_AttrDef> getDefs() {
			// The list follows the declaration order of the constants, so reordering them reorders
			// what initializeAttributes receives.
			final List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (final E_DaishoTelephoneAttr attr : E_DaishoTelephoneAttr.values())
				ret.add(attr.def);
			return ret;
		}
	}

	/**
	 * Private so that getInstance is the only way to obtain the type, and the attribute
	 * definitions are registered only once.
	 */
	private DO_Telephone_Type() {
		super(E_DaishoObjType.TELEPHONE.id);
		initializeAttributes(E_DaishoTelephoneAttr.getDefs());
	}

	/** {@inheritDoc} */
	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_Telephone_Handler.getInstance();
	}

	/** The instance see Singleton pattern. */
	private static DO_Telephone_Type instance = null;

	/**
	 * Gets the single instance of DO_Telephone_Type.
	 * 
	 * @return single instance of DO_Telephone_Type
	 */
	public static DO_Telephone_Type getInstance() {
		// Created on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new DO_Telephone_Type();
		}
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	public String getSQLTableName() {
		// Upper-cased with the English locale so the name is always CNT_TELEPHONES, whatever the
		// default locale is.
		return "cnt_telephones".toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/** {@inheritDoc} */
	@Override
	public DO_Telephone createNewObj() {
		// Every new telephone is bound to this one type instance.
		return new DO_Telephone(this);
	}
}
