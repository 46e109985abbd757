package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.interfaces.IAttributeDefinition;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * This class represents the type of a context.
 */
public class DO_ContextType extends DO_DaishoObjectType {

	/**
	 * definitions of attributes for a context
	 */
	public enum E_DaishoContextAttr implements IAttributeDefinition {
		/**
		 * The numeric IDs 201 to 216 identify the attributes and must stay unique. Enum order, not
		 * ID order, decides the order of getDefs(), so ACTIVE (206) comes after BUDGETS (207).
		 */
		NAME(new DA_AttrDef(E_DA_AttrType.STRING, 201, "name", //$NON-NLS-1$
				"name of the context", "", //$NON-NLS-1$ //$NON-NLS-2$
				Integer.valueOf(80))),
		COLOR(new DA_AttrDef(
				E_DA_AttrType.COLOR,
				202,
				"color", //$NON-NLS-1$
				"the color in which items belonging to this context will be displayed", //$NON-NLS-1$
				"")), //$NON-NLS-1$
		START(new DA_AttrDef(
				E_DA_AttrType.DATETIME,
				203,
				"validStart", //$NON-NLS-1$
				"start time of the timespan the context is valid in", "")), //$NON-NLS-1$ //$NON-NLS-2$
		END(new DA_AttrDef(E_DA_AttrType.DATETIME, 204, "validEnd", //$NON-NLS-1$
				"end time of the timespan the context is valid in", "")), //$NON-NLS-1$ //$NON-NLS-2$
		TIMESLOTS(
				new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 205, "timeslots", //$NON-NLS-1$
						"virtual list of all timeslots that are set to this context", "", //$NON-NLS-1$ //$NON-NLS-2$
						E_DaishoRelationship.CONTEXT_TIMESLOTS.def)),
		BUDGETS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 207, "budgets", //$NON-NLS-1$
				"budgets that are set to this context", "", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.CONTEXT_BUDGETS.def)),
		ACTIVE(
				new DA_AttrDef(
						E_DA_AttrType.BOOLEAN,
						206,
						"active", //$NON-NLS-1$
						"true if the context is an active context", "")), //$NON-NLS-1$ //$NON-NLS-2$
		ACTIONS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 208, "actions", //$NON-NLS-1$
				"actions belonging to this context", "", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.CONTEXT_ACTIONS.def)),
		GOALS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 209, "goals", //$NON-NLS-1$
				"actions belonging to this context", "", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.CONTEXT_GOALS.def)),
		ACCESS_CONTROLS(
				new DA_AttrDef(
						E_DA_AttrType.RELATED_LIST,
						210,
						"access_controls", //$NON-NLS-1$
						"access controls for this context", "", //$NON-NLS-1$ //$NON-NLS-2$
						E_DaishoRelationship.CONTEXT_OBJ_ACCESS_RIGHTS.def)),
		HISTORY(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 211, "history", //$NON-NLS-1$
				"history belonging to this context", "", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.CONTEXT_HISTORY.def)),
		MAIL(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 212, "mail", //$NON-NLS-1$
				"emails belonging to this context", "", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.CONTEXT_MAIL.def)),
		/**
		 * This is the only many-to-many list; E_RelationshipPart.RIGHT selects which side of the
		 * work environment relationship a context is on.
		 */
		WORK_ENV(
				new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 213,
						"workenvironments", //$NON-NLS-1$
						"work environments for that context", "", //$NON-NLS-1$ //$NON-NLS-2$
						E_DaishoRelationship.WORKENV_CONTEXT_RELATIONSHIP.def,
						E_RelationshipPart.RIGHT)),
		WORK_ENVS(
				new DA_AttrDef(
						E_DA_AttrType.RELATED_LIST,
						214,
						"workenvdefaultcontext", //$NON-NLS-1$
						"work environments belonging to this default context", "", //$NON-NLS-1$ //$NON-NLS-2$
						E_DaishoRelationship.CONTEXT_WORKENVS.def)),
		QUICK_NOTESS(
				new DA_AttrDef(
						E_DA_AttrType.RELATED_LIST,
						215,
						"context_quick_notes", //$NON-NLS-1$
						"quick notes belonging to this context", "", E_DaishoRelationship.QUICK_NOTE_TO_CONTEXT.def)), //$NON-NLS-1$ //$NON-NLS-2$
		CONTACT_GROUP(
				new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 216,
						"context_contact_group", //$NON-NLS-1$
						"contact groups belonging to this context", "", E_DaishoRelationship.CONTACT_GROUP_TO_CONTEXT.def)); //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * the definition of the attribute
		 */
		public DA_AttrDef def;

		/**
		 * the usual constructor...
		 */
		private E_DaishoContextAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * @return all definitions under one roof.<br>
		 *         Conveniance method to fill the attribute declaration
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			// The list follows declaration order; initializeAttributes receives definitions in
			// exactly this order.
			for (E_DaishoContextAttr attr : E_DaishoContextAttr.values()) {
				ret.add(attr.def);
			}
			return ret;
		}

		/**
		 * @see IAttributeDefinition#getDef()
		 */
		public DA_AttrDef getDef() {
			return def;
		}
	}

	/**
	 * orderable names for context objects
	 */
	public enum E_ContextOrderables implements IOrderableDef {
		/**
		 * Only name, start and end can be used to sort contexts. Each one wraps the definition of
		 * its attribute.
		 */
		NAME(new AttributeOrderableDef(E_DaishoContextAttr.NAME.def)),
		START(new AttributeOrderableDef(E_DaishoContextAttr.START.def)),
		END(new AttributeOrderableDef(E_DaishoContextAttr.END.def));

		/**
		 * the definition of the orderable
		 */
		public final IOrderableDef def;

		/**
		 * the usual constructor...
		 */
		private E_ContextOrderables(IOrderableDef def) {
			this.def = def;
		}

		/**
		 * @return all defs in one roof
		 */
		public static IOrderableDef[] getOrderableDefs() {
			// The array has the same length and order as values().
			E_ContextOrderables[] values = values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}

		@Override
		public Orderable createOrderable(DO_DaishoObjectType objType) {
			return def.createOrderable(objType);
		}

	}

	/**
	 * Create a new type object.<br>
	 * Call DO_ContextType.getInstance() instead to obtain the global instance of
	 * the type...
	 */
	private DO_ContextType() {
		// The attributes are set up once here, as the single instance is built, so every
		// DO_Context shares these definitions.
		super(E_DaishoObjType.CONTEXT.id);
		initializeAttributes(E_DaishoContextAttr.getDefs(), E_ContextOrderables.getOrderableDefs());
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getHandler()
	 */
	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_ContextHandler.getInstance();
	}

	/**
	 * holder for the instance
	 */
	private static DO_ContextType instance = null;

	/**
	 * @return the global type instance
	 */
	public static DO_ContextType getInstance() {
		// Lazy creation without synchronization; two threads calling this at the same time on
		// first use could each build an instance.
		if (instance == null) {
			instance = new DO_ContextType();
		}
		return instance;
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#createNewObj()
	 */
	@Override
	public DO_DaishoObject createNewObj() {
		// New objects are built with this instance as their type, which runs DO_Context's default
		// values.
		return new DO_Context(this);
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getSQLSchema()
	 */
	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getSQLTableName()
	 */
	@Override
	public String getSQLTableName() {
		// Upper-cased with Locale.ENGLISH so the table name does not depend on the default
		// locale's case rules.
		return "cal_contexts".toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getOrderableDef(java.lang.String)
	 */
	public IOrderableDef getOrderableDef(String id) {
		// IDs match without regard to case. Any ID other than these three is passed to the base
		// type.
		if (id.equalsIgnoreCase("NAME")) { //$NON-NLS-1$
			return E_ContextOrderables.NAME.def;
		}
		if (id.equalsIgnoreCase("START")) { //$NON-NLS-1$
			return E_ContextOrderables.START.def;
		}
		if (id.equalsIgnoreCase("END")) { //$NON-NLS-1$
			return E_ContextOrderables.END.def;
		}
		return super.getOrderableDef(id);
	}
}
