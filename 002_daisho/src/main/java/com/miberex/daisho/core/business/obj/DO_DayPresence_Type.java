/*
 * Describes the day-presence object type: one attribute for the date of an entry and a foreign key
 * to its presence definition through the DAY_PRESENCE relationship. Each attribute is also wrapped
 * as a sort key. The private constructor registers both sets with the base type under the
 * PRESENCE_DAY id, and callers reach the single instance through getInstance. The type maps to the
 * DAY_PRESENCE table in PERS_SCHEMA, builds new DO_DayPresence objects bound to itself, and hands
 * out the day-presence handler.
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

public class DO_DayPresence_Type extends DO_DaishoObjectType {
	
	public static enum E_DaishoDayPresenceAttr {
		
		DATE (new DA_AttrDef(E_DA_AttrType.DATE,100, "presence_date",
				"Date of a presence entry", "")), 
		PRESENCE (new DA_AttrDef (E_DA_AttrType.FOREIGN_KEY, 101, "presence",
				"Link to the presence definition","", E_DaishoRelationship.DAY_PRESENCE.def));
	

		public DA_AttrDef def;

		E_DaishoDayPresenceAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Builds a new list in declaration order, so the result is DATE then PRESENCE.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoDayPresenceAttr attr : E_DaishoDayPresenceAttr.values()) {
				ret.add(attr.def);
			}

			return ret;
		}
	}
	

	public static enum E_DayPresenceOrderables {
		/**
		 * Each orderable reuses the very DA_AttrDef instance held by the attribute enum, so
		 * sorting and storage refer to the same definition object.
		 */
		DATE (new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoDayPresenceAttr.DATE.def})),
		PRESENCE (new AttributeOrderableDef(new DA_AttrDef[] {E_DaishoDayPresenceAttr.PRESENCE.def}));


		public final IOrderableDef def;

		E_DayPresenceOrderables(IOrderableDef def) {
			this.def = def;
		}

		public static IOrderableDef[] getOrderableDefs() {
			E_DayPresenceOrderables[] values = E_DayPresenceOrderables.values();
			IOrderableDef[] ret = new IOrderableDef[values.length];

			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}

			return ret;
		}
	}

	
	/**
	 * The constructor is private so that instances come only from getInstance; attributes and
	 * orderables are registered here, once per instance.
	 */
	private DO_DayPresence_Type() {
		super(E_DaishoObjType.PRESENCE_DAY.id);
		initializeAttributes(E_DaishoDayPresenceAttr.getDefs(),E_DayPresenceOrderables.getOrderableDefs());
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_DayPresence_Handler.getInstance();
	}
	
	private static DO_DayPresence_Type instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DO_DayPresence_Type getInstance() {
		if (instance == null) {
			instance = new DO_DayPresence_Type();
		}
		
		return instance;
	}
	@Override
	public String getSQLTableName() {
		// Locale.ENGLISH keeps upper-casing independent of the default locale, so the name is
		// always DAY_PRESENCE.
		return "day_presence".toUpperCase(Locale.ENGLISH);
	}
	
	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}
	@Override
	public DO_DayPresence createNewObj() {
		return new DO_DayPresence(this);
	}

	@Override
	public IOrderableDef getOrderableDef(String id) {
		// Ids match case-insensitively, so "date" or "Date" both give the DATE orderable, and
		// unknown ids go to the superclass; id must not be null because equalsIgnoreCase is called
		// on it.
		if (id.equalsIgnoreCase("DATE")) {
			return E_DayPresenceOrderables.DATE.def;
		}
		if (id.equalsIgnoreCase("PRESENCE")) {
			return E_DayPresenceOrderables.PRESENCE.def;
		}
		
		return super.getOrderableDef(id);
	}

}
