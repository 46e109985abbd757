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

/**
 * Metamodel for timeslots: spans of time in the week plan that belong to one context.
 */
public class DO_TimeslotType extends DO_DaishoObjectType {

	/**
	 * Enum of all the attributes of a timeslot.
	 */
	public enum E_DaishoTimeslotAttr {
		/** the context the timeslot belongs to */
		CONTEXT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 101, "context", //$NON-NLS-1$
				"the foreign key of a context", "ON DELETE CASCADE", //$NON-NLS-1$ //$NON-NLS-2$
				E_DaishoRelationship.CONTEXT_TIMESLOTS.def)),
		/** start date and time */
		START(new DA_AttrDef(E_DA_AttrType.DATETIME, 102, "start", //$NON-NLS-1$
				"start datetime of the timeslot", "")), //$NON-NLS-1$ //$NON-NLS-2$
		/** end date and time */
		END(new DA_AttrDef(E_DA_AttrType.DATETIME, 103, "end", //$NON-NLS-1$
				"end datetime of the timeslot", "")), //$NON-NLS-1$ //$NON-NLS-2$
		/** whether the week plan leaves out the weekend days for this timeslot */
		OMITS_WEEKENDS(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 104, "omits_weekends", //$NON-NLS-1$
				"true if the timeslot omits weekends", "")); //$NON-NLS-1$ //$NON-NLS-2$

		public DA_AttrDef def;

		private E_DaishoTimeslotAttr(DA_AttrDef def) {
			this.def = def;
		}

		public static List<DA_AttrDef> getDefs() {
			// Declaration order of the constants fixes the order of the returned list.
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoTimeslotAttr attr : E_DaishoTimeslotAttr.values())
				ret.add(attr.def);
			return ret;
		}
	}

	/**
	 * Enum to register all the orderables of a timeslot
	 */
	public enum E_TimeslotOrderables {
		/**
		 * START is the only attribute offered for ordering timeslots.
		 */
		START(new AttributeOrderableDef(E_DaishoTimeslotAttr.START.def));

		public final IOrderableDef def;

		private E_TimeslotOrderables(IOrderableDef def) {
			this.def = def;
		}

		public static IOrderableDef[] getOrderableDefs() {
			E_TimeslotOrderables[] values = values();
			// One entry per constant, in declaration order.
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++)
				ret[i] = values[i].def;
			return ret;
		}
	}

	private DO_TimeslotType() {
		super(E_DaishoObjType.TIMESLOT.id);
		// Unlike the contact detail types, this type registers orderables along with its
		// attributes.
		initializeAttributes(E_DaishoTimeslotAttr.getDefs(), E_TimeslotOrderables.getOrderableDefs());
	}

	private static DO_TimeslotType instance = null;

	public static DO_TimeslotType getInstance() {
		// Created on the first call; every later call returns the same instance.
		if (instance == null)
			instance = new DO_TimeslotType();
		return instance;
	}

	@Override
	public DO_Timeslot createNewObj() {
		return new DO_Timeslot(this);
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_TimeslotHandler.getInstance();
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public String getSQLTableName() {
		// The English locale makes the result CAL_TIMESLOTS regardless of the default locale.
		return "cal_timeslots".toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
	}
}
