/*
 * Defines the code-table-variable object type, a singleton that lists five attributes: an integer
 * type ID, a description, and three related lists linking contacts by industry, level and area of
 * work. Its constructor registers the CODETABLE_VAR type ID and hands the attribute definitions
 * and the single DESC orderable to initializeAttributes. createNewObj produces DO_CodeTableVar
 * objects, whose accessors look up these same definitions by attribute ID. Rows live in the
 * CODETABLE_VARS table of the personal schema.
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

public class DO_CodeTableVar_Type extends DO_DaishoObjectType {
	public static final int INDUSTRY_ID = 1;
	public static final int LEVEL_ID = 2;
	public static final int AREA_ID = 3;
	
	/**
	 * Attribute IDs run from 101 to 105 in declaration order. DESCRIPTION passes an extra argument
	 * of 128 to its definition.
	 */
	public enum E_CodeTableVarAttr {
		TYPE_ID (new DA_AttrDef (E_DA_AttrType.INT, 101, "type_id", "the contact having this email address ", "")),
		DESCRIPTION (new DA_AttrDef (E_DA_AttrType.STRING, 102, "description", "career area", "", 128)),
		/**
		 * The three RELATED_LIST attributes each point at their own career relationship, which
		 * DO_CodeTableVar reads back as contact lists.
		 */
		INDUSTRY_CONTACTS (new DA_AttrDef (E_DA_AttrType.RELATED_LIST, 103, "industry_contacts", "the contact having this industry field ", "", E_DaishoRelationship.CAREER_CONTACTS_INDUSTRY.def)),
		LEVEL_CONTACTS (new DA_AttrDef (E_DA_AttrType.RELATED_LIST, 104, "level_contacts", "the contact having this management level ", "", E_DaishoRelationship.CAREER_CONTACTS_LEVEL.def)),
		AREA_OF_WORK_CONTACTS (new DA_AttrDef (E_DA_AttrType.RELATED_LIST, 105, "areaofwork_contacts", "the contact having this working area ", "", E_DaishoRelationship.CAREER_CONTACTS_AREAOFWORK.def)),
		;
		
		public DA_AttrDef def;
		private E_CodeTableVarAttr(DA_AttrDef def) {
			this.def = def;
		}
		
		/**
		 * Returns a new list on every call, following the enum's declaration order.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_CodeTableVarAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
	}
	
	public enum E_CodeTableVarOrderables {
		/**
		 * Sorts by the description attribute only.
		 */
		DESC (new AttributeOrderableDef (new DA_AttrDef[] {E_CodeTableVarAttr.DESCRIPTION.def}));
		
		public final IOrderableDef def;
		
		private E_CodeTableVarOrderables(IOrderableDef def) {
			this.def = def;
		}
		
		/**
		 * Fills the array by index, so its order matches values().
		 */
		public static IOrderableDef[] getOrderableDefs() {
			E_CodeTableVarOrderables[] values = values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}
	
	/**
	 * The private constructor leaves getInstance as the only way to create the type.
	 */
	private DO_CodeTableVar_Type() {
		super(DO_DaishoObjectType.E_DaishoObjType.CODETABLE_VAR.id);
		
		initializeAttributes(E_CodeTableVarAttr.getDefs(), E_CodeTableVarOrderables.getOrderableDefs());
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_CodeTableVar_Handler.getInstance();
	}
	
	private static DO_CodeTableVar_Type instance = null;
	/**
	 * Created on first use, then the same instance is returned.
	 */
	public static DO_CodeTableVar_Type getInstance() {
		if (instance == null) {
			instance = new DO_CodeTableVar_Type ();
		}
		return instance;
	}
	
	@Override
	public String getSQLTableName() {
		// The English locale gives a stable "CODETABLE_VARS" regardless of the default locale.
		return "codetable_vars".toUpperCase(Locale.ENGLISH);
	}
	
	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public DO_CodeTableVar createNewObj() {
		return new DO_CodeTableVar (this);
	}

	/**
	 * Matching ignores case, so "desc" or "Desc" both select DESC, and any other id is left to the
	 * superclass. The id must be non-null, because equalsIgnoreCase is called on it.
	 */
	@Override
	public IOrderableDef getOrderableDef(String id) {
		if (id.equalsIgnoreCase("DESC")) {
			return E_CodeTableVarOrderables.DESC.def;
		}
		return super.getOrderableDef(id);
	}
}
