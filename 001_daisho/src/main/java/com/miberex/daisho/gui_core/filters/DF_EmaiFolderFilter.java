/*
 * Shows a read-only combo of predefined mail tags and turns the selected tag into that tag's own
 * filter expression. The combo reports selection changes to this class, which runs buildFilter and
 * passes the result to setFilter. An empty selection clears the filter. reset selects ALL_RECEIVED
 * instead of clearing the selection.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.interfaces.E_PredefinedTag;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DF_EmaiFolderFilter extends DaishoGuiFilter implements ISelectionChangedListener {
	
	/**
	 * The array order is the order shown in the combo, and its length of eight also sets how many
	 * items the open list shows.
	 */
	private static final E_PredefinedTag[] tags = new E_PredefinedTag[] { 
		E_PredefinedTag.INBOX,
		E_PredefinedTag.ALL_RECEIVED,
		E_PredefinedTag.FOLLOW_UP,
		E_PredefinedTag.SENT,
		E_PredefinedTag.OUTBOX,
		E_PredefinedTag.DRAFT,
		E_PredefinedTag.ALL_MAIL,
		E_PredefinedTag.TRASH
	};
	
	private final ComboViewer viewer;
	
	public DF_EmaiFolderFilter(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		
		Label targetLabel = new Label(this, SWT.NONE);
		targetLabel.setText(Messages.getString("DF_EmaiFolderFilter.0")); //$NON-NLS-1$
		
		viewer = new ComboViewer(this, SWT.READ_ONLY);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(tags);
		viewer.addSelectionChangedListener(this);
		// The visible item count matches tags.length, so the open list shows every folder without
		// scrolling.
		viewer.getCombo().setVisibleItemCount(tags.length);
	}
	
	public void reset() {
		setTagFolder(null);
	}
	
	public void setTagFolder(E_PredefinedTag predefinedTag) {
		// A null tag selects ALL_RECEIVED, so reset leaves a folder selected rather than an empty
		// combo.
		if (predefinedTag == null) predefinedTag = E_PredefinedTag.ALL_RECEIVED;
		viewer.setSelection(new StructuredSelection(predefinedTag));
	}

	public void selectionChanged(SelectionChangedEvent event) {
		buildFilter();
	}
	
    public void buildFilter() {
		StructuredSelection selection = (StructuredSelection)viewer.getSelection();
		if (! selection.isEmpty()) {
			E_PredefinedTag tag = (E_PredefinedTag)selection.getFirstElement();
			setFilter(tag.getFilterExprForFilter());
		} else {
			setFilter(null);
		}
    }

	public E_FilterType getType() {
		return null;
	}
}
