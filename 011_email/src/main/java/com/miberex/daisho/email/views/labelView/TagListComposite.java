/*
 * Stacks the predefined-tag viewer above the user-defined-tag viewer, with separator lines between
 * them. It combines the two viewers' label selections into one provider, where only one table
 * holds a selection at a time. The email-filter selection is forwarded unchanged from the
 * user-defined viewer. Memento calls go to both viewers under one child node.
 */
package com.miberex.daisho.email.views.labelView;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.IMementoAware;

public class TagListComposite extends Composite implements IMementoAware{
	
	/**
	 * The key of the child node used by both saveState and restoreState; changing it means state
	 * saved earlier is no longer found.
	 */
	private static final String MEMENTO_ID = "TagListComposite"; //$NON-NLS-1$
	
	private final PredefinedLabelViewer predefinedTagViewer;
	private final UserDefinedLabelViewer userDefinedTagViewer;
	private final TagListSelectionHandler selectionHandler;

	public TagListComposite(Composite parent, int style) {
		super(parent, style);
		// Zero spacing and margins keep the separators and viewers flush against each other.
		final GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing=0;
		gridLayout.marginWidth=0;
		gridLayout.marginHeight=0;
		setLayout(gridLayout);
		
		// Add a separator
		insertSeparator(parent);
		
		predefinedTagViewer = new PredefinedLabelViewer(this, SWT.NONE);
		// This viewer grabs only horizontal space, while the user-defined viewer grabs vertical
		// space too, so that viewer gets any extra height.
		final GridData tagListdata = new GridData(SWT.FILL, SWT.FILL, true, false);
		predefinedTagViewer.setLayoutData(tagListdata);
		
		// Add a separator
		insertSeparator(parent);
		insertSeparator(parent);
		
		userDefinedTagViewer = new UserDefinedLabelViewer(this, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		userDefinedTagViewer.setLayoutData(gridData);
		
		// Both viewers are built before this point, so their providers exist; the handler
		// registers itself as a listener on each of them.
		ISelectionProvider predefinedTagProvider = predefinedTagViewer.getSelectionProvider();
		ISelectionProvider userTagProvider = userDefinedTagViewer.getLabelSelectionProvider();
		selectionHandler = new TagListSelectionHandler(predefinedTagProvider, userTagProvider );
	}
	
	public ISelectionProvider getLabelSelectionProvider(){
		return selectionHandler;
	}

	public ISelectionProvider getEmailFilterSelectionProvider() {
		return userDefinedTagViewer.getEmailFilterSelectionProvider();
	}

	// /////////////////////////////////////////////////////////////
	// Private methods
	// /////////////////////////////////////////////////////////////
	
	private void insertSeparator(Composite parent) {
		final Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		final GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separator.setLayoutData(separatorData);
	}

	// /////////////////////////////////////////////////////////////
	// IMementoAware
	// /////////////////////////////////////////////////////////////
	
	@Override
	public void restoreState(IMemento memento) {
		if (memento != null) {
			// If no child node was saved, neither viewer is restored.
			memento = memento.getChild(MEMENTO_ID);
			if (memento != null) {
				predefinedTagViewer.restoreState(memento);
				userDefinedTagViewer.restoreState(memento);
			}
		}		
	}

	@Override
	public void saveState(IMemento memento) {
		if (memento != null) {
			// A new child is created on each save, so the node is always present for the two
			// viewers to write into.
			memento = memento.createChild(MEMENTO_ID);
			predefinedTagViewer.saveState(memento);
			userDefinedTagViewer.saveState(memento);
		}		
	}
}
