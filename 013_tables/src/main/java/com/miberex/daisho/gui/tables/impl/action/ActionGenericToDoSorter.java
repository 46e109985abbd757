/*
 * Orders ActionToGenericTodo rows by one chosen attribute, comparing its values through Comparable
 * and flipping the sign of the result for descending order.
 */
package com.miberex.daisho.gui.tables.impl.action;

import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;

import java.util.Comparator;

public class ActionGenericToDoSorter implements Comparator<ActionToGenericTodo> {
	
	private final static int ASC = 1;
	private final static int DESC = -1;
	
	private final ActionToGenericTodo.E_ActionToGenericAttr attribute;
	/**
	 * Multiplier applied to every result; it starts at ascending, so a fresh sorter sorts
	 * ascending until setOrder is called.
	 */
	private int orderModifier = ASC;
	
	
	public ActionGenericToDoSorter(ActionToGenericTodo.E_ActionToGenericAttr attribute) {
		this.attribute = attribute;
	}
	
	public int compare(ActionToGenericTodo a1, ActionToGenericTodo a2) {

		@SuppressWarnings("rawtypes")
		Comparable c1 = (Comparable) a1.getAttr(attribute);
		@SuppressWarnings("rawtypes")
		Comparable c2 = (Comparable) a2.getAttr(attribute);
				
		int ret = 0;
		
		// missing values sort before present ones
		if (c1 == null && c2 == null) {
			ret = 0;
		} else if (c1 == null) { 
			// Because the sign is flipped afterwards, missing values come last in descending
			// order: c1 null gives -1, and -1 times -1 is 1.
			ret = DESC;
		} else if (c2 == null) {
			ret = ASC;
		} else {
			ret = c1.compareTo(c2);
		}
		
		return ret * orderModifier;

	}
	
	public void setOrder(ISortableLazyContentProvider.Order order) {
		switch (order) {
		case ASC:
			orderModifier = ASC;
			break;
		case DESC:
			orderModifier = DESC;
			break;
		}
	}

}
