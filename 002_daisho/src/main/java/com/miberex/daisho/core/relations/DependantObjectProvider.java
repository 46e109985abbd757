/*
 * Collects pending changes to dependent objects as (relationship, object) pairs in three lists: to
 * store, to delete and to modify. Callers read the lists through the getters and empty them with
 * the clear methods after acting on them. Deleting a pair moves it between lists depending on
 * whether its relationship was ever saved. The getters hand out the lists themselves, so changes
 * made by callers show up here.
 */
package com.miberex.daisho.core.relations;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.interfaces.IDependentMtoMObjectProvider;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DependantObjectProvider implements IDependentMtoMObjectProvider
{
	static Logger log = Logger.getLogger(DependantObjectProvider.class);
	
	private static DependantObjectProvider instance = null;
	/**
	 * The shared instance is created on the first call; the public constructor still allows
	 * separate instances with their own lists.
	 */
	public static DependantObjectProvider getInstance()
	{
		if (instance == null){
			instance = new DependantObjectProvider();
		}
		return instance;
	}

	// dependent objects that have to be stored
	private List<Pair<DO_Relationship, DO_DaishoObject>> depObjectsToStore = null;
	// dependent objects that have to be deleted
	private List<Pair<DO_Relationship, DO_DaishoObject>> depObjectsToDelete = null;
	// dependent objects that have to be modified
	private List<Pair<DO_Relationship, DO_DaishoObject>> depObjectsToModify = null;

	public DependantObjectProvider()
	{
		depObjectsToStore = new ArrayList<Pair<DO_Relationship, DO_DaishoObject>>();
		depObjectsToDelete = new ArrayList<Pair<DO_Relationship, DO_DaishoObject>>();
		depObjectsToModify = new ArrayList<Pair<DO_Relationship, DO_DaishoObject>>();

	}

	@Override
	public void addForStoring(Pair<DO_Relationship, DO_DaishoObject> pair,	IObjectTypeListener listener)
	{
		// Duplicates are kept, and the listener argument is not used.
		this.depObjectsToStore.add(pair);
	}

	@Override
	public void deleteFromDependentObj(	Pair<DO_Relationship, DO_DaishoObject> pair, IObjectTypeListener listener)
	{
		// a key of (-1, -1) marks a relationship that was never persisted
		PrimaryKey pk;
		pk = new PrimaryKey(-1L,-1L);
		// A relationship with any other key exists in storage, so the pair is queued for deletion.
		if (!pair.getE1().getPrimaryKey().equals(pk)){
			depObjectsToDelete.add(pair);
		}
		// An unsaved pair only needs dropping from the store list; remove matches by equals and
		// drops only the first equal entry.
		if (pair.getE1().getPrimaryKey().equals(pk) && depObjectsToStore.contains(pair)){
			depObjectsToStore.remove(pair);
		}
		// Any pending modification is dropped in every case, since the object is going away.
		depObjectsToModify.remove(pair);
	}

	public void addForModifying(Pair<DO_Relationship, DO_DaishoObject> pair, IObjectTypeListener listener)
	{
		depObjectsToModify.add(pair);
	}

	public void clearAddList() {
		depObjectsToStore.clear();
	}

	public void clearRemoveList() {
		depObjectsToDelete.clear();
	}

	public void clearModifyList(){
		depObjectsToModify.clear();		
	}
	
	public List<Pair<DO_Relationship, DO_DaishoObject>> getDepObjectToStore() {
		return depObjectsToStore;
	}

	public List<Pair<DO_Relationship, DO_DaishoObject>> getDepObjectToDelete() {
		return depObjectsToDelete;
	}

	public List<Pair<DO_Relationship, DO_DaishoObject>> getDepObjectToModify() {
		return depObjectsToModify;
	}

	public void clearAll() {
		depObjectsToStore.clear();
		depObjectsToDelete.clear();
		depObjectsToModify.clear();		
	}

	@Override
	public List<Pair<DO_Relationship, DO_DaishoObject>> getDependentRelations() {
		return null;
	}

	@Override
	public void removeDepObjectTypeListener(IObjectTypeListener listener) {
	}

	@Override
	public void addDepObjectTypeListener(IObjectTypeListener listener) {
	}
}
