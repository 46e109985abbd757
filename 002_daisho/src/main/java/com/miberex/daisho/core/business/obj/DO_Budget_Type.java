package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.codestable.Budget_Codestables;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Metamodel for the budget class: Created, when using the static method
 * <code>DO_Budget_Type.getInstance()</code>.
 */
public class DO_Budget_Type extends DO_DaishoObjectType {
	/**
	 * Enum to register all the DaishoOrderablesDefs of DO_Budget
	 */
	public enum E_BudgetOrderables {

		/**
		 * Each orderable wraps the definition of a budget attribute, so sorting goes by that
		 * attribute's stored value.
		 */
		VALUE(new AttributeOrderableDef(E_DaishoBudgetAttr.VALUE.def)), START(
				new AttributeOrderableDef(E_DaishoBudgetAttr.START.def)), END(
				new AttributeOrderableDef(E_DaishoBudgetAttr.END.def));

		public final IOrderableDef def;

		private E_BudgetOrderables(IOrderableDef def) {
			this.def = def;
		}

		public static IOrderableDef[] getOrderableDefs() {
			// The array follows enum declaration order: VALUE, START, END.
			E_BudgetOrderables[] values = values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++)
				ret[i] = values[i].def;
			return ret;
		}
	}

	/**
	 * Enum for all the attributes of a budget object.
	 */
	public enum E_DaishoBudgetAttr {

		/**
		 * The context object this budget is associated with
		 */
		CONTEXT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY,
				101, "context", //$NON-NLS-1$
				"the foreign key of a context", "", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.CONTEXT_BUDGETS.def)),

		/**
		 * the value of the budget
		 */
		VALUE(new DA_AttrDef(E_DA_AttrType.INT, 102, "value", //$NON-NLS-1$
				"the time value of the budget", "")), //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * the time unit of the budget
		 */
		UNIT(
				new DA_AttrDef(
						E_DA_AttrType.CODESTABLEFIX,
						103,
						"unit", //$NON-NLS-1$
						"the time unit", Budget_Codestables.UNIT, "", Budget_Codestables.getInstance())), //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * the start date and time of a budget
		 */

		START(new DA_AttrDef(E_DA_AttrType.DATETIME, 104,
				"start", "start datetime of the budget", "")), //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * the end date and time of a budget
		 */

		END(new DA_AttrDef(E_DA_AttrType.DATETIME, 105, "end", //$NON-NLS-1$
				"end datetime of the budget", "")); //$NON-NLS-1$ //$NON-NLS-2$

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
		private E_DaishoBudgetAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Method to get all attribute definitions of this objects attributes
		 * 
		 * @return -- the List of all attribute definitions of this objects
		 *         attributes
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoBudgetAttr attr : E_DaishoBudgetAttr.values())
				ret.add(attr.def);
			return ret;

		}
	}

	/**
	 * Constructor
	 */
	private DO_Budget_Type() {
		// Budget attributes and orderables are registered together in this one initialization
		// step.
		super(DO_DaishoObjectType.E_DaishoObjType.BUDGET.id);
		this.initializeAttributes(E_DaishoBudgetAttr.getDefs(),
				E_BudgetOrderables.getOrderableDefs());
	}

	private static DO_Budget_Type instance = null;

	/**
	 * Factory method to get the instance
	 * 
	 * @return -- this object as singleton
	 */
	public static DO_Budget_Type getInstance() {
		// The null check is not synchronized, so concurrent first calls may create separate
		// instances.
		if (instance == null)
			instance = new DO_Budget_Type();

		return instance;
	}

	/**
	 * creates a new Object
	 */
	@Override
	public DO_DaishoObject createNewObj() {
		return new DO_Budget(this);
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getHandler()
	 */
	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_Budget_Handler.getInstance();
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getSQLSchema()
	 */
	@Override
	public Schema getSQLSchema() {
		// Budgets are stored in the personal schema.
		return Schema.PERS_SCHEMA;
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getSQLTableName()
	 */
	@Override
	public String getSQLTableName() {
		// Yields CAL_BUDGETS, upper-cased with Locale.ENGLISH so the result does not depend on the
		// default locale.
		return "cal_budgets".toUpperCase( //$NON-NLS-1$
				Locale.ENGLISH);
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObjectType#getOrderableDef(java.lang.String)
	 */
	@Override
	public IOrderableDef getOrderableDef(String id) {
		// Only "VALUE" is matched here, in any letter case; START, END and all other ids are
		// resolved by the superclass.
		if (id.equalsIgnoreCase("VALUE")) { //$NON-NLS-1$
			return E_BudgetOrderables.VALUE.def;
		} else
			return super.getOrderableDef(id);
	}

}
