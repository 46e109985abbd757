/*
 * Orders DO_Goal elements by ascending Integer position, for example positions 3 and 1 sort as 1,
 * 3. Any pair that is not two goals compares as equal.
 */
package com.miberex.daisho.gui_core.tables.sorting;

import com.miberex.daisho.core.business.obj.DO_Goal;

import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("unchecked")
public class GenericIntegerColumnSorter extends AbstractInvertableTableSorter {

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {

		if (o1 instanceof DO_Goal && o2 instanceof DO_Goal) {

			DO_Goal g1 = (DO_Goal) o1;
			DO_Goal g2 = (DO_Goal) o2;

			Integer p1 = g1.getPosition();
			Integer p2 = g2.getPosition();

			return p1.compareTo(p2);

		} else
			return 0;

	}

}
