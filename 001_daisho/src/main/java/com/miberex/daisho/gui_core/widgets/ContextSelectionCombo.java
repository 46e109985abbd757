/*
 * Shows a read-only combo of the active contexts, sorted by name and headed by the DEF entry,
 * which stands for all contexts, next to a 16x16 icon in the selected context's colour. populate
 * queries the context handler singleton, rebuilds the viewer input and restores the previous
 * selection, falling back to DEF. The combo listens to that handler for store events: it rebuilds
 * after creations and bulk modifications, removes deleted objects and relabels updated ones. The
 * selection-provider methods delegate to the inner viewer, so outside listeners get the same
 * events that drive the icon update.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.gui_core.utils.ImageUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContextSelectionCombo extends Composite implements ISelectionChangedListener, ISelectionProvider, IObjectTypeListener {
	private final ComboViewer viewer;
	private final Label icon;

	/**
	 * populate puts DEF first in the input and isAllContexts compares against it; selecting it
	 * means no single context is chosen.
	 */
	private final static String DEF = Messages.getString("ContextSelectionCombo.0"); //$NON-NLS-1$

	public ContextSelectionCombo(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		icon = new Label(this, SWT.NONE);
		GridData gd = new GridData();
		gd.heightHint = 16;
		gd.widthHint = 16;
		icon.setLayoutData(gd);

		viewer = new ComboViewer(this, SWT.READ_ONLY);
		final Combo combo = viewer.getCombo();
		combo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		viewer.addSelectionChangedListener(this);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider());

		DH_ContextHandler handler = DH_ContextHandler.getInstance();
		// The combo registers itself as a listener here and leaves when it is disposed.
		handler.addObjectTypeListener(this);
		addListener(SWT.Dispose, event -> handler.removeObjectTypeListener(this));

		populate();
	}

	// for all filter
	public boolean isAllContexts() {
		// Compares the visible combo text rather than the selected element, so it is true whenever
		// the DEF label is shown.
		return viewer.getCombo().getText().equals(DEF);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void populate() {
		try {
			// Reads the current selection before setInput replaces the items, so a rebuild after a
			// store event keeps the same context selected. On the first call from the constructor
			// nothing is selected yet, so this yields null and DEF is chosen.
			DO_Context context = getContext();
			final DH_ContextHandler handler = DH_ContextHandler.getInstance();

			final DO_ContextType type = DO_ContextType.getInstance();
			final DA_DaishoAttrType activeType = type.getAttrType(DO_ContextType.E_DaishoContextAttr.ACTIVE.def.getAttrID());

			ConcreteOrder order = new ConcreteOrder();
			order.add(type.getOrderable(DO_ContextType.E_ContextOrderables.NAME.def), E_OrderModifier.ASC);

			// Only contexts whose active attribute equals true are listed.
			final FilterExpr activeFilter = new BLeafFilter(activeType, E_FilterOp.EQ, true);
			final List<DO_DaishoObject> objects = handler.getAll(type, activeFilter, order);
			// Capacity is the object count plus one for DEF at index 0; for example, three active
			// contexts give four items.
			ArrayList<Object> list = new ArrayList<Object>(objects.size() + 1);
			list.add(DEF);
			list.addAll(objects);

			viewer.setInput(list.toArray());

			if (context != null) {
				// Setting the selection fires selectionChanged on this object, which updates the
				// colour icon.
				setSelection(context);
			} else {
				setSelection(new StructuredSelection(DEF));
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		layout(true);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		DO_Context context = getSelection(event.getSelection());
		if (context != null) {

			Color color = context.getColor();
			// A context without a colour leaves whatever image the icon already shows; it is not
			// cleared.
			if (color != null) {
				Image image = ImageUtils.getContextColorIcon(color);
				icon.setImage(image);
			}

		} else {
			// DEF or an empty selection maps to null here, so the icon is cleared.
			icon.setImage(null);
		}

	}

	public void setSelection(DO_Context context) {
		setSelection(new StructuredSelection(context));
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.removeSelectionChangedListener(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}

	@Override
	public ISelection getSelection() {
		return viewer.getSelection();
	}

	public DO_Context getContext() {
		// Returns null when DEF or nothing is selected.
		return getSelection(getSelection());
	}

	private DO_Context getSelection(ISelection sel) {
		StructuredSelection selection = (StructuredSelection) sel;
		// Only the first element counts, and anything that is not a DO_Context, such as the DEF
		// string, maps to null.
		Object object = selection.getFirstElement();
		if (object instanceof DO_Context) {
			return (DO_Context) object;
		} else {
			return null;
		}
	}

	@Override
	public void postStore_bulkModified(Long id) {
		// A bulk modification can change names or the active flag, so the whole list is queried
		// and sorted again.
		populate();

	}

	@Override
	public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {

	}

	@Override
	public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
		// Removes the objects before the store, while the viewer can still match them to its
		// items.
		viewer.remove(obj.toArray());
	}

	@Override
	public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
		for (DO_DaishoObject updatedObject : updatedObjectList) {
			// Refresh re-reads each object's label through the LabelProvider; it does not re-sort
			// the list or change the colour icon.
			viewer.refresh(updatedObject);
		}
	}

	@Override
	public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
		// Rebuilding after creation places new contexts in name order and applies the active
		// filter.
		populate();
	}

	@Override
	public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {

	}

	@Override
	public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {

	}
}
