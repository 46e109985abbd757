/*
 * Filter widget that lists the archive filter choices in a read-only combo and hands the chosen
 * entry's filter expression to setFilter. Combo items and the list field share indices, so combo
 * index i always stands for list.get(i). The combo starts on the first entry.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.gui_core.filters.DaishoGuiFilter;
import com.miberex.daisho.gui_core.filters.E_FilterType;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DF_EmailArchiveFilter extends DaishoGuiFilter{
	private Combo combo;
	private List<E_EmailArchiveFilter> list;

	public DF_EmailArchiveFilter(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		combo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		combo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		combo.setVisibleItemCount(6);
		combo.setSelection(new Point(0, 0));
		// Items are added in list order, which keeps combo indices and list positions aligned for
		// both listeners and getEmailArchiveFilter.
		list = E_EmailArchiveFilter.getEMailArchiveFilters();
		for (E_EmailArchiveFilter item : list) {
			combo.add(item.getName());
		}
		
		combo.select(0);
		combo.addSelectionListener(new SelectionListener() {

			// A default selection, such as Enter in the combo, resets to the first entry and
			// applies its filter.
			public void widgetDefaultSelected(SelectionEvent e) {
				setFilter(list.get(0).getFilterExpr());
				combo.select(0);
			}

			public void widgetSelected(SelectionEvent e) {
				int index = combo.getSelectionIndex();
				setFilter(list.get(index).getFilterExpr());
			}
		});
	}

	/**
	 * Returns the list entry at the combo's index, or null when nothing is selected and the index
	 * is -1.
	 */
	public E_EmailArchiveFilter getEmailArchiveFilter() {
		int index = combo.getSelectionIndex();
		if (index!=-1) {
			return list.get(index);
		}
		return null;
	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.EMAIL_ARCHIVE;
	}

}
