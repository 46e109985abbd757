/*
 * Defines the sync map type for actions as a lazily created singleton. It reuses the common
 * sync-map attribute definitions from AbstractSyncMap_Type and adds its own foreign key to the
 * mapped action. It passes the attributes, a name string and two indices to the base constructor.
 * DO_ActionSyncMap objects come from createNewObj and read or set the mapped action through that
 * same DA_MAPPED_OBJ_FK definition.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeIndexDef;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.daisho.core.interfaces.IAttributeDefinition;
import com.miberex.daisho.core.relations.E_DaishoRelationship;

import java.util.LinkedList;
import java.util.List;

public class DO_ActionSyncMap_Type extends AbstractSyncMap_Type {

	/**
	 * Eight constants reuse the shared definitions and only MAPPED_OBJ_FK is specific to actions.
	 * getDefs returns all nine in declaration order.
	 */
	public static enum E_ActionSyncMapAttr implements IAttributeDefinition {
		EXTERNAL_SYS_FK(AbstractSyncMap_Type.EXTERNAL_SYS_FK),
		REMOTE_KEY(AbstractSyncMap_Type.REMOTE_KEY),
		SYNCED_CACHE(AbstractSyncMap_Type.SYNCED_CACHE),
		UPDATED_CACHE(AbstractSyncMap_Type.UPDATED_CACHE),
		SYNC_STATE(AbstractSyncMap_Type.SYNC_STATE),
		IGNORE(AbstractSyncMap_Type.IGNORE),
		ERROR(AbstractSyncMap_Type.ERROR),
		MIME_TYPE(AbstractSyncMap_Type.MIME_TYPE),
		MAPPED_OBJ_FK(DO_ActionSyncMap_Type.DA_MAPPED_OBJ_FK);
		public DA_AttrDef def;

		E_ActionSyncMapAttr(DA_AttrDef def) {
			this.def = def;
		}

		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_ActionSyncMapAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
		@Override
		public DA_AttrDef getDef() {
			return this.def;
		}
	}

	/**
	 * Each index pairs one shared attribute with the mapped action key and sorts ascending; they
	 * carry the numbers 1 and 2.
	 */
	public static enum E_ActionSyncMapIndices {
		EXTERNAL_SYS_OBJECT_INDEX ( new AttributeIndexDef(1, new DA_AttrDef[]{
				AbstractSyncMap_Type.EXTERNAL_SYS_FK, DA_MAPPED_OBJ_FK }, E_OrderModifier.ASC)),
		REMOTE_OBJECT_INDEX   ( new AttributeIndexDef(2, new DA_AttrDef[]{
				AbstractSyncMap_Type.REMOTE_KEY, DA_MAPPED_OBJ_FK }, E_OrderModifier.ASC));

		public AttributeIndexDef def;

		E_ActionSyncMapIndices( AttributeIndexDef def)
		{
			this.def = def;
		}
		/**
		 * Copies each constant's definition into a fresh array of the same length, keeping
		 * declaration order.
		 */
		public static IIndexDef[] getIndexableDefs() {
			E_ActionSyncMapIndices[] values = E_ActionSyncMapIndices.values();
			IIndexDef[] ret = new IIndexDef[values.length];
			for ( int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	/**
	 * local Identifier for the mapped action (action can get lost)
	 */
	protected final static DA_AttrDef DA_MAPPED_OBJ_FK = new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY,
			109, "mapped_obj_fk", "mapped object fk", "ON DELETE SET NULL", E_DaishoRelationship.ACTION_SYNCMAP_ACTION.def);


	private static DO_ActionSyncMap_Type instance=null;

	/**
	 * Calling this static method first completes class initialization, so DA_MAPPED_OBJ_FK is
	 * already set when the constructor reads both enums, which refer to it.
	 */
	public static DO_ActionSyncMap_Type getInstance() {
		if ( instance == null ) 
			instance = new DO_ActionSyncMap_Type();
		return instance;
	}
	private DO_ActionSyncMap_Type() {
		super(E_DaishoObjType.ACTION_SYNC_MAP, E_ActionSyncMapAttr.getDefs(), "ACTION_SYNC_MAP", E_ActionSyncMapIndices.getIndexableDefs());
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_ActionSyncMap_Handler.getInstance();
	}

	@Override
	public DO_ActionSyncMap createNewObj() {
		return new DO_ActionSyncMap();
	}



}
