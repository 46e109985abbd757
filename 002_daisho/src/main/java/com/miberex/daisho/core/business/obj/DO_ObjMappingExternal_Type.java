/*
 * Defines the object type for external mappings: its attribute definitions, two ascending indices,
 * SQL table and schema, handler, and a factory for DO_ObjMappingExternal objects. The private
 * constructor registers the type under E_DaishoObjType.OBJ_MAPPING_EXTERNAL.id and passes the
 * enum-built definition list and index array to initializeAttributes. getInstance builds that one
 * instance on first use and returns it afterward. DO_ObjMappingExternal reaches its attributes
 * through the same enum constants, so both classes share one set of definitions.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;

public class DO_ObjMappingExternal_Type extends DO_DaishoObjectType
{
	public enum E_DaishoObjMappingExternalAttr
	{
		/**
		 * Each constant wraps one attribute definition; DO_ObjMappingExternal looks attributes up
		 * through def.getAttrID(), so these definitions decide which attribute each accessor
		 * reaches.
		 */
		ENTRY_LOCAL_OBJ_TYPE( new DA_AttrDef( E_DA_AttrType.LONG, 101, "entry_local_obj_type", "Unique local object type identifier", "")),
		ENTRY_LOCAL_PRIMARY_KEY( new DA_AttrDef( E_DA_AttrType.KEY, 102, "entry_local_primary_key", "", "")),

		ENTRY_REMOTE_SYSTEM_ID( new DA_AttrDef( E_DA_AttrType.FOREIGN_KEY, 103, "entry_remote_system_id", "comment", "", E_DaishoRelationship.EXTERNALSYSTEM_OBJMAPPINGS.def)),
		ENTRY_REMOTE_PRIMARY_ID( new DA_AttrDef( E_DA_AttrType.STRING, 104, "entry_remote_primary_id", "comment", "", 128)),
		

		
		ENTRY_LAST_MODIFICATION_DATE( new DA_AttrDef( E_DA_AttrType.TIMESTAMP, 105, "entry_last_modification_date", "comment", "")),

		/**
		 * The name given here is sync_type, not a form of the constant name IS_IMPORT, so a search
		 * by one name will not find the other.
		 */
		IS_IMPORT( new DA_AttrDef( E_DA_AttrType.BOOLEAN, 106, "sync_type", "true if import. false if export", ""));

		
		public DA_AttrDef def;

		private E_DaishoObjMappingExternalAttr( DA_AttrDef def)
		{
			this.def = def;
		}

		/**
		 * Builds a new list on each call, in declaration order, with one definition per constant.
		 */
		public static List<DA_AttrDef> getDefs()
		{
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();		
			for ( E_DaishoObjMappingExternalAttr attr: values())
			{
				ret.add( attr.def);
			}
			return ret;
		}

	};

	public enum E_ObjMappingExternalIndices
	{
		/**
		 * One index per side of the mapping: this one orders by local object type, then local key.
		 */
		LOCAL_OBJECT_TYPE_INDEX(new AttributeIndexDef(1, 
												new DA_AttrDef[]{
																 E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def,
																 E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_PRIMARY_KEY.def
																}, E_OrderModifier.ASC)),

		/**
		 * Orders by external system first, then by the remote id within that system.
		 */
		REMOTE_OBJECT_TYPE_INDEX(new AttributeIndexDef(2, 
														new DA_AttrDef[]{
																		E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_SYSTEM_ID.def,
																		E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_PRIMARY_ID.def
																		}, E_OrderModifier.ASC));


		public AttributeIndexDef def;

		private E_ObjMappingExternalIndices( AttributeIndexDef def)
		{
			this.def = def;
		}

		/**
		 * Copies each constant's definition into a fresh array in declaration order, so with two
		 * constants the result has length 2, index 1 first.
		 */
		public static IIndexDef[] getIndexableDefs()
		{
			E_ObjMappingExternalIndices [] values = values();
			IIndexDef [] ret = new IIndexDef[ values.length];
			for ( int i = 0; i < values.length; i++)
			{
				ret[ i] = values[ i].def;			
			}
			return ret;
		}

	};

	

	private DO_ObjMappingExternal_Type()
	{
		super( E_DaishoObjType.OBJ_MAPPING_EXTERNAL.id);

		initializeAttributes( E_DaishoObjMappingExternalAttr.getDefs(), null, E_ObjMappingExternalIndices.getIndexableDefs());

	}

	@Override
	public DH_DaishoObjectHandler getHandler()
	{
		return DH_ObjMappingExternal_Handler.getInstance();
	}

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static DO_ObjMappingExternal_Type instance = null;
	
	public static DO_ObjMappingExternal_Type getInstance()
	{
		if ( instance == null)
		{
			instance = new DO_ObjMappingExternal_Type();
		}

		return instance;
	}

	public String getSQLTableName()
	{
		// The fixed ENGLISH locale keeps the result independent of the default locale, where for
		// example Turkish rules would map i differently; the literal is already upper case, so it
		// comes back unchanged.
		return "OBJ_MAPPING_EXTERNAL".toUpperCase( java.util.Locale.ENGLISH);
	}


	public Schema getSQLSchema()
	{
		return Schema.SYS_SCHEMA;
	}

	/**
	 * Each call returns a new object bound to this type instance.
	 */
	public DO_ObjMappingExternal createNewObj()
	{
			return new DO_ObjMappingExternal( this);
	}
}
