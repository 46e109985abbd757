/*
 * Orders viewer elements that are themselves Strings by String.compareTo, which is case-sensitive;
 * both elements must be non-null Strings.
 */
package com.miberex.daisho.gui_core.tables.sorting;

import org.eclipse.jface.viewers.Viewer;

public class DS_GenericAlphabeticalColumnSorter extends AbstractInvertableTableSorter {

	@Override
	@SuppressWarnings("unchecked")
	public int compare(Viewer viewer, Object e1, Object e2) {
		String string1 = (String) e1;
		String string2 = (String) e2;
		return string1.compareTo(string2);
	}

}
