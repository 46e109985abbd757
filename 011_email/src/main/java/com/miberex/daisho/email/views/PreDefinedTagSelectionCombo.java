package com.miberex.daisho.email.views;

import com.miberex.daisho.core.interfaces.E_PredefinedTag;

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
import org.eclipse.ui.navigator.IMementoAware;

/**
 * A combo box containing all selectable predefined tags.
 * Also takes care of showing the corresponding icon in front of the combo box.
 * 
 *
 */
public class PreDefinedTagSelectionCombo extends Composite implements IMementoAware {
	/** The identifier to store tag selection */
	private static final String SELECTION = "selection"; //$NON-NLS-1$
	/** Size of the icon box */
	private static final int ICON_SIZE = 22;
	/** Combo viewer for the tag list */
	private final ComboViewer comboViewer;
	/** Icon for the currently selected tag */
	private final Label icon;

	/**
	 * Create the combo box.
	 * @param parent
	 * @param style
	 */
	public PreDefinedTagSelectionCombo(final Composite parent, final int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout(2, false);
		// With zero spacing the icon sits directly against the combo, and each icon cell is fixed
		// at 22 by 22 pixels.
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);
		
		icon = new Label(this, SWT.NONE);
		GridData iconGridData = new GridData();
		iconGridData.widthHint  = ICON_SIZE;
		iconGridData.heightHint = ICON_SIZE;
		icon.setLayoutData(iconGridData);

		final Combo combo = new Combo(this, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// At most six entries are shown before the drop-down list scrolls.
		combo.setVisibleItemCount(6);
		comboViewer = new ComboViewer(combo);
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setLabelProvider(new LabelProvider());
		
		// The combo lists only the tags from getPredefinedFilterTags. A tag restored from the
		// memento that is not in this list is not shown as selected.
		comboViewer.setInput(E_PredefinedTag.getPredefinedFilterTags());
		
		// The listener is added before the default selection, so setting that selection also sets
		// the initial icon.
		comboViewer.addSelectionChangedListener(new IconChangeListener());
		
		// select "all received" by default
		ISelection iSelection = new StructuredSelection(E_PredefinedTag.ALL_RECEIVED);
		comboViewer.setSelection(iSelection);

	}
	
	/**
	 * @return The selection Provider
	 */
	public ISelectionProvider getSelectionProvider() {
		return comboViewer;
	}

	/**
	 * Updates the tag selection combo with the last selected tag.
	 */
	public void restoreState(final IMemento memento) {
		// With no stored id, the default "all received" selection from the constructor is kept.
		final Integer id = memento.getInteger(SELECTION);
		if (id != null) {
			final E_PredefinedTag tag = E_PredefinedTag.getTag(id);
			selectTag(tag);
		}
	}

	/**
	 * Updates the given memento with the current selection.
	 * <br>
	 * Only the tag id is stored.
	 */
	public void saveState(final IMemento memento) {
		final E_PredefinedTag tag = getSelectedTag();
		// This assumes a tag is always selected. An empty selection would make getSelectedTag
		// return null and this call throw.
		memento.putInteger(SELECTION, tag.getId());
	}

	/**
	 * Sets the combo box selection to the given predefined tag.
	 * @param tag	The Tag to select
	 */
	private void selectTag(final E_PredefinedTag tag) {
		final StructuredSelection   selection = new StructuredSelection(tag);
		comboViewer.setSelection(selection);
	}

	/**
	 * Gets the currently selected predefined tag of the combo box.
	 * @return	The tag that is currently selected
	 */
	private E_PredefinedTag getSelectedTag() {
		final StructuredSelection selection = (StructuredSelection) comboViewer.getSelection();
		// This returns null when the selection is empty.
		return (E_PredefinedTag) selection.getFirstElement();
	}

	/**
	 * Listener to the <code>ComboViewer</code>.<br>
	 * If the selection changes, the icon belonging to the selected tag will
	 * be shown in front of the combo box.
	 * 
	 *
	 */
	private class IconChangeListener implements ISelectionChangedListener {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(final	SelectionChangedEvent event) {
			// A selection change that leaves the combo empty would make this call throw a
			// NullPointerException.
			final E_PredefinedTag tag = getSelectedTag();
			icon.setImage(tag.getImage());
		}
		
	}


}
