/*
 * Adds a workbench window control with a read-only combo of active contexts and a colour swatch
 * for the chosen one. createControl builds the widgets, fills the combo through refresh, registers
 * the combo viewer as a selection provider for Id.CONTEXT in SelectionService and listens to
 * DH_ContextHandler store events. Each created, updated, deleted or bulk-modified event calls
 * refresh, which reloads the active contexts and re-applies the service's current context
 * selection. The combo's own selection listener only updates the swatch. Disposing the container
 * undoes both registrations.
 */
package com.miberex.daisho.gui_core.context;

import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.utils.ImageUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ContextSelectionContributionItem extends WorkbenchWindowControlContribution {

	final DH_ContextHandler handler = DH_ContextHandler.getInstance();
	final ContextLabelProvider labelProvider = new ContextLabelProvider();
	final ObjectListener objectListener = new ObjectListener();
	final ComboSelectionListener comboListener = new ComboSelectionListener();
	final SelectionService service = SelectionService.getInstance();

	Label colourLabel;
	ComboViewer viewer;
	Composite parent;

	@Override
	protected Control createControl(Composite parent) {

		// Kept so refresh can re-lay out the parent after the combo's contents change.
		this.parent = parent;

		Composite container = new Composite(parent, SWT.NONE);

		// Four columns in order: separator, caption, swatch and combo.
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		container.setLayout(layout);

		Label separator = new Label(container, SWT.VERTICAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

		Label contextLabel = new Label(container, SWT.NONE);
		GridData gd_contextLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_contextLabel.horizontalIndent = 5;
		contextLabel.setLayoutData(gd_contextLabel);
		contextLabel.setText(Messages.getString("ContextSelectionContributionItem.0"));

		colourLabel = new Label(container, SWT.NONE);
		colourLabel.setLayoutData(new GridData(16, 16));

		Combo combo = new Combo(container, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		viewer = new ComboViewer(combo);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(labelProvider);
		viewer.addSelectionChangedListener(comboListener);
		// Needs viewer and parent to be set, so it comes after both are created.
		refresh();

		// Same key under which ContextView registers the table viewer.
		service.addSelectionProvider(Id.CONTEXT, viewer);

		container.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				service.removeSelectionProvider(Id.CONTEXT, viewer);
				handler.removeObjectTypeListener(objectListener);
			}
		});
		
		// The store listener is removed when the container is disposed.
		handler.addObjectTypeListener(objectListener);
		
		return container;
	}

	/**
	 * Loads all active contexts into the combo box and restores the
	 * current context selection.
	 */
	private void refresh() {
		try {
			// Only active contexts are listed, unlike ContextListViewer, which can also show
			// inactive ones.
			List<DO_DaishoObject> contexts = handler.getAllActive();
			viewer.setInput(contexts);
		
			//Ensure the selection is set to whatever the current selection is.
			ISelection selection = service.getSelection(Id.CONTEXT);
			// Setting the selection notifies comboListener, so the swatch follows the restored
			// selection.
			viewer.setSelection(selection);
			
			parent.layout();
		} catch (DaishoDB_Exception e) {
			// Rethrown unchecked, so a database failure reaches createControl's caller or the
			// handler's event dispatch.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every post-store event reloads the combo; pre-store events are ignored.
	 */
	private class ObjectListener implements IObjectTypeListener {

		@Override
		public void postStore_bulkModified(Long id) {			
			refresh();
		}

		@Override
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			refresh();
		}

		@Override
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
			refresh();
		}

		@Override
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
			refresh();
		}

		@Override
		public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
		}

		@Override
		public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
		}

		@Override
		public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
		}

	}

	/**
	 * Casts each element to DO_Context without checking, so the combo input must hold only
	 * contexts or a ClassCastException follows.
	 */
	private class ContextLabelProvider extends LabelProvider {

		@Override
		public Image getImage(Object element) {

			DO_Context context = (DO_Context) element;
			Color color = context.getColor();
			return ImageUtils.getContextColorIcon(color);

		}

		@Override
		public String getText(Object element) {
			DO_Context context = (DO_Context) element;
			return context.getName();
		}

	}

	/**
	 * An empty selection clears the swatch; a context whose icon is null leaves the previous
	 * swatch in place.
	 */
	private class ComboSelectionListener implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {

			StructuredSelection selection = (StructuredSelection) event.getSelection();

			if (!selection.isEmpty()) {
				Image image = labelProvider.getImage(selection.getFirstElement());

				if (image != null) {
					colourLabel.setImage(image);
				}
			} else {
				colourLabel.setImage(null);
			}
		}

	}

}
