package com.miberex.daisho.mail.viewer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the wizard tables fed with a List (e.g. Outlook appointments); any other
 * input, null included, shows an empty table.
 */
public class ViewerContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			// toArray gives a new array, so later changes to the list do not alter the returned
			// elements.
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}

	@Override
	public void dispose() {
	}

	/**
	 * Nothing is tracked, because getElements reads the input afresh each time.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
