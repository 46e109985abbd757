package com.miberex.daisho.gui_core.tables.sorting;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

/**
 * Base of the column sorters: subclasses give the ascending order in compare; the inverse sorter
 * gives the same order reversed.
 */
public abstract class AbstractInvertableTableSorter extends InvertableSorter {

	private final InvertableSorter inverse = new InvertableSorter() {

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Negation reverses the order, so compare must never return Integer.MIN_VALUE, whose
			// negation is itself.
			return -AbstractInvertableTableSorter.this.compare(viewer, e1, e2);
		}

		@Override
		InvertableSorter getInverseSorter() {
			// Inverting twice returns the original sorter, so clicks alternate between exactly two
			// objects.
			return AbstractInvertableTableSorter.this;
		}

		@Override
		public int getSortDirection() {
			return SWT.DOWN;
		}
	};

	@Override
	InvertableSorter getInverseSorter() {
		return inverse;
	}

	@Override
	public int getSortDirection() {
		return SWT.UP;
	}
}
