/*
 * Turns the viewer input, which must be a List of DO_AccessControl, into an array of its elements
 * in list order. The array is kept in ret and rebuilt on each call, and an empty list gives an
 * empty array.
 */
package com.miberex.daisho.gui_core.tables;

import com.miberex.daisho.core.business.obj.DO_AccessControl;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DCP_AccessControlContentProvider implements
		IStructuredContentProvider {

	private Object[] ret;

	public DCP_AccessControlContentProvider() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getElements(Object obj) {

		List<DO_AccessControl> acc = (List<DO_AccessControl>) obj;
		ret = new Object[acc.size()];
		DO_AccessControl f;

		for (int i = 0; i < acc.size(); i++) {
			f = acc.get(i); 
			ret[i] = f;
		}

		return ret;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer newViewer, Object obj2, Object obj3) {
	}

}
