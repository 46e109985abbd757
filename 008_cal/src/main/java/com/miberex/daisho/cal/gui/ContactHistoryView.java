/*
 * Shows the contact-history entries of the contact selected under Id.CONTACT in the shared
 * SelectionService. A collapsible filter bar sits above a virtual table viewer, and the viewer
 * receives both the bar's filter changes and the contact filter built here. The table gets a
 * history context menu, double-click handling and the role of the site's selection provider. The
 * view listens for contact selections from creation until dispose, and each selected contact
 * becomes an equality filter on the history entry's CONTACT attribute.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.hist.HistoryTableMenuManager;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.impl.history.E_ContactHistoryColumn;
import com.miberex.daisho.gui.tables.impl.history.E_ContactHistoryColumnList;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.filters.DF_CollapsibleContactHistoryFilters;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.DaishoAbstractViewPart;

import java.util.Arrays;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * History (calls, meetings, e-mails ...) of the contact selected elsewhere (Id.CONTACT).
 */
public class ContactHistoryView extends DaishoAbstractViewPart implements ISelectionChangedListener {

	public static final String ID = E_View.CONTACT_HISTORY.getViewId();

	/**
	 * One service instance is shared by all views; the listener added at creation is removed in
	 * dispose.
	 */
	private static final SelectionService service = SelectionService.getInstance();

	private DaishoVirtualTableViewer<E_ContactHistoryColumn, E_ContactHistoryColumnList> viewer;

	@Override
	public void createLockablePartControl(Composite parent) {
		// Zero margins and spacing keep the filter bar flush against the table.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		DF_CollapsibleContactHistoryFilters filters = new DF_CollapsibleContactHistoryFilters(parent, SWT.NONE);
		// The filter bar fills the width at its natural height; the table below takes all
		// remaining space.
		filters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Any failure while building the viewer is rethrown unchecked, so creating the view fails
		// instead of leaving the viewer null.
		try {
			viewer = new DaishoVirtualTableViewer<E_ContactHistoryColumn, E_ContactHistoryColumnList>(parent,
					SWT.MULTI | SWT.FULL_SELECTION, DO_ContactsHistory_Type.getInstance(), E_ContactHistoryColumnList.ENTRY_TYPE,
					new ColumnProvider<E_ContactHistoryColumn, E_ContactHistoryColumnList>(Arrays.asList(E_ContactHistoryColumnList.values())));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setHeaderVisible(true);
		// From here on, changes in the filter bar reach the viewer through filterChanged, the same
		// entry point the contact filter uses.
		filters.addFilterChangedListener(viewer);

		TableViewer tableViewer = viewer.getTableViewer();
		// The same menu object also handles double clicks on rows.
		HistoryTableMenuManager menu = new HistoryTableMenuManager(tableViewer);
		tableViewer.getTable().setMenu(menu.createContextMenu(tableViewer.getTable()));
		tableViewer.addDoubleClickListener(menu);
		// Publishing the table as the site's selection provider lets other workbench parts see the
		// selected history rows.
		getSite().setSelectionProvider(tableViewer);

		service.addSelectionChangedListener(Id.CONTACT, this);
		// Applies a contact selected before this view opened; otherwise the table stays unfiltered
		// until the next change.
		selectionChanged(service.getSelection(Id.CONTACT));
	}

	@Override
	public void dispose() {
		service.removeSelectionChangedListener(Id.CONTACT, this);
		super.dispose();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		selectionChanged(event.getSelection());
	}

	private void selectionChanged(ISelection selection) {
		// A null selection yields no object and so leaves the filter unchanged.
		DO_DaishoObject obj = selection == null ? null : ViewerUtils.getObject(selection);
		// Non-contact selections keep the last contact's history in view, and nothing is sent
		// unless the viewer exists and is not disposed.
		if (obj instanceof DO_Contact && viewer != null && !viewer.isDisposed()) {
			DO_ContactsHistory_Type type = DO_ContactsHistory_Type.getInstance();
			// The filter keeps entries whose CONTACT attribute equals the contact's primary key; a
			// contact with key 7 shows only entries with CONTACT 7.
			BLeafFilter filter = new BLeafFilter(type.getAttrType(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.CONTACT.def.getAttrID()),
					E_FilterOp.EQ, obj.getPrimaryKey());
			viewer.filterChanged(new FilterChangedEvent(this, filter));
		}
	}

	public DaishoVirtualTableViewer<E_ContactHistoryColumn, E_ContactHistoryColumnList> getViewer() {
		return viewer;
	}

	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.CONTACT_HISTORY;
	}
}
