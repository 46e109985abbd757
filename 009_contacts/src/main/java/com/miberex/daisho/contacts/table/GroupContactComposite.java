/*
 * Builds a two-pane view in a sash, with a single-selection group table on one side and a contact
 * table on the other, where the group selection drives the contact table's filter.
 * GroupSelectionListener either opens an advanced search for a group that has stored filters, or
 * sends a group filter event to the contact viewer; an empty selection removes the filter. The
 * constructor creates the group viewer and its listener, then the contact viewer, then selects the
 * all-contacts entry, and finally attaches a context menu to each table. Most public methods pass
 * straight through to the contact viewer, and focus changes swap the sash colour between the
 * active and inactive preference colours.
 */
package com.miberex.daisho.contacts.table;

import com.miberex.daisho.contacts.advancedSearch.AdvancedContactSearch;
import com.miberex.daisho.contacts.groups.functions.DeleteGroupFromTableAction;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.E_PredefinedContactGroup;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.impl.contact.ContactVirtualTableViewer;
import com.miberex.daisho.gui.tables.impl.group.GroupVirtualTableViewer;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

/**
 * Holds the group and contact tables in a sash. The sash colour is used to
 * show which window is active.
 * 
 */
public class GroupContactComposite extends Composite {

	/**
	 * The contact viewer serves as this composite's selection provider, navigation target and
	 * memento holder, and it is the viewer that the group listener filters.
	 */
	private ContactVirtualTableViewer contactVirtualTableViewer = null;
	private GroupVirtualTableViewer groupVirtualTableViewer = null;
	private ContactTableMenuManager contactMenuManager;

	/**
	 * The sash holds both viewers as its two children; its background colour is the focus cue and
	 * its weights set the split between the panes.
	 */
	final SashForm sash;

	public GroupContactComposite(Composite parent, int style) throws Exception {
		super(parent, style);

		setLayout(new FillLayout());

		sash = new SashForm(this, SWT.NONE);
		// The sash starts with the inactive colour; focusGained and focusLost switch it
		// afterwards.
		sash.setBackground(CalendarPreferenceStore.getInstance()
				.getInactiveSashColor());

		/**
		 * Do the group viewer.
		 */
		groupVirtualTableViewer = new GroupVirtualTableViewer(sash, SWT.SINGLE
				| SWT.FULL_SELECTION);
		groupVirtualTableViewer.attachCellEditorDetails();
		// This listener turns every group selection into a contact filter, and it reads
		// contactVirtualTableViewer when it runs.
		groupVirtualTableViewer
				.addSelectionChangedListener(new GroupSelectionListener());
		// The group viewer must exist before this call, because the key listener goes on that
		// viewer's underlying table.
		addDelKeyListener();
		/**
		 * Do the contact viewer.
		 */
		contactVirtualTableViewer = new ContactVirtualTableViewer(sash,
				SWT.FULL_SELECTION);
		// Contacts can be dragged out of the table as text using move semantics, with
		// ContactTableDragAdaptor supplying the dragged data.
		contactVirtualTableViewer.addDragSupport(DND.DROP_MOVE,
				new Transfer[] { TextTransfer.getInstance() },
				new ContactTableDragAdaptor(contactVirtualTableViewer));

		// This runs only after the contact viewer exists, so a listener call caused by this
		// selection finds a viewer to filter.
		groupVirtualTableViewer
				.setSelection(new StructuredSelection(
						E_PredefinedContactGroup.ALL_CONTACTS));

		// do the menu manager

		DaishoVirtualTableViewer<?, ?> temp = groupVirtualTableViewer
				.getTableViewer();
		// Each wrapper is unwrapped twice to reach the plain JFace TableViewer, which the contact
		// menu manager needs for both tables.
		DaishoVirtualTableViewer<?, ?> temp2 = contactVirtualTableViewer
				.getTableViewer();

		TableViewer groupViewer = temp.getTableViewer();
		TableViewer contactViewer = temp2.getTableViewer();

		GroupTableMenuManager manager = new GroupTableMenuManager(
				groupVirtualTableViewer);
		temp.attachMenuManger(manager);

		// The contact menu is given the raw group table viewer as well as the contact one.
		ContactTableMenuManager manager2 = new ContactTableMenuManager(
				contactViewer, groupViewer);
		temp2.attachMenuManger(manager2);
		// The contact menu is kept so that getContactMenuManager can return it later.
		contactMenuManager = manager2;
	}

	/**
	 * The contact table's context menu, which the view registers so other parts can contribute to it.
	 */
	public ContactTableMenuManager getContactMenuManager() {
		return contactMenuManager;
	}

	public void nextContact() {
		contactVirtualTableViewer.next();
	}

	public void previousContact() {
		contactVirtualTableViewer.previous();
	}

	public boolean isLastSelected() {
		return contactVirtualTableViewer.isLastSelected();
	}

