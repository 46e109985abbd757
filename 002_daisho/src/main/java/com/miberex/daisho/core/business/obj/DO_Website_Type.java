package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The Class DO_Website_Type. Object type for the website addresses of a dataset.
 */
public class DO_Website_Type extends DO_DaishoObjectType {
	/**
	 * Enums of possible website attributes
	 */
	public enum E_DaishoWebsiteAttr {
		/**
		 * Reference to the dataset containing the website.
		 */
		DATASET(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 101, "dataset", //$NON-NLS-1$
				"the dataset having this website", "ON DELETE CASCADE", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.DATASET_WEBSITES.def)),
		/** The website address **/
		WEBSITE_ADDRESS(new DA_AttrDef(E_DA_AttrType.STRING, 102, "website_address", //$NON-NLS-1$
				"website address", "", Integer.valueOf(256))), //$NON-NLS-1$ //$NON-NLS-2$
		/** Indicates whether this website is the default of the dataset **/
		IS_DEFAULT(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 103, "is_default", //$NON-NLS-1$
				"is this the default website of the contact", "")); //$NON-NLS-1$ //$NON-NLS-2$

		/** The def. */
		public DA_AttrDef def;

		E_DaishoWebsiteAttr(final DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Gets the defs.
		 * 
		 * @return the defs
		 */
		public static List<DA_AttrDef> getDefs() {
			// The list follows the declaration order of the constants.
			final List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (final E_DaishoWebsiteAttr attr : E_DaishoWebsiteAttr.values())
				ret.add(attr.def);
			return ret;
		}
	}

	/**
	 * Private so the attribute definitions are registered once, through getInstance.
	 */
	private DO_Website_Type() {
		super(E_DaishoObjType.WEBSITE.id);
		initializeAttributes(E_DaishoWebsiteAttr.getDefs());
	}

	/** {@inheritDoc} */
	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_Website_Handler.getInstance();
	}

	/** The instance see Singleton pattern. */
	private static DO_Website_Type instance = null;

	/**
	 * Gets the single instance of DO_Website_Type.
	 * 
	 * @return single instance of DO_Website_Type
	 */
	public static DO_Website_Type getInstance() {
		// Created on the first call; every later call returns the same instance.
		if (instance == null) {
			instance = new DO_Website_Type();
		}
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	public String getSQLTableName() {
		// The English locale makes the result CNT_WEBSITES under any default locale.
		return "cnt_websites".toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/** {@inheritDoc} */
	@Override
	public DO_Website createNewObj() {
		// Each new website is bound to this type instance.
		return new DO_Website(this);
	}
}
