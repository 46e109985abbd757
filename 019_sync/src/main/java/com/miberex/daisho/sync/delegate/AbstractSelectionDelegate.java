/*
 * Base for pages where the user checks or unchecks sync items. A checkbox shows the inverse of an
 * item's ignored flag. saveSelection receives the ignored and deleted lists for the subclass to
 * store.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;

import java.util.List;

import org.eclipse.jface.viewers.ICheckStateProvider;

public abstract class AbstractSelectionDelegate extends WizardDelegate {
	public abstract TableConfig getTableConfig();

	public abstract void saveSelection(List<ISyncItemMapping> ignoredList, List<ISyncItemMapping> deletedList);

	/**
	 * Get a SyncItemCheckStateProvider for the selection table.
	 * @return SyncItemCheckStateProvider
	 */
	public ICheckStateProvider getCheckStateProvider() {
		// Each call makes a new provider; it holds no state, so instances are interchangeable.
		return new SyncItemCheckStateProvider();
	}

	/**
	 * Inverts the ignored state.
	 *
	 */
	public class SyncItemCheckStateProvider implements ICheckStateProvider {
		/**
		 * Elements must implement ISyncItemMapping, or the cast throws ClassCastException.
		 */
		@Override
		public boolean isChecked(Object element) {
			ISyncItemMapping item = (ISyncItemMapping)element;
			return !item.isIgnored();
		}

		@Override
		public boolean isGrayed(Object element) {
			// No row is ever shown in the grayed state.
			return false;
		}
	}
}
