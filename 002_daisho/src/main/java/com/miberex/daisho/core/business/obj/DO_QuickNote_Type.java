/*
 * Defines the quick note object type. It has six attribute definitions with ids 101 to 106 and one
 * orderable, TIMESTAMP. The constructor is private, so instances come only from getInstance, which
 * creates one on its first call and reuses it after that. The constructor passes only the
 * attribute list to initializeAttributes. The type also names its handler and the QUICK_NOTES
 * table in PERS_SCHEMA, and creates DO_Quick_Note objects bound to itself.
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

public class DO_QuickNote_Type extends DO_DaishoObjectType {

	/**
	 * CONTEXT is the only definition whose fifth argument is not empty; it holds "ON DELETE SET
	 * NULL".
	 */
	public static enum E_DaishoQuickNoteAttr {

		// Text
		TEXT(new DA_AttrDef(E_DA_AttrType.STRING, 101, "text", "text", "", 1024)),

		// Context
		CONTEXT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 102, "context", "context of the quick note",
				"ON DELETE SET NULL", E_DaishoRelationship.QUICK_NOTE_TO_CONTEXT.def)),

		// Timestamp
		TIMESTAMP(new DA_AttrDef(E_DA_AttrType.DATETIME, 103, "timestamp", "the time that the note was created", "")),

		// Note sync map
		SYNC_MAP(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY_EMPTY, 104, "sync_map",
				"the note sync map that this quick note belongs to", "", E_DaishoRelationship.NOTE_SYNCMAP_QUICKNOTE.def)),
		
		/**
		 * DO_QuickNote returns FIN_TIMESTAMP only while FINISHED reads true, and returns null
		 * otherwise.
		 */
		FINISHED(new DA_AttrDef(E_DA_AttrType.BOOLEAN,105,"finished","if this quick note is marked as done","")),
		
		FIN_TIMESTAMP(new DA_AttrDef(E_DA_AttrType.DATETIME,106,"fin_timestamp", "the time that the note was marked as done","")),
		
		/**
		 * This lone semicolon ends the constant list after the trailing comma, so new constants
		 * can be added above it.
		 */
		;

		public DA_AttrDef def;

		E_DaishoQuickNoteAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Returns a new list in declaration order, from TEXT through FIN_TIMESTAMP.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();

			for (E_DaishoQuickNoteAttr attr : values()) {
				ret.add(attr.def);
			}

			return ret;
		}
	};

	public static enum E_QuickNoteOrderables {
		// General
		TIMESTAMP(new AttributeOrderableDef(E_DaishoQuickNoteAttr.TIMESTAMP.def)), ;

		public final IOrderableDef def;

		E_QuickNoteOrderables(IOrderableDef def) {
			this.def = def;
		}

		/**
		 * Returns a one-element array holding the TIMESTAMP orderable.
		 */
		public static IOrderableDef[] getOrderableDefs() {
			E_QuickNoteOrderables[] values = E_QuickNoteOrderables.values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	private DO_QuickNote_Type() {
		super(E_DaishoObjType.QUICK_NOTE.id);

		// Initialize the attributes
		this.initializeAttributes(E_DaishoQuickNoteAttr.getDefs());
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_QuickNote_Handler.getInstance();
	}

	private static DO_QuickNote_Type instance = null;

	public static DO_QuickNote_Type getInstance() {
		if (null == instance)
			instance = new DO_QuickNote_Type();
		return instance;
	}

	@Override
	public String getSQLTableName() {
		// The result is QUICK_NOTES under any default locale.
		return "quick_notes".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/**
	 * The DO_QuickNote constructor that takes a type then calls setDefaultValues, which sets
	 * nothing.
	 */
	@Override
	public DO_QuickNote createNewObj() {

		return new DO_QuickNote(this);
	}

}
