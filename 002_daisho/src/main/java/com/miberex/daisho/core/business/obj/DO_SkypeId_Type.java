package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The Class DO_SkypeId_Type. Object type for SkypeID address object.
 */
public class DO_SkypeId_Type extends DO_DaishoObjectType {
	/**
	 * Enums of possible skypeId attributes
	 */
	public enum E_DaishoSkypeIdAttr {
		/**
		 * Reference to the Contact containing the skype id.
		 */
		DATASET(new DA_AttrDef(
				E_DA_AttrType.FOREIGN_KEY,
				101,
				"dataset", "the dataset  having this skype id ", "ON DELETE CASCADE", E_DaishoRelationship.DATASET_SKYPE_IDS.def)), //$NON-NLS-1$,//$NON-NLS-2$

				/** The skype id address **/
				SKYPE_ID(new DA_AttrDef(E_DA_AttrType.STRING, 102, "skype_id", "skype_id", "", Integer.valueOf(128) //$NON-NLS-1$,//$NON-NLS-2$,//$NON-NLS-3$
						)), 
				/** Indicates whether this skype id is default for the contact **/
				IS_DEFAULT(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 103, "is_default", //$NON-NLS-1$
						"is this the default skype id of the contact", "", //$NON-NLS-1$ 
						Integer.valueOf(128)));
		
		/** The def. */
		public DA_AttrDef def;

		/**
		 * Instantiates a new e_ daisho skype id attr.
		 * 
		 * @param def
		 *            the def
		 */
		E_DaishoSkypeIdAttr(final DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Gets the defs.
		 * 
		 * @return the defs
		 */
		public static List<DA_AttrDef> getDefs() {
			final List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (final E_DaishoSkypeIdAttr attr : E_DaishoSkypeIdAttr
					.values())
				ret.add(attr.def);
			return ret;
		}
	}

	/**
	 * Instantiates a new dO_ skype id type.
	 */
	private DO_SkypeId_Type() {
		super(E_DaishoObjType.SKYPEID.id);
		// Registers DATASET, SKYPE_ID and IS_DEFAULT in declaration order under ids 101, 102 and
		// 103.
		initializeAttributes(E_DaishoSkypeIdAttr
				.getDefs());
	}

	/** {@inheritDoc} */
	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_SkypeId_Handler.getInstance();
	}

	/** The instance see Singleton pattern. */
	private static DO_SkypeId_Type instance = null;

	/**
	 * Gets the single instance of DO_SkypeId_Type.
	 * 
	 * @return single instance of DO_SkypeId_Type
	 */
	public static DO_SkypeId_Type getInstance() {
		// Lazy creation without synchronization; two threads calling this at once can each build
		// an instance.
		if (instance == null) {
			instance = new DO_SkypeId_Type();
		}
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	public String getSQLTableName() {
		// Locale.ENGLISH keeps the upper-casing independent of the default locale, so the table
		// name is always CNT_SKYPES.
		return "cnt_skypes".toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/** {@inheritDoc} */
	@Override
	public DO_SkypeId createNewObj() {
		return new DO_SkypeId(this);
	}


}
