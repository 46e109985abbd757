/*
 * Defines the action object type as a lazily created singleton. Its constructor registers the
 * action attribute list, ten single-attribute orderings and two composite indices with
 * DO_DaishoObjectType. Action rows live in the CAL_ACTIONS table of Schema.PERS_SCHEMA, and new
 * objects come from createNewObj. getOrderableDef turns a sort name from callers into one of the
 * orderable definitions. Several attributes point into relationships, among them the contacts list
 * on the left side of the action-contacts relationship and the sync map key that shares its
 * relationship with the action sync map type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;

/**
 * Calendar action type object definition
 */
public class DO_Action_Type extends DO_DaishoObjectType {
	
	/**
	 * Attribute numbers run from 100 to 134, with 109, 111 and 123 not used in this enum, so a new
	 * attribute needs a number not yet taken here. STRING entries carry a trailing number such as
	 * 80, 1000 or 4000. Key, list and repeat entries instead end with the relationship definition
	 * they follow.
	 */
	public enum E_DaishoActionAttr {


		ENTRYTYPE ( new DA_AttrDef( E_DA_AttrType.CODESTABLEFIX, 100,"entrytype","type of the action entry (Meeting, task etc.)", "action_entry_type" , "" ,Cal_Codestables.getInstance())),
		DESC ( new DA_AttrDef( E_DA_AttrType.STRING, 101,"description","description of the action item" , "",80)),
		START ( new DA_AttrDef( E_DA_AttrType.DATETIME, 102,"start","start datetime of the action item" , "")),
		END ( new DA_AttrDef( E_DA_AttrType.DATETIME, 103,"end","end time of the action item" , "")),
		LOCATION ( new DA_AttrDef( E_DA_AttrType.STRING, 104,"location","specific location (e.g. room nr.)" , "",80)),
		REPEAT ( new DA_AttrDef( E_DA_AttrType.REPEAT_ENTRY, 105,"rpt","repeat entry definition" , "" ,E_DaishoRelationship.REPEAT_SERIES_TO_EXCEPTION.def)),
		CONTEXT ( new DA_AttrDef( E_DA_AttrType.FOREIGN_KEY, 106,"context","context of the action item" , "ON DELETE SET NULL" ,E_DaishoRelationship.CONTEXT_ACTIONS.def)),
		DUE ( new DA_AttrDef( E_DA_AttrType.DATETIME, 107,"due","due time of the action item" , "")),
		UNTIMED ( new DA_AttrDef( E_DA_AttrType.BOOLEAN, 108,"untimed","true if the the action is untimed" , "")),
		PRIORITY ( new DA_AttrDef( E_DA_AttrType.INT, 110,"priority","priority of the action" , "")),
		RESULT ( new DA_AttrDef( E_DA_AttrType.STRING, 112,"result","result of the finished action" , "", 1000)),
		NOTE ( new DA_AttrDef( E_DA_AttrType.STRING, 113,"note","" , "",4000)),
		FINISHED ( new DA_AttrDef( E_DA_AttrType.BOOLEAN, 114,"finished","true if the action is finished" , "")),
		GOAL ( new DA_AttrDef( E_DA_AttrType.FOREIGN_KEY, 115,"goal","goal of the action item" , "ON DELETE SET NULL" ,E_DaishoRelationship.GOAL_ACTIONS.def)),
		PRESENCE ( new DA_AttrDef( E_DA_AttrType.STRING, 116,"presence","presence during that day" , "",80)),
		/**
		 * Actions take the LEFT part of the action-contacts relationship, consistent with
		 * DO_ActionContacts_RelationshipType returning this type as its left side.
		 */
		CONTACTS ( new DA_AttrDef( E_DA_AttrType.NM_RELATED_LIST, 117,"contacts","contacts for that action" , "" ,E_DaishoRelationship.ACTION_CONTACTS_RELATIONSHIP.def,
				E_RelationshipPart.LEFT)),
		ALARMOBJ  ( new DA_AttrDef( E_DA_AttrType.RELATED_LIST, 118,"alarm_obj","associated alarm" , "" , E_DaishoRelationship.ALARM_OBJECT.def)),
		
