/*
 * Filter widget that offers predefined email-type tags in a read-only combo, with an icon label
 * beside it. The class listens to its own combo viewer. Each selection change shows the tag's
 * image and passes its filter expression to setFilter. An empty selection clears the filter with
 * null. The selection can also be set directly, exposed as a selection provider, and saved to or
 * restored from a memento as the tag's integer id.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.gui_core.filters.DaishoGuiFilter;
import com.miberex.daisho.gui_core.filters.E_FilterType;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;

public class DF_EmailTypeFilter extends DaishoGuiFilter implements
		ISelectionChangedListener {

	private static final String SELECTION = Messages.getString("DF_EmailTypeFilter.0"); //$NON-NLS-1$
	private final ComboViewer comboViewer;
	private final Label icon;

	public DF_EmailTypeFilter(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		icon = new Label(this, SWT.NONE);
		// A fixed 22 by 22 cell keeps the icon column's size steady whether or not an image is
		// set.
		GridData icon_data = new GridData();
		icon_data.widthHint = 22;
		icon_data.heightHint = 22;
		icon.setLayoutData(icon_data);

		comboViewer = new ComboViewer(this, SWT.READ_ONLY);
		Combo combo = comboViewer.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		combo.setVisibleItemCount(6);
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setLabelProvider(new LabelProvider());
		comboViewer.setInput(E_PredefinedTag.getPredefinedFilterTags());
		// The listener is registered before the initial selection is set. That way, selecting
		// ALL_RECEIVED already fires selectionChanged, so the icon and filter are set during
		// construction.
		comboViewer.addSelectionChangedListener(this);

		ISelection initialSelection = new StructuredSelection(E_PredefinedTag.ALL_RECEIVED);
		comboViewer.setSelection(initialSelection);

	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return comboViewer;
	}

	public E_PredefinedTag getEmailType() {
		StructuredSelection selection = (StructuredSelection) comboViewer.getSelection();
		if (!selection.isEmpty()) {
			return (E_PredefinedTag) selection.getFirstElement();
		}
		return null;
	}

	public void setEmailType(E_PredefinedTag tag) {
		// The selection is set through the viewer, so selectionChanged updates the icon and filter
		// just as for a user choice.
		comboViewer.setSelection(new StructuredSelection(tag));
	}

	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		if (!selection.isEmpty()) {
			E_PredefinedTag tag = (E_PredefinedTag) selection.getFirstElement();
			icon.setImage(tag.getImage());
			setFilter(tag.getFilterExprForFilter());
		} else {
			setFilter(null);
		}

	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.EMAIL_TYPE;
	}

	public void restoreState(IMemento memento) {
		// If the key is missing, the current selection stays. A stored id is mapped back to a tag
		// through E_PredefinedTag.getTag.
		Integer id = memento.getInteger(SELECTION);
		if (id != null) {
			E_PredefinedTag tag = E_PredefinedTag.getTag(id);
			setEmailType(tag);
		}
	}

	public void saveState(IMemento memento) {
		// Precondition: a tag must be selected, because getEmailType returns null for an empty
		// selection and the id is read from it.
		E_PredefinedTag tag = getEmailType();
		memento.putInteger(SELECTION, tag.getId());
	}
}
