/*
 * Builds an expand item's control for an element and returns its selection provider, or null.
 */
package com.miberex.daisho.gui_core.widgets.expander;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;

public interface IExpandItemProvider {
	ISelectionProvider createContents(ExpandBar bar, ExpandItem item, Object element);
}
