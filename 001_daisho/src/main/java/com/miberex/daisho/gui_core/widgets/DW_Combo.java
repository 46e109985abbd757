/*
 * Base combo that wraps itself in a JFace ComboViewer, which uses an array content provider by
 * default, so that subclasses select and read domain objects rather than item strings. Subclasses
 * supply the attribute binding through attachAttribute, loadFromAttr and storeInAttr.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public abstract class DW_Combo extends Combo implements IDaishoWidget {
	protected final ComboViewer viewer;
	
	public DW_Combo(Composite parent, int style) {
		super(parent, style);
		
		viewer = new ComboViewer(this);
		viewer.setContentProvider(new ArrayContentProvider());
	}
	
	@Override
	public abstract void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType;
	@Override
	public abstract void loadFromAttr();
	@Override
	public abstract void storeInAttr();
	
	public void clear () {
		// Walks backwards from the last index so that each removal does not shift the indices
		// still to be visited.
		for (int i = getItemCount() - 1; i >= 0; i--) {
			viewer.remove(viewer.getElementAt(i));
		}
	}
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	public void selectObject( Object obj ) {
		if ( obj == null ) {
			// A null object clears the selection.
			viewer.setSelection(null);
		} else {
			viewer.setSelection(new StructuredSelection(obj));
		}
	}
	public void selectIndex( Integer i ) {
		if ( i == null ) {
			selectObject(null);
		} else {
			// The index is mapped to the viewer's element at that position, and that element is
			// then selected as an object.
			Object obj = viewer.getElementAt(i);
			selectObject(obj);
		}
	}
	public Object getSelectedObj() {
		// Returns the first selected element, or null when nothing is selected.
		StructuredSelection sel = (StructuredSelection)viewer.getSelection();
	    return sel.getFirstElement();
	}
	public void setInput( Object[] arr ) {
		viewer.setInput(arr);
	}
	public void setContentProvider( IContentProvider provider ) {
		viewer.setContentProvider(provider);
	}
	public void setLabelProvider ( ILabelProvider provider ) {
		viewer.setLabelProvider(provider);
	}
	public ComboViewer getViewer() {
		return viewer;
	}
	/**
	 * Creates a DW_AutoStorer with this combo as both the widget and the control.
	 */
	public void setAutoStore() {
		new DW_AutoStorer( this, this );
	}

}
