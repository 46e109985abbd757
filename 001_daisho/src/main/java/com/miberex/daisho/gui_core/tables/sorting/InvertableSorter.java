/*
 * Declares the contract for viewer sorters that report a sort direction and can supply a sorter
 * ordering the opposite way.
 */
package com.miberex.daisho.gui_core.tables.sorting;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

abstract class InvertableSorter extends ViewerSorter {

	abstract InvertableSorter getInverseSorter();
	
	public abstract int compare(Viewer viewer, Object e1, Object e2);

	public abstract int getSortDirection();

}
