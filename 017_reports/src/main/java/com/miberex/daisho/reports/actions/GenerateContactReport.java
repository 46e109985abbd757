/*
 * View action that builds a detail report for the contact currently selected in the contact view.
 * On each run it fetches the contact view's selection provider from SelectionService, takes the
 * selected object, and continues only when that object is a DO_Contact. It then opens the report
 * preview view and runs ContactDetailReportAction in HTML, with actions and history hidden and a
 * filter matching the contact's primary key. Without a provider or a contact selection, the action
 * does nothing.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.reports.ReportGenerator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

public class GenerateContactReport implements IViewActionDelegate {
	/**
	 * Fetched again on every run rather than in init, so it follows whatever provider is
	 * registered at that moment.
	 */
	private ISelectionProvider provider = null;

	private final static DO_Contact_Type CONTACT_TYPE = DO_Contact_Type.getInstance();
	/**
	 * The attribute on which the filter compares primary keys.
	 */
	private static final DA_DaishoAttrType PRIMARY_KEY_TYPE = CONTACT_TYPE.getPrimaryKeyType();
	private static final E_FilterOp EQUALS = E_FilterOp.EQ;

	/**
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Get the selection from the contact view
		provider = SelectionService.getInstance().getSelectionProvider(Id.CONTACT);
		if (provider != null) {
			ISelection selection = provider.getSelection();
			DO_DaishoObject object = ViewerUtils.getObject(selection);
			// Non-contact selections, or an empty selection, are ignored without notice.
			if (null != object && object instanceof DO_Contact) {
				DO_Contact contact = (DO_Contact)object;
				List<DO_Contact> list = new ArrayList<DO_Contact>();
				list.add(contact);
				// A failure to open the preview is only printed, and the report run still
				// proceeds.
				switchView();
				new ContactDetailReportAction().run(buildFilter(list), false, false, ReportGenerator.ReportType.HTML);
			}
		}
	}

	private void switchView() {
		try {
			WorkbenchUtils.showView(E_View.REPORT_PREVIEW);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * ORs one primary-key equality leaf per contact; entries that are not contacts are skipped.
	 */
	private FilterExpr buildFilter(List<?> objects) {
		FilterExpr result = null;

		for (Object object : objects) {
			if (object instanceof DO_Contact) {
				DO_Contact contact = (DO_Contact)object;
				PrimaryKey key = contact.getPrimaryKey();
				FilterExpr newFilter = new BLeafFilter(PRIMARY_KEY_TYPE, EQUALS, key);
				// The first match becomes the result itself, and later ones nest to the left:
				// three contacts give ((k1 OR k2) OR k3). With no contacts the method returns
				// null, so no FILTER argument is sent.
				if (null == result)
					result = newFilter;
				else
					result = new FilterComposition(result, E_LogOp.OR, newFilter);
			}
		}

		return result;
	}

	/**
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
	}
}
