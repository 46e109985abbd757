/*
 * Describes the contact-history object type: its attributes with IDs 101 to 113, SQL column names
 * and constraint clauses, the attributes it can be sorted by, and four descending indices. The
 * private constructor hands these three lists to initializeAttributes. getInstance creates that
 * single type on first use, so the no-argument DO_ContactsHistory constructor and createNewObj
 * both work from the same instance. The type also names its handler, Schema.PERS_SCHEMA and the
 * CONTACTS_HISTORY table, maps sort keys to orderables, and keeps the contact column out of
 * updates.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_ContactsHistory_Type extends DO_DaishoObjectType {
	/**
	 * Each constant wraps the definition of one column: attribute type, attribute ID, column name,
	 * description and an extra SQL clause such as a delete rule or default; foreign keys also
	 * carry their relationship definition.
	 */
	public static enum E_DaishoContactsHistoryAttr {
		/**
		 * ON DELETE CASCADE means removing a contact, or an email for EMAIL, removes the history
		 * rows that point to it; ACTION, GOAL and CONTEXT use SET NULL, so those rows stay with an
		 * empty reference.
		 */
		CONTACT(
				new DA_AttrDef(
						E_DA_AttrType.FOREIGN_KEY,
						101,
						"contact",
						"the foreign key of a contact",
						"ON DELETE CASCADE",
						E_DaishoRelationship.CONTACT_HISTORY.def)),
		ACTION(
				new DA_AttrDef(
						E_DA_AttrType.FOREIGN_KEY,
						102,
						"action",
						"the foreign key of an action",
						"ON DELETE SET NULL",
						E_DaishoRelationship.ACTION_HISTORY.def)),
		/**
		 * Values come from the Contact_Codestables codestable; DO_ContactsHistory sets the code
		 * here as a decimal string.
		 */
		TYPECONTACT(new DA_AttrDef(E_DA_AttrType.CODESTABLEFIX, 103,
				"contact_type", "contact type", "contact_type", "",
				Contact_Codestables.getInstance())),
		STARTDATE(new DA_AttrDef(E_DA_AttrType.DATETIME, 104, "date",
				"start datetime of the action", "")),
		ENDDATE(new DA_AttrDef(E_DA_AttrType.DATETIME, 105, "enddate",
				"start datetime of the action", "")),
		INBOUND(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 106, "inbound",
				"true if the action is inbound", "")),
		TOPIC(new DA_AttrDef(E_DA_AttrType.STRING, 107, "topic", "topic", "",
				80)),
		NOTE(new DA_AttrDef(E_DA_AttrType.STRING, 108, "note", "comment", "",
				1000)),
		GOAL(
				new DA_AttrDef(
						E_DA_AttrType.FOREIGN_KEY,
						109,
						"goal",
						"the foreign key of an action",
						"ON DELETE SET NULL",
						E_DaishoRelationship.GOAL_HISTORY.def)),
		CONTEXT(
				new DA_AttrDef(
						E_DA_AttrType.FOREIGN_KEY,
						110,
						"context",
						"context of the action item",
						"ON DELETE SET NULL",
						E_DaishoRelationship.CONTEXT_HISTORY.def)),
		/**
		 * DEFAULT '1' makes the column start as true when an insert supplies no value.
		 */
		INCLUDE_MYSELF(
				new DA_AttrDef(
						E_DA_AttrType.BOOLEAN,
						111,
						"myself",
						"true if the history is also attached to the owner",
						"DEFAULT '1'")),
		EMAIL(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 112, "email",
				"the foreign key of an email", "ON DELETE CASCADE",
				E_DaishoRelationship.EMAIL_HISTORY.def)),
		CREATED_MANUALLY(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 113, "manual",
				"true if the entry was created/updated manually", "DEFAULT '1'")),
		;

		/**
		 * Read by DO_ContactsHistory through def.getAttrID() to find each attribute in attrList.
		 */
		public DA_AttrDef def;

		private E_DaishoContactsHistoryAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Builds a new list in declaration order on each call, which is the order passed to
		 * initializeAttributes.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoContactsHistoryAttr attr : values())
				ret.add(attr.def);
			return ret;
		}
	}

	/**
	 * Only six attributes are sortable; the end date, goal, context, action, email and the two
	 * flags are not listed.
	 */
	public static enum E_ContactsHistoryOrderables implements IOrderableDef {
		TOPIC(new AttributeOrderableDef(E_DaishoContactsHistoryAttr.TOPIC.def)),
		CONTACT(new AttributeOrderableDef(E_DaishoContactsHistoryAttr.CONTACT.def)),
		CONTACT_TYPE(new AttributeOrderableDef(E_DaishoContactsHistoryAttr.TYPECONTACT.def)),
		DATE(new AttributeOrderableDef(E_DaishoContactsHistoryAttr.STARTDATE.def)),
		INBOUND(new AttributeOrderableDef(E_DaishoContactsHistoryAttr.INBOUND.def)),
		NOTE(new AttributeOrderableDef(E_DaishoContactsHistoryAttr.NOTE.def)),
		;
		public final IOrderableDef def;

		E_ContactsHistoryOrderables(IOrderableDef def) {
			this.def = def;
		}

		public static IOrderableDef[] getOrderableDefs() {
			E_ContactsHistoryOrderables[] values = values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; ++i)
				ret[i] = values[i].def;
			return ret;
		}

		/**
		 * Delegates to the wrapped AttributeOrderableDef, so each constant behaves exactly as its
		 * definition.
		 */
		@Override
		public Orderable createOrderable(DO_DaishoObjectType objType) {
			return def.createOrderable(objType);
		}
	}

	public static enum E_DaishoContactsHistoryIndices {
		DATE_INDEX(
				new AttributeIndexDef(
						1,
						new DA_AttrDef[] { E_DaishoContactsHistoryAttr.STARTDATE.def },
						E_OrderModifier.DESC,
						false)),
		/**
		 * The contact comes before the start date in this index's column list.
		 */
		CONTACT_DATE_INDEX(
				new AttributeIndexDef(
						2,
						new DA_AttrDef[] {
								E_DaishoContactsHistoryAttr.CONTACT.def,
								E_DaishoContactsHistoryAttr.STARTDATE.def },
						E_OrderModifier.DESC,
						false)),
		/**
		 * Pairs CREATED_MANUALLY with the UPDATE_CTR column inherited from the base object type.
		 */
		AUTO_UPDATECTR_INDEX(
				new AttributeIndexDef(
						3,
						new DA_AttrDef[] {
								E_DaishoContactsHistoryAttr.CREATED_MANUALLY.def,
								DO_DaishoObjectType.E_DaishoObjectAttr.UPDATE_CTR.def },
						E_OrderModifier.DESC,
						false)),
		CONTACT_EMAIL_INDEX(
				new AttributeIndexDef(
						4,
						new DA_AttrDef[] {
								E_DaishoContactsHistoryAttr.CONTACT.def,
								E_DaishoContactsHistoryAttr.EMAIL.def },
						E_OrderModifier.DESC,
						false)),
		;

		public AttributeIndexDef def;

		private E_DaishoContactsHistoryIndices(AttributeIndexDef def) {
			this.def = def;
		}

		/**
		 * Copies each def into a new array in declaration order.
		 */
		public static IIndexDef[] getIndexableDefs() {
			E_DaishoContactsHistoryIndices[] values = values();
			IIndexDef[] ret = new IIndexDef[values.length];
			for (int i = 0; i < values.length; ++i)
				ret[i] = values[i].def;
			return ret;
		}
	}

	/**
	 * Private so that getInstance is the only way to build the type; the lists go to
	 * initializeAttributes in attribute, orderable, index order.
	 */
	private DO_ContactsHistory_Type() {
		super(E_DaishoObjType.CONTACTS_HISTORY.id);
		initializeAttributes(E_DaishoContactsHistoryAttr.getDefs(), // attributes
				E_ContactsHistoryOrderables.getOrderableDefs(), // orderables
				E_DaishoContactsHistoryIndices.getIndexableDefs());
	}

	private static DO_ContactsHistory_Type instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static DO_ContactsHistory_Type getInstance() {
		if (instance == null)
			instance = new DO_ContactsHistory_Type();
		return instance;
	}

	@Override
	public DO_DaishoObject createNewObj() {
		// New objects are tied to this instance, the same one the no-argument DO_ContactsHistory
		// constructor uses.
		return new DO_ContactsHistory(this);
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_ContactsHistory_Handler.getInstance();
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public String getSQLTableName() {
		// Locale.ENGLISH keeps the upper-casing independent of the default locale, giving
		// CONTACTS_HISTORY.
		return "contacts_history".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public IOrderableDef getOrderableDef(String key) {
		// Keys are matched ignoring case, so "date" and "DATE" both give the start-date orderable;
		// only CONTACT, CONTACT_TYPE, DATE and INBOUND are matched here, and any other key, TOPIC
		// and NOTE included, goes to the superclass.
		if (key.equalsIgnoreCase("CONTACT"))
			return E_ContactsHistoryOrderables.CONTACT.def;
		else if (key.equalsIgnoreCase("CONTACT_TYPE"))
			return E_ContactsHistoryOrderables.CONTACT_TYPE.def;
		else if (key.equalsIgnoreCase("DATE"))
			return E_ContactsHistoryOrderables.DATE.def;
		else if (key.equalsIgnoreCase("INBOUND"))
			return E_ContactsHistoryOrderables.INBOUND.def;
		else
			return super.getOrderableDef(key);
	}
	
	public boolean excludeAttrFromUpdate(int attrID) {
		// the contact of a history entry is never updated
		if (attrID == E_DaishoContactsHistoryAttr.CONTACT.def.getAttrID())
			return true;
		// Every other attribute ID returns false, so only the CONTACT attribute ID is reported as
		// excluded.
		return false;
	}

}