	public boolean isFirstSelected() {
		return contactVirtualTableViewer.isFirstSelected();
	}

	public int getSelectionIndex() {
		return contactVirtualTableViewer.getSelectionIndex();
	}

	public void setSelection(int selectionIndex) {
		contactVirtualTableViewer.setSelection(selectionIndex);
	}

	/**
	 * Both tables are refreshed, contacts first and then groups.
	 */
	public void refresh() {
		contactVirtualTableViewer.refresh();
		groupVirtualTableViewer.refresh();
	}

	public void newSearch() {
		contactVirtualTableViewer.newSearch();
	}

	public void clearSearch() {
		contactVirtualTableViewer.clearSearch();
	}

	/**
	 * Only contact selections are published through this provider; group selections stay inside
	 * the composite.
	 */
	public ISelectionProvider getSelectionProvider() {
		return contactVirtualTableViewer;
	}

	public ContactVirtualTableViewer getContactViewer() {
		return contactVirtualTableViewer;
	}

	public GroupVirtualTableViewer getGroupViewer() {
		return groupVirtualTableViewer;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * A new DeleteGroupFromTableAction is created on each DEL press, with the group viewer as its
	 * selection source; no other key triggers anything.
	 */
	private void addDelKeyListener() {
		TableViewer viewer = this.groupVirtualTableViewer.getTableViewer()
				.getTableViewer();

		viewer.getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					new DeleteGroupFromTableAction(getShell(),
							groupVirtualTableViewer).run();
				}
			}
		});
	}

	/**
	 * Translates the group table's selection into a filter for the contact table, choosing between
	 * a stored advanced search and a plain group filter.
	 */
	@SuppressWarnings("unchecked")
	private class GroupSelectionListener implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent e) {

			StructuredSelection selection = (StructuredSelection) e
					.getSelection();
			// Only the first element decides whether the advanced search runs, while the group
			// filter below is given the whole selection list.
			if (!selection.isEmpty()) {
				Object sel = selection.getFirstElement();
				if (sel instanceof DO_ContactGroup) {
					DO_ContactGroup cgp = (DO_ContactGroup) sel;
					// A group that has stored filter objects is treated as a saved search rather
					// than a plain list of members.
					List<DO_DaishoObject> filters = DH_ContactGroup_Handler
							.getInstance().getFilters(cgp);
					if (filters != null && !filters.isEmpty()) {
						// The search object is not kept after construction, and the return skips
						// the group filter so that only one of the two is applied.
						new AdvancedContactSearch(filters, cgp);
						return;
					}
				}

				// if we are here we are either filtering to ALL or a classical
				// group; fall back into the Filter on Groups filter.
				MultiPartFilterExpression filterExpr = new MultiPartFilterExpression(
						FilterExpr.E_Filter_Key.CONTACTLIST_GROUPFILTER);
				// The positive group list is the full selection; because the group table is
				// single-select, it holds one element, for example the all-contacts entry right
				// after construction.
				filterExpr.putSupportingObject(
						FilterExpr.E_Filter_Key.CONTACTGROUP_POSITIVE,
						selection.toList());

				FilterChangedEvent event = new FilterChangedEvent(this,
						filterExpr);

				contactVirtualTableViewer.filterChanged(event);

			} else {
				// no group selected, filter on nothing to get them all.
				contactVirtualTableViewer
						.filterChanged(new FilterChangedEvent(this, null));
			}
		}
	}

	/**
	 * Called by the owner when this composite gains focus; the colour comes from the calendar
	 * preferences.
	 */
	public void focusGained() {
		sash.setBackground(CalendarPreferenceStore.getInstance()
				.getActiveSashColor());
	}

	public void focusLost() {
		sash.setBackground(CalendarPreferenceStore.getInstance()
				.getInactiveSashColor());
	}

	/**
	 * The array needs two entries, one for each table, because SashForm rejects weights whose
	 * length differs from its number of children.
	 */
	public void setSashWeights(int[] sashWeights) {
		sash.setWeights(sashWeights);

	}

	public int[] getSashWeights() {
		return sash.getWeights();
	}

	/**
	 * Only the contact viewer's state is restored here, and sash weights travel separately through
	 * setSashWeights.
	 */
	public void setMemento(IMemento memento) {
		contactVirtualTableViewer.restoreState(memento);
	}

	/**
	 * Despite its name, this writes the contact viewer's state into the memento passed in and
	 * returns nothing.
	 */
	public void getMemento(IMemento memento) {
		contactVirtualTableViewer.saveState(memento);
	}

	/**
	 * Listeners see contact selections only, never group selections.
	 */
	public void addContactSelectionChangedListener(
			ISelectionChangedListener listener) {
		contactVirtualTableViewer.addSelectionChangedListener(listener);

	}

	public void removeContactSelectionChangedListener(
			ISelectionChangedListener listener) {
		contactVirtualTableViewer.removeSelectionChangedListener(listener);

	}

}
