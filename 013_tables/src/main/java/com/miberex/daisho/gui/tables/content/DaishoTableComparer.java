package com.miberex.daisho.gui.tables.content;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import org.eclipse.jface.viewers.IElementComparer;

/**
 * use a custom comparer for comparing table elements to check if all of them 
 * are selected. Needed as we're using a lazy content provider which creates new
 * objects every time
 * 
 */
public class DaishoTableComparer implements IElementComparer {

	/**
	 * compares the objects by casting them to Daisho core objects and using
	 * their equals method.
	 */
	@Override
	public boolean equals(Object a, Object b) {
		try {
			DO_DaishoObject a_obj = (DO_DaishoObject) a;
			DO_DaishoObject b_obj = (DO_DaishoObject) b;
			// Equality is left to the object's own equals; non-Daisho elements are never equal.
			return a_obj.equals(b_obj);
		} catch (ClassCastException e) {
			return false;
		}

	}

	/**
	 * Generates an object hashcode. In the case of Daisho objects, the 
	 * hashcode is the local object id, so the object ids have to be unique.
	 * Otherwise use the normal <code>Object.hashCode</code>
	 */
	@Override
	public int hashCode(Object element) {
		if (element instanceof DO_DaishoObject) {
			// The id is cut to int, so ids that differ only in the high bits share a hash.
			return (int) ((DO_DaishoObject) element).getLocalObjID();
		} else {
			return element.hashCode();
		}
	}

}