		PREPTIME_START ( new DA_AttrDef( E_DA_AttrType.DATETIME, 119,"preptime_start","start time of the preparation time" , "")),
		PREP_COMMENT ( new DA_AttrDef( E_DA_AttrType.STRING, 120,"prep_comment","comment for preparation" , "" , 80)),
		WRAPUP_ENDS ( new DA_AttrDef( E_DA_AttrType.DATETIME, 121,"wrapup_ends","end time of the wrapup time" , "")),
		WRAPUP_COMMENT ( new DA_AttrDef( E_DA_AttrType.STRING, 122,"wrap_comment","comment for wrapup" , "" , 80)),
		PREP_SILENTALARM ( new DA_AttrDef( E_DA_AttrType.BOOLEAN, 124,"prep_silent_alarm","true if the alarm isn't set" , "")),
		HISTORY ( new DA_AttrDef( E_DA_AttrType.RELATED_LIST, 125,"history","history entries related to this action" , "", 
				E_DaishoRelationship.ACTION_HISTORY.def)),
		ACCESS_CONTROLS ( new DA_AttrDef( E_DA_AttrType.RELATED_LIST, 126,"access_controls","access controls for this action" , "", 
				E_DaishoRelationship.ACTION_OBJ_ACCESS_RIGHTS.def)),
		PRIVATE ( new DA_AttrDef( E_DA_AttrType.BOOLEAN, 127,"private","true if a private action" , "")),
		/**
		 * INCLUDE_MYSELF gets DEFAULT '1' through its fifth argument, while IS_DAYEVENT and
		 * NOTIFY_ATTENDEES get DEFAULT '0'; the other entries pass an empty string there.
		 */
		INCLUDE_MYSELF ( new DA_AttrDef( E_DA_AttrType.BOOLEAN, 128,"myself","true if the action is attached to the owner" , "DEFAULT '1'")),
		IS_DAYEVENT ( new DA_AttrDef( E_DA_AttrType.BOOLEAN, 129,"is_dayevent","true if the action is a whole day event" , "DEFAULT '0'")),
		CALENDAR_UID(new DA_AttrDef( E_DA_AttrType.STRING, 130,"calendar_uid","represents the uid field in the calendar" , "", 256)),
		ORGANIZER_EMAIL(new DA_AttrDef( E_DA_AttrType.STRING, 131,"organizer_email","represents the email of the event organizer" , "", 128)),
		TIME_STAMP ( new DA_AttrDef( E_DA_AttrType.DATETIME, 132,"time_stamp","date/time of the latest update" , "")),
		NOTIFY_ATTENDEES ( new DA_AttrDef( E_DA_AttrType.BOOLEAN, 133,"notify_attendees","if true, notifications are to be sentout" , "DEFAULT '0'")),
		/**
		 * Uses FOREIGN_KEY_EMPTY over ACTION_SYNCMAP_ACTION, the same relationship that
		 * DO_ActionSyncMap_Type's mapped object key uses.
		 */
		SYNC_MAP ( new DA_AttrDef( E_DA_AttrType.FOREIGN_KEY_EMPTY, 134,"sync_map","the action sync map that this action belongs to" , ""
				, E_DaishoRelationship.ACTION_SYNCMAP_ACTION.def));
		
		E_DaishoActionAttr( DA_AttrDef def) {
			this.def = def;
		}
		public DA_AttrDef def;
		
		/**
		 * Returns a new list in declaration order on every call.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoActionAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
		
	}
	
	/**
	 * Index 1 covers start then end, and index 2 puts context in front of them; both sort
	 * ascending. They reuse the attribute enum's DA_AttrDef objects, so index columns are the very
	 * definitions registered as attributes.
	 */
	public static enum E_DaishoActionIndices {
		START_END_INDEX ( new AttributeIndexDef(1, new DA_AttrDef[]{
				E_DaishoActionAttr.START.def,
				E_DaishoActionAttr.END.def},E_OrderModifier.ASC)),
		CONTEXT_START_END_INDEX ( new AttributeIndexDef(2, new DA_AttrDef[]{
				E_DaishoActionAttr.CONTEXT.def,
				E_DaishoActionAttr.START.def,
				E_DaishoActionAttr.END.def},E_OrderModifier.ASC));
	
		public AttributeIndexDef def;

