/*
 * Same contract without relationship pairs: single dependent objects are added for storing or
 * removed, each with an object type listener, and listeners can be registered.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;

public interface IDependentObjectProvider {

	public void addForStoring(DO_DaishoObject dep, IObjectTypeListener listener);
	
	public void deleteFromDependentObj(DO_DaishoObject dep, IObjectTypeListener listener);
	
	public void addDepObjectTypeListener(IObjectTypeListener listener);
	
	public void removeDepObjectTypeListener(IObjectTypeListener listener);

}
