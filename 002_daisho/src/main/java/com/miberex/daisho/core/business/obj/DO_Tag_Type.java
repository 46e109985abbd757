/*
 * Singleton descriptor of the tag object kind. It declares attribute definitions with ids 101 to
 * 105, two sort orders, one ascending index on the name, the PERS_SCHEMA table TAGS, the handler
 * and creation of empty DO_Tag objects. The private constructor passes all three enum lists to
 * initializeAttributes, and getInstance builds the single instance on first call. A tag reaches
 * mails through the N:M TAG_MAIL relationship, where the tag is the LEFT part, and reaches its tag
 * nodes through TAG_TAGNODES.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_Tag_Type extends DO_DaishoObjectType {

	public enum E_DaishoTagAttr {

		/**
		 * The NAME constant is defined under the name description, and both the DESC orderable and
		 * the DESC index use this definition.
		 */
		NAME(new DA_AttrDef(E_DA_AttrType.STRING, 101, //
				"description", "description of the tag", "", 80)), //

		EMAILS(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 102, //
				"emails",
				"emails for that tag",
				"", //
				E_DaishoRelationship.TAG_MAIL.def, E_RelationshipPart.LEFT)), //

		/**
		 * Derived list over TAG_TAGNODES, the same relationship as the TAG foreign key in
		 * DO_TagNode_Type; that key carries ON DELETE SET NULL, while this list states ON DELETE
		 * CASCADE.
		 */
		TAGNODES(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 103, //
				"tagnodes", "tagnodes for that tag", "ON DELETE CASCADE",
				E_DaishoRelationship.TAG_TAGNODES.def)), //

		POSITION(new DA_AttrDef(E_DA_AttrType.INT, 104, //
				"position", "the position of the tag starting from 6", "")), //

		/**
		 * The clause DEFAULT '0' sets the column default for rows stored without a value.
		 */
		VISIBILITY(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 105, //
				"visibility", "if false, the label will be visible", "DEFAULT '0'")); //

		public DA_AttrDef def;

		E_DaishoTagAttr(DA_AttrDef def) {
			this.def = def;
		}

		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoTagAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
	}

	public enum E_TagOrderables {
		DESC(new AttributeOrderableDef(new DA_AttrDef[] { E_DaishoTagAttr.NAME.def })), //
		POSITION(new AttributeOrderableDef(new DA_AttrDef[] { E_DaishoTagAttr.POSITION.def })); //

		public final IOrderableDef def;

		E_TagOrderables(IOrderableDef def) {
			this.def = def;
		}

		/**
		 * @return all the orderable defs of this object type in an array
		 */
		public static IOrderableDef[] getOrderableDefs() {
			E_TagOrderables[] values = values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	public enum E_TagIndices {
		/**
		 * Index number 1 over the single NAME attribute in ascending order.
		 */
		DESC(new AttributeIndexDef(1, new DA_AttrDef[] { E_DaishoTagAttr.NAME.def }, E_OrderModifier.ASC));

		public AttributeIndexDef def;

		E_TagIndices(AttributeIndexDef def) {
			this.def = def;
		}

		/**
		 * @return all the index defs of this object type in an array
		 */
		public static IIndexDef[] getIndexableDefs() {
			E_TagIndices[] values = values();
			// Same pattern as getOrderableDefs, with one slot per constant; with only DESC defined
			// the array has length 1.
			IIndexDef[] ret = new IIndexDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_Tag_Handler.getInstance();
	}

	/**
	 * constructor
	 */
	private DO_Tag_Type() {
		super(DO_DaishoObjectType.E_DaishoObjType.TAG.id);
		initializeAttributes(E_DaishoTagAttr.getDefs(), E_TagOrderables.getOrderableDefs(),
				E_TagIndices.getIndexableDefs());
	}

	/** singelton instance */
	private static DO_Tag_Type instance = null;

	/**
	 * @return the instance of the object type
	 */
	public static DO_Tag_Type getInstance() {
		if (instance == null)
			instance = new DO_Tag_Type();
		return instance;
	}

	/** the name of the table in which all objects of this kind should be stored. */
	@Override
	public String getSQLTableName() {
		// Yields TAGS, upper-cased under Locale.ENGLISH so the default locale cannot change it.
		return "Tags".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/** creates a new object having this type, but without any attribute values. */
	@Override
	public DO_Tag createNewObj() {
		return new DO_Tag(this);
	}

}