		E_DaishoActionIndices( AttributeIndexDef def)
		{
			this.def = def;
		}
		/**
		 * Fills an array sized to the number of constants (two here) in declaration order.
		 */
		public static IIndexDef[] getIndexableDefs() {
			E_DaishoActionIndices[] values = E_DaishoActionIndices.values();
			IIndexDef[] ret = new IIndexDef[values.length];
			for ( int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	/**
	 * Ten orderings, each wrapping exactly one attribute definition. When a constant is added
	 * here, the string lookup in getOrderableDef must gain a matching branch, or the new ordering
	 * can't be reached by name.
	 */
	public static enum E_ActionOrderables {
		ENTRYTYPE(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.ENTRYTYPE.def})),
		DESC(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.DESC.def})),
		START(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.START.def})),
		END (new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.END.def})),
		LOCATION(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.LOCATION.def})),
		CONTEXT(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.CONTEXT.def})),
		DUE(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.DUE.def})),
		UNTIMED(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.UNTIMED.def})),
		PRIORITY(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.PRIORITY.def})),
		FINISHED(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoActionAttr.FINISHED.def}));
		
		public final IOrderableDef def;
		
		private E_ActionOrderables(IOrderableDef def)
		{
			this.def = def;
		}
		
		/**
		 * Same copy pattern as the index list; the array goes straight into initializeAttributes.
		 */
		public static IOrderableDef[] getOrderableDefs()
		{
			E_ActionOrderables[] values = E_ActionOrderables.values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for( int i = 0; i < values.length; ++i )
			{
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_Action_Handler.getInstance();
	}


	/**
	 * The base is built with the ACTION id first, then attributes, orderings and indices are
	 * handed over together in one call.
	 */
	private DO_Action_Type()
	{
		super(E_DaishoObjType.ACTION.id);
		initializeAttributes(E_DaishoActionAttr.getDefs(), E_ActionOrderables.getOrderableDefs(), E_DaishoActionIndices.getIndexableDefs());
	}

	private static DO_Action_Type instance=null;

	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static DO_Action_Type getInstance() {
		if ( instance == null ) 
			instance = new DO_Action_Type();
		return instance;
	}

	@Override
	public String getSQLTableName() {
		// Upper-casing yields CAL_ACTIONS, unlike the lower-case name returned for the
		// action-contacts link table.
		return "cal_actions".toUpperCase();
	}
	
	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public DO_Action createNewObj() {
		// Passes this type into the new action, as the relationship type does for its link
		// objects.
		return new DO_Action(this);
	}

	/**
	 * Gets orderable defined IOrderableDef by string identifier.
	 */
	@Override
	public IOrderableDef getOrderableDef(String id)
	{
		// Matching ignores case, so "start" or "Start" both give START. DESC is reached only
		// through the name DESCRIPTION, so "desc" falls through to null, as does any unknown name.
		// Every one of the ten orderables has a branch. A null id throws NullPointerException at
		// the first comparison.
		if( id.equalsIgnoreCase("ENTRYTYPE") )
		{
			return E_ActionOrderables.ENTRYTYPE.def;
		}
		if( id.equalsIgnoreCase("DESCRIPTION") )
		{
			return E_ActionOrderables.DESC.def;
		}
		if( id.equalsIgnoreCase("START") )
		{
			return E_ActionOrderables.START.def;
		}
		if( id.equalsIgnoreCase("END") )
		{
			return E_ActionOrderables.END.def;
		}
		if( id.equalsIgnoreCase("CONTEXT") )
		{
			return E_ActionOrderables.CONTEXT.def;
		}
		if( id.equalsIgnoreCase("DUE") )
		{
			return E_ActionOrderables.DUE.def;
		}
		if( id.equalsIgnoreCase("PRIORITY") )
		{
			return E_ActionOrderables.PRIORITY.def;
		}
		if( id.equalsIgnoreCase("UNTIMED") )
		{
			return E_ActionOrderables.UNTIMED.def;
		}
		if( id.equalsIgnoreCase("LOCATION") )
		{
			return E_ActionOrderables.LOCATION.def;
		}
		if( id.equalsIgnoreCase("FINISHED") )
		{
			return E_ActionOrderables.FINISHED.def;
		}
		return null;
	}
	
}
