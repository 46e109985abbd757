/*
 * Defines the presence object type. One enum holds nine attribute definitions with ids 100 to 108.
 * A second enum wraps eight of them as orderables, leaving out the DAY_PRESENCES related list.
 * getInstance lazily builds a shared instance whose constructor registers both enums' definitions
 * through initializeAttributes. The type also names its handler and its PRESENCE table in
 * PERS_SCHEMA, and creates DO_Presence objects tied to itself.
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

public class DO_Presence_Type extends DO_DaishoObjectType {

	/**
	 * Each constant carries its DA_AttrDef in the public def field, which other enums and the type
	 * read directly.
	 */
	public static enum E_DaishoPresenceAttr {

		// Description
		PRIV_DESC(new DA_AttrDef(E_DA_AttrType.STRING, 100, "priv_desc", "Description of the presence as seen by the user", "",
				80)),
		
		// Public Desc
		PUBLIC_DESC( new DA_AttrDef(E_DA_AttrType.STRING, 101, "public_desc", "Description of the presence as seen by the foreign users", "",
				80)),
		
		// Default during weekdays
		DEF_WORKDAY( new DA_AttrDef(E_DA_AttrType.BOOLEAN, 102, "def_workday", "Indicates whether this presence is the default during workdays", "")),
		
		DEF_WEEKENDS( new DA_AttrDef(E_DA_AttrType.BOOLEAN, 103, "def_WEEKENDS", "Indicates whether this presence is the default during weekends", "")),
		
		VALID_FROM( new DA_AttrDef(E_DA_AttrType.DATE, 104, "valid_from", "States the date the entry is valid from if it is a default value", "")),
		
		VALID_TO( new DA_AttrDef(E_DA_AttrType.DATE, 105, "valid_to", "States the date the entry is valid to if it is a default value", "")),
		
		/**
		 * The only related-list attribute; it is tied to the DAY_PRESENCE relationship and has no
		 * entry among the orderables.
		 */
		DAY_PRESENCES( new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 106, "day_pres", "List of days with this presence", "", 
							E_DaishoRelationship.DAY_PRESENCE.def)),
		
		VALID_FROM_WEEKEND (new DA_AttrDef(E_DA_AttrType.DATE, 107, "valid_from_weekend", "States the date the entry is valid from if it is a default weekend value", "")),
		
		VALID_TO_WEEKEND (new DA_AttrDef(E_DA_AttrType.DATE, 108, "valid_to_weekend", "States the date the entry is valid to if it is a default weekend value", ""));
		
		public DA_AttrDef def;
		
		E_DaishoPresenceAttr(DA_AttrDef def){
			this.def = def;
		}
		
		/**
		 * Builds a fresh list on every call, in declaration order, so PRIV_DESC comes first and
		 * VALID_TO_WEEKEND last.
		 */
		public static List<DA_AttrDef> getDefs(){
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			
			for(E_DaishoPresenceAttr attr: values()){
				ret.add(attr.def);
			}
			
			return ret;
		}
	};

	/**
	 * Every entry wraps the same DA_AttrDef instance held by the matching E_DaishoPresenceAttr
	 * constant, so an orderable and its attribute share one definition object.
	 */
	public static enum E_PresenceOrderables{
		// General
		PRIV_DESC( new AttributeOrderableDef(E_DaishoPresenceAttr.PRIV_DESC.def) ),
		PUBLIC_DESC( new AttributeOrderableDef(E_DaishoPresenceAttr.PUBLIC_DESC.def) ),
		DEF_WORKDAY( new AttributeOrderableDef(E_DaishoPresenceAttr.DEF_WORKDAY.def) ),
		DEF_WEEKENDS( new AttributeOrderableDef(E_DaishoPresenceAttr.DEF_WEEKENDS.def) ),
		VALID_FROM( new AttributeOrderableDef(E_DaishoPresenceAttr.VALID_FROM.def) ),
		VALID_TO( new AttributeOrderableDef(E_DaishoPresenceAttr.VALID_TO.def) ),
		VALID_FROM_WEEKEND( new AttributeOrderableDef(E_DaishoPresenceAttr.VALID_FROM_WEEKEND.def) ),
		VALID_TO_WEEKEND( new AttributeOrderableDef(E_DaishoPresenceAttr.VALID_TO_WEEKEND.def) );
		
		public final IOrderableDef def;
		E_PresenceOrderables( IOrderableDef def ){
			this.def = def;
		}
		/**
		 * Copies the defs into a new array in declaration order, giving eight entries with
		 * PRIV_DESC at index 0.
		 */
		public static IOrderableDef[] getOrderableDefs() {
			E_PresenceOrderables[] values = E_PresenceOrderables.values(); 
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for( int i = 0 ; i < values.length; i++){
				ret[i] = values[i].def;
			}
			return ret;
		}
	}
	
	/**
	 * The type id goes to the superclass first, then attributes and orderables are registered, so
	 * both are set before the constructor returns.
	 */
	public DO_Presence_Type() {
		super(E_DaishoObjType.PRESENCE.id);
		
		// Initialize the attributes
		this.initializeAttributes(E_DaishoPresenceAttr.getDefs(), E_PresenceOrderables.getOrderableDefs());
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_Presence_Handler.getInstance();
	}

	private static DO_Presence_Type instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static DO_Presence_Type getInstance(){
		if (null == instance)
			instance = new DO_Presence_Type();
		return instance;
	}

	@Override
	public String getSQLTableName() {
		// Locale.ENGLISH keeps the upper-casing independent of the default locale, so the name is
		// always PRESENCE.
		return "presence".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/**
	 * Passing this binds the new DO_Presence to this type's attribute setup.
	 */
	@Override
	public DO_Presence createNewObj() {
		return new DO_Presence(this);
	}

}
