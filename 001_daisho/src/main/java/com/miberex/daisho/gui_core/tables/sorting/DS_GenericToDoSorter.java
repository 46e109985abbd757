/*
 * Orders ActionToGenericTodo elements in a viewer by one attribute chosen at construction. It
 * compares the Comparable values that getAttr returns for that attribute, placing nulls first.
 */
package com.miberex.daisho.gui_core.tables.sorting;

import com.miberex.daisho.core.gui_related.ActionToGenericTodo;

import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("unchecked")
public class DS_GenericToDoSorter extends AbstractInvertableTableSorter {

	private final ActionToGenericTodo.E_ActionToGenericAttr attribute;

	public DS_GenericToDoSorter(ActionToGenericTodo.E_ActionToGenericAttr attribute) {
		super();
		this.attribute = attribute;
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		ActionToGenericTodo action1 = (ActionToGenericTodo) o1;
		ActionToGenericTodo action2 = (ActionToGenericTodo) o2;
		Comparable a1 = action1.getAttr(attribute);
		Comparable a2 = action2.getAttr(attribute);

		// A null attribute always sorts first. When both are null, 0 is returned for either
		// order.
		if (a1 == null) {
			return a2 == null ? 0 : -1;
		} else if (a2 == null) {
			return 1;
		} else {
			// Raw compareTo: the two values for one attribute must be of mutually comparable
			// types, otherwise the call throws ClassCastException.
			return a1.compareTo(a2);
		}
	}

}
