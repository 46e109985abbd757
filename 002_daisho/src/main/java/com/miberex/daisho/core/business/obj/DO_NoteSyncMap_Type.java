/*
 * Declares the note sync-map object type: eight attribute definitions taken from
 * AbstractSyncMap_Type plus a note-specific foreign key, two indices, and a lazily built
 * singleton. That singleton passes the attributes and indices, with the table name NOTE_SYNC_MAP,
 * to the superclass. DO_NoteSyncMap reads and writes its mapped note through DA_MAPPED_OBJ_FK, so
 * that one definition is shared by the attribute enum, both indices and the object class.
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

/**
 * Object type of the sync map that maps the remote objects from the external notes 
 * systems to db records in Daisho.
 */
public class DO_NoteSyncMap_Type extends AbstractSyncMap_Type {

	/** foreign key of the mapped note object **/
    protected static final DA_AttrDef DA_MAPPED_OBJ_FK = new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 109, "mapped_obj_fk", "mapped object fk", "ON DELETE SET NULL", E_DaishoRelationship.NOTE_SYNCMAP_QUICKNOTE.def);
	
	/**
	 * Lists the shared sync-map attributes first and MAPPED_OBJ_FK last; getDefs returns them in
	 * that order.
	 */
	public enum E_NoteSyncMapAttr implements IAttributeDefinition {
		EXTERNAL_SYS_FK(AbstractSyncMap_Type.EXTERNAL_SYS_FK), REMOTE_KEY(AbstractSyncMap_Type.REMOTE_KEY), 
		SYNCED_CACHE(AbstractSyncMap_Type.SYNCED_CACHE), UPDATED_CACHE (AbstractSyncMap_Type.UPDATED_CACHE), SYNC_STATE (AbstractSyncMap_Type.SYNC_STATE),
		IGNORE(AbstractSyncMap_Type.IGNORE), ERROR(AbstractSyncMap_Type.ERROR), MIME_TYPE(AbstractSyncMap_Type.MIME_TYPE),
		MAPPED_OBJ_FK (DA_MAPPED_OBJ_FK);

		public DA_AttrDef def;
		E_NoteSyncMapAttr(DA_AttrDef def) {
			this.def = def;
		}
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_NoteSyncMapAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
		
		@Override
		public DA_AttrDef getDef() {
			return this.def;
		}
	}
	
	public enum E_NoteSyncMapIndices {
		/**
		 * EXTERNAL_SYS_FK and REMOTE_KEY are static fields inherited from AbstractSyncMap_Type,
		 * and each index pairs one of them with the mapped object key.
		 */
		EXTERNAL_SYS_OBJECT_INDEX(new AttributeIndexDef(1, new DA_AttrDef[] {EXTERNAL_SYS_FK, DA_MAPPED_OBJ_FK}, E_OrderModifier.ASC)),
		REMOTE_OBJECT_INDEX(new AttributeIndexDef(2, new DA_AttrDef[] {REMOTE_KEY, DA_MAPPED_OBJ_FK}, E_OrderModifier.ASC));

		public AttributeIndexDef def;
		E_NoteSyncMapIndices(AttributeIndexDef def) {
			this.def = def;
		}
		public static IIndexDef[] getIndexableDefs() {
			E_NoteSyncMapIndices[] values = E_NoteSyncMapIndices.values();
			IIndexDef[] ret = new IIndexDef[values.length];
			for (int i=0; i<values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}
	
	private static DO_NoteSyncMap_Type instance = null;
    
	/**
	 * Builds the type on the first call and returns that same object afterwards.
	 */
	public static DO_NoteSyncMap_Type getInstance() {
		if (instance == null) {
			instance = new DO_NoteSyncMap_Type();
		}
		return instance;
	}

	private DO_NoteSyncMap_Type() {
		// Both enum helpers run as arguments to the superclass constructor, so they may use only
		// static state.
		super(DO_DaishoObjectType.E_DaishoObjType.NOTE_SYNC_MAP, E_NoteSyncMapAttr.getDefs(), "NOTE_SYNC_MAP",  E_NoteSyncMapIndices.getIndexableDefs());
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_NoteSyncMap_Handler.getInstance();
	}

	@Override
	public DO_NoteSyncMap createNewObj() {
		return new DO_NoteSyncMap();
	}

}
