/*
 * Base for functions that work on the contact detail view. getDetailView finds or opens the view
 * and caches it in this instance.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.contacts.detailView.DetailView;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

public abstract class DetailViewFunction implements IContactFunction {
	
	private DetailView detailView = null;
	
	public DetailView getDetailView() throws WorkbenchException {
		// A new lookup runs when the field is unset or disposed. If showView returns a view that
		// is not a DetailView, the field keeps its old value; only a null view throws.
		if (detailView == null || detailView.isDisposed()) {
			IViewPart view = WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);

			if (view instanceof DetailView) {
				detailView = (DetailView) view;
			}
			if (view == null) {
				throw new WorkbenchException("Contact Detail View does not exist now");
			}
		}
		return detailView;
	}

}
