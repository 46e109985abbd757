/*
 * Holds objects linked through a relationship object, each passed as a pair of relationship and
 * dependent object; pairs are added for storing or removed, each call taking an object type
 * listener, and listeners can be added or removed for the dependent objects.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.utils.Pair;

import java.util.List;

public interface IDependentMtoMObjectProvider {
	
	public void addForStoring(Pair<DO_Relationship, DO_DaishoObject> dep, IObjectTypeListener listener);
	
	public List<Pair<DO_Relationship, DO_DaishoObject>> getDependentRelations();
	
	public void deleteFromDependentObj(Pair<DO_Relationship, DO_DaishoObject> dep, IObjectTypeListener listener);
	
	public void addDepObjectTypeListener(IObjectTypeListener listener);

	public void removeDepObjectTypeListener(IObjectTypeListener listener);
}
