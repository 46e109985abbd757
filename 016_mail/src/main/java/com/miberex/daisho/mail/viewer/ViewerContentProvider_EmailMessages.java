package com.miberex.daisho.mail.viewer;

import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ViewerContentProvider_EmailMessages implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// Only ArrayList input is handled, and its items are copied in order into the returned
		// array. Any other input gives null.
		if (inputElement instanceof ArrayList) {
			@SuppressWarnings("unchecked")
			ArrayList<Daisho_OutlookFolder> input = (ArrayList<Daisho_OutlookFolder>) inputElement;
			Object[] res = new Object[input.size()];
			int i = 0;
			for (Daisho_OutlookFolder item : input) {
				res[i] = item;
				i++;
			}
			return res;
		} // if we don't know about it, then we don't know how to handle
		// it.
		return null;
	}

	@Override
	public void dispose() {
		// Nothing to clear up
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Nothing needs to be done here
	}

}
