/*
 * Defines the calendar-access object type: its attribute schema (contact link, access rights, a
 * per-weekday allow flag with a from/to time window, and a whole-calendar flag), one orderable
 * over access rights, and its SQL table. The private constructor registers the CAL_ACCESS type ID
 * and passes both enums to initializeAttributes, so enum declaration order becomes attribute
 * order. getInstance lazily builds the single shared type. createNewObj then makes DO_CalAccess
 * objects bound to it, and getHandler supplies the matching handler singleton.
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

public class DO_CalAccess_Type extends DO_DaishoObjectType {
	/**
	 * Each constant wraps one attribute definition. The contact foreign key also carries the SQL
	 * clause ON DELETE CASCADE and the contact-to-calendar-access relationship.
	 */
	public enum E_DaishoCalAccessAttr {
		CONTACT (new DA_AttrDef (E_DA_AttrType.FOREIGN_KEY, 101, "contact", "the foreign key of the associated daisho object", "ON DELETE CASCADE", E_DaishoRelationship.CONTACT_CALACCESS_RIGHTS.def)),
		ACCESS (new DA_AttrDef (E_DA_AttrType.ACCESS_RIGHTS, 102, "access_rights", "indicates the access rights to the object type", "")),
		/**
		 * Every weekday repeats the same triple: a BOOLEAN allow flag, then TIME start and end.
		 * The IDs rise by one from 103 for Monday to 123 for Sunday's end.
		 */
		ALLOW_MONDAY (new DA_AttrDef (E_DA_AttrType.BOOLEAN, 103, "on_monday", "true if moday acces is allowed", "")),
		MON_FROM (new DA_AttrDef (E_DA_AttrType.TIME, 104, "mon_from", "start time on monday", "")),
		MON_TO (new DA_AttrDef (E_DA_AttrType.TIME, 105, "mon_to", "end time on monday", "")),
				
		ALLOW_TUESDAY (new DA_AttrDef (E_DA_AttrType.BOOLEAN, 106, "on_tuesday", "true if tuesday access is allowed", "")),
		TUE_FROM (new DA_AttrDef (E_DA_AttrType.TIME, 107, "tue_from", "start time on tuesday", "")),
		TUE_TO (new DA_AttrDef (E_DA_AttrType.TIME, 108, "tue_to", "end time on tuesday", "")),
		
		ALLOW_WEDNESDAY (new DA_AttrDef (E_DA_AttrType.BOOLEAN, 109, "on_wednesday", "true if wednesday access is allowed", "")),
		WED_FROM (new DA_AttrDef (E_DA_AttrType.TIME, 110, "wed_from", "start time on wednesday", "")),
		WED_TO (new DA_AttrDef (E_DA_AttrType.TIME, 111, "wed_to", "end time on wednesday", "")),
		
		ALLOW_THURSDAY (new DA_AttrDef (E_DA_AttrType.BOOLEAN, 112, "on_thursday", "true if thursday access is allowed", "")),
		THU_FROM (new DA_AttrDef (E_DA_AttrType.TIME, 113, "thu_from", "start time on thursday", "")),
		THU_TO (new DA_AttrDef (E_DA_AttrType.TIME, 114, "thu_to", "end time on thursday", "")),
		
		ALLOW_FRIDAY (new DA_AttrDef (E_DA_AttrType.BOOLEAN, 115, "on_friday", "true if friday access is allowed", "")),
		FRI_FROM (new DA_AttrDef (E_DA_AttrType.TIME, 116, "fri_from", "start time on friday", "")),
		FRI_TO (new DA_AttrDef (E_DA_AttrType.TIME, 117, "fri_to", "end time on friday", "")),
		
		ALLOW_SATURDAY (new DA_AttrDef (E_DA_AttrType.BOOLEAN, 118, "on_saturday", "true if saturday access is allowed", "")),
		SAT_FROM (new DA_AttrDef (E_DA_AttrType.TIME, 119, "sat_from", "start time on saturday", "")),
		SAT_TO (new DA_AttrDef (E_DA_AttrType.TIME, 120, "sat_to", "end time on saturday", "")),
		
		ALLOW_SUNDAY (new DA_AttrDef (E_DA_AttrType.BOOLEAN, 121, "on_sunday", "true if sunday access is allowed", "")),
		SUN_FROM (new DA_AttrDef (E_DA_AttrType.TIME, 122, "sun_from", "start time on sunday", "")),
		SUN_TO (new DA_AttrDef (E_DA_AttrType.TIME, 123, "sun_to", "end time on sunday", "")),
		
		/**
		 * Takes the next ID, 124, right after Sunday's end time.
		 */
		ALL_CALENDAR_ACCESS (new DA_AttrDef (E_DA_AttrType.BOOLEAN, 124, "all_calendar_access", "true if access to the whole calendar is granted", "")),
		;
		
		public DA_AttrDef def;
		private E_DaishoCalAccessAttr(DA_AttrDef def) {
			this.def = def;
		}
		
		/**
		 * Builds a fresh list on each call, in declaration order, so CONTACT comes first and
		 * ALL_CALENDAR_ACCESS last.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef> ();
			for (E_DaishoCalAccessAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
	}
	
	public enum E_CalAccessOrderables {
		/**
		 * The only orderable; it sorts by the access-rights attribute alone.
		 */
		ACCESS (new AttributeOrderableDef (new DA_AttrDef[] {E_DaishoCalAccessAttr.ACCESS.def}))
		;
		
		public final IOrderableDef def;
		
		private E_CalAccessOrderables(IOrderableDef def) {
			this.def = def;
		}
		
		/**
		 * Copies each constant's def into an array with the same order as values().
		 */
		public static IOrderableDef[] getOrderableDefs() {
			E_CalAccessOrderables[] values = values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}
	
	/**
	 * The constructor is private, so instances come only through getInstance. The attributes are
	 * initialized after super has set the type ID.
	 */
	private DO_CalAccess_Type() {
		super(DO_DaishoObjectType.E_DaishoObjType.CAL_ACCESS.id);

		initializeAttributes(E_DaishoCalAccessAttr.getDefs(), E_CalAccessOrderables.getOrderableDefs()); 
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_CalAccess_Handler.getInstance();
	}

	private static DO_CalAccess_Type instance = null;
	/**
	 * The first call constructs the type; every later call returns that same object.
	 */
	public static DO_CalAccess_Type getInstance () {
		if (instance == null) {
			instance = new DO_CalAccess_Type ();
		}
		return instance;
	}

	@Override
	public DO_DaishoObject createNewObj() {
		return new DO_CalAccess (this);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}
	
	@Override
	public String getSQLTableName() {
		// Locale.ENGLISH keeps the upper-casing independent of the default locale, giving
		// "CAL_ACCESS".
		return "cal_access".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public IOrderableDef getOrderableDef(String id) {
		return E_CalAccessOrderables.ACCESS.def;
	}

}
