/*
 * Shows mails in a virtual SWT table, keeping one row per distinct non-empty sender address and
 * showing the sender name. The constructor wires a lazy content provider and a label provider to
 * the viewer, then loads rows by sending an event with no filter. Each later filterChanged call
 * has the content provider refetch and deduplicate the mails and set the row count, after which
 * the viewer is refreshed. Rows are then pulled one index at a time through updateElement.
 * Selection and double-click listener calls go straight to the viewer, and the mail handler and
 * mail type are static lookups shared by all instances.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DW_SimpleMailAddressTable extends Composite implements
		ISelectionProvider, IDaishoDoubleClik, IFilterChangedListener {

	/**
	 * Filled once by the static block and shared by every table; an exception there is only
	 * printed, and a field whose lookup failed stays null.
	 */
	private static DH_Mail_Handler emailHandler = null;
	private static DO_Mail_Type emailType = null;

	static {
		try {
			emailHandler = DH_Mail_Handler.getInstance();
			emailType = DO_Mail_Type.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final TableViewer tableViewer;
	private final MailListContentProvider contentProvider;

	public DW_SimpleMailAddressTable(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		// SWT.VIRTUAL makes the table ask for rows through updateElement only when they are shown;
		// SWT.MULTI lets getAllSelected return several mails.
		this.tableViewer = new TableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		this.contentProvider = new MailListContentProvider();
		this.tableViewer.setContentProvider(this.contentProvider);
		this.tableViewer.setLabelProvider(new MailListLabelProvider());
		// Runs the first load while the viewer is being built, so the table has a row count before
		// it is first drawn.
		this.filterChanged(new FilterChangedEvent(this));		

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {

	}

	/**
	 * Gives the sender address of the first selected mail, or null when nothing or no mail is
	 * selected.
	 */
	public String getSelectedAddress() {
		DO_Mail email = this.getSelectedEmail();
		if (email == null) {
			return null;
		}
		return email.getFromAddress();
	}
	
	public DO_Mail getSelectedEmail() {
		ISelection selection = this.tableViewer.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		if (selection instanceof StructuredSelection) {
			final StructuredSelection sSelection = (StructuredSelection) selection;
			Object object = sSelection.getFirstElement();
			if (object instanceof DO_Mail) {
				return (DO_Mail) object;
			}
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when the selection is empty or not structured; selected
	 * elements that are not mails are skipped.
	 */
	public List<DO_Mail> getAllSelected() {
		ISelection selection = this.tableViewer.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		if (selection instanceof StructuredSelection) {
			final StructuredSelection sSelection = (StructuredSelection) selection;
			List<DO_Mail> list = new ArrayList<DO_Mail>();
			for (Object object : sSelection.toArray()) {
				if (object instanceof DO_Mail) {
					list.add((DO_Mail) object);
				}
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Only column 0 has text, the sender name; any other column, or an element that is not a
	 * DO_Mail, gives null. The label provider calls this, so a subclass can override it to change
	 * the labels.
	 */
	protected String getColumnText(Object element, int columnIndex) {
		switch (columnIndex) {
		case 0:
			if (element instanceof DO_Mail) {
				DO_Mail email = (DO_Mail) element;
				return email.getFromName();
			} else {
				break;
			}
		}
		return null;
	}

	private class MailListContentProvider implements ILazyContentProvider,
			IFilterChangedListener {

		/**
		 * Holds the rows after deduplication, where a list index is the table row index; it is
		 * null until the first load succeeds.
		 */
		private List<DO_DaishoObject> objects = null;

		@Override
		public void filterChanged(FilterChangedEvent event) {

			if (event != null) {

				try {

					// Each call replaces the whole list; the casts below expect getAll to return
					// only DO_Mail objects for this type.
					objects = emailHandler.getAll(emailType, event.getFilter());
					List<DO_Mail> remlist = new ArrayList<DO_Mail>();
					
					// Drop mails without a sender address and mails whose
					// sender address already appeared earlier in the list
					for (int i = 0; i < objects.size(); i++) {
						// Example: addresses [a, b, a, "", b] put index 2 (found from i=0), index
						// 4 (from i=1) and the empty one (i=3) in remlist, which leaves [a, b]. An
						// entry can be added to remlist more than once, which removeAll tolerates.
						DO_Mail mail = (DO_Mail) objects.get(i);
						String fromaddress = mail.getFromAddress();
						if (fromaddress != null && fromaddress.isEmpty() == false) {
							for (int k = i + 1; k < objects.size(); k++) {
								DO_Mail nextmail = (DO_Mail) objects.get(k);
								String nextaddress = nextmail.getFromAddress();
								if (fromaddress.equals(nextaddress)) {
									remlist.add(nextmail);
								}
							}
						}
						else {
							remlist.add(mail);
						}
					}
					objects.removeAll(remlist);
					// The row count is all a virtual table needs up front; if getAll throws, the
					// old list and count are kept.
					tableViewer.setItemCount(objects.size());

				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void updateElement(int index) {
			// Guards the time before the first load and indexes past the end after the list has
			// shrunk.
			if (objects != null && index < objects.size()) {
				DO_DaishoObject object = objects.get(index);
				// Gives the viewer the element for this virtual row, and the label provider then
				// renders it.
				DW_SimpleMailAddressTable.this.tableViewer.replace(object,
						index);
			}
		}

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

	}

	private class MailListLabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			return DW_SimpleMailAddressTable.this.getColumnText(element, columnIndex);
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {

		}

		@Override
		public void dispose() {

		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {

		}
	}

	/**
	 * Selection listeners and selection access are forwarded to the viewer, so this composite can
	 * act as the selection provider for its rows.
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		this.tableViewer.addSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return this.tableViewer.getSelection();
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		this.tableViewer.removeSelectionChangedListener(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		this.tableViewer.setSelection(selection);
	}

	@Override
	public void filterChanged(FilterChangedEvent event) {
		// The provider must reset the row count before refresh redraws, or the viewer would work
		// with the old count.
		this.contentProvider.filterChanged(event);
		this.tableViewer.refresh();
	}

	@Override
	public void addDoubleClickListener(IDoubleClickListener listener) {
		this.tableViewer.addDoubleClickListener(listener);

	}

	@Override
	public void removeDoubleClickListener(IDoubleClickListener listener) {
		this.tableViewer.removeDoubleClickListener(listener);
	}
}
