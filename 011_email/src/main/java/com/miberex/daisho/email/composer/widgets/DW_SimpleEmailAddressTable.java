/*
 * Shows email addresses in a virtual SWT table, one row per address, formatted as the contact's
 * full name followed by the address in angle brackets, or as the bare address when the email's
 * dataset has no contact. A filter change goes through filterChanged: the inner content provider
 * fetches the matching emails through the shared static handler and sets the table's item count,
 * then the viewer is refreshed. The table then asks updateElement for each row it shows, and the
 * label provider routes each row's text back to getColumnText. The constructor sends one filter
 * event built from the widget itself, so rows appear at once. Selection and double-click listeners
 * are handed straight to the wrapped viewer.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.business.obj.DH_EmailAddress_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.gui.tables.IDoubleClickProvider;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.filters.IFilterChangedListener;
import com.miberex.tools.DB.DaishoDB_Exception;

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

/**
 * A simple virtual table listing email addresses as "Full Name &lt;address&gt;".
 */
public class DW_SimpleEmailAddressTable extends Composite implements ISelectionProvider, IDoubleClickProvider,
		IFilterChangedListener {

	// *** STATIC VARIABLES
	private static DH_EmailAddress_Handler emailHandler;
	private static DO_Email_Type emailType;
	static {
		// Both singletons are fetched once and shared by every table; if either lookup throws, the
		// trace is printed and that field stays null.
		try {
			emailHandler = DH_EmailAddress_Handler.getInstance();
			emailType = DO_Email_Type.getInstance();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// *** INSTANCE VARIABLES...
	protected final TableViewer tableViewer;
	/**
	 * Kept as a field so filterChanged can reach the provider's reload method, which the viewer's
	 * content-provider interface does not expose.
	 */
	private final ContactListContentProvider contentProvider;

	public DW_SimpleEmailAddressTable(final Composite parent, final int style) {
		super(parent, style);
		this.setLayout(new FillLayout());

		// SWT.VIRTUAL makes the table create rows only when they are shown, which is why a lazy
		// content provider and setItemCount are used instead of an input.
		this.tableViewer = new TableViewer(this, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		// The provider must exist before the initial filter call below, since filterChanged
		// forwards to it and it sets the item count on this viewer.
		this.contentProvider = new ContactListContentProvider();
		this.tableViewer.setContentProvider(contentProvider);
		this.tableViewer.setLabelProvider(new ContactListLabelProvider());

		// *** REFILTER TO GET OUR ENTRIES IN....
		this.filterChanged(new FilterChangedEvent(this));
	}

	// ************************************************************************

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * return properly formatted email address string...
	 * 
	 * @return
	 */
	public String getSelectedAddress() {
		// Yields null when nothing is selected or the first selected element is not an email,
		// because generateNameEmailString returns null for a null email.
		final DO_Email email = this.getSelectedEmail();
		return generateNameEmailString(email);
	}

	/**
	 * returns the currently selected email object...
	 * 
	 * @return
	 */
	public DO_Email getSelectedEmail() {
		final ISelection selection = this.tableViewer.getSelection();

		// Only the first element of a structured selection counts; an empty selection or a first
		// element of another type gives null.
		if (!selection.isEmpty() && selection instanceof StructuredSelection) {
			final StructuredSelection sSelection = (StructuredSelection) selection;
			final Object object = sSelection.getFirstElement();
			if (object instanceof DO_Email)
				return (DO_Email) object;
		}
		return null;
	}

	/**
	 * Format as <Full Name> <email address>
	 * 
	 * @param email
	 * @return
	 */
	private String generateNameEmailString(final DO_Email email) {

		// Example: full name "Ann  Lee" with address ADDR first becomes "Ann  Lee <ADDR>", and the
		// whitespace collapse below turns it into "Ann Lee <ADDR>".
		if (email != null) {
			// Assumes every email has a dataset; a dataset without a contact gives the bare address.
			final DO_Contact contact = email.getDaishoDataset().getDaishoContact();
			final String emailAddr = email.getEmailAddress();
			if (contact == null)
				return emailAddr;
			final String fullName = contact.getFullName();
			final String nameEmail = fullName + " <" + emailAddr + ">"; //$NON-NLS-1$ //$NON-NLS-2$
			// Every run of whitespace, including tabs or newlines inside the name or the address,
			// becomes a single space.
			return nameEmail.replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return null;
	}

	protected String getColumnText(final Object element, final int columnIndex) {
		// Only column 0 has text; other columns and elements that are not emails fall through to
		// null.
		switch (columnIndex) {
		case 0:
			if (element instanceof DO_Email) {
				final DO_Email email = (DO_Email) element;
				return generateNameEmailString(email);
			}
		}

		return null;
	}

	// ************************************************************************
	/**
	 * Lazy content provider that loads the email addresses matching the current filter.
	 */
	private class ContactListContentProvider implements ILazyContentProvider, IFilterChangedListener {

		/**
		 * Null until the first successful load; each filter change replaces the whole list, and a
		 * failed load keeps the previous list and item count.
		 */
		private List<DO_DaishoObject> objects = null;

		public void filterChanged(final FilterChangedEvent event) {

			// A null event is ignored, leaving the current rows untouched.
			if (event != null) try {
				this.objects = DW_SimpleEmailAddressTable.emailHandler.getAll(emailType, event.getFilter());
				tableViewer.setItemCount(this.objects.size());
			}
			catch (final DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}

		public void updateElement(final int index) {
			// Guards against rows requested before any list has loaded or past its end; such rows
			// are left without an element.
			if (this.objects != null && index < this.objects.size()) {
				final DO_DaishoObject object = this.objects.get(index);
				// Supplies the element for this virtual row; the label provider then renders its
				// text.
				tableViewer.replace(object, index);
			}
		}

		public void dispose() {
		}

		/**
		 * No input is ever set on the viewer; data arrives only through filter events, so input
		 * changes need no handling.
		 */
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}

	}

	/**
	 * Label provider delegating the column text to the table.
	 */
	private class ContactListLabelProvider implements ITableLabelProvider {

		public void addListener(final ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(final Object element, final String property) {
			return false;
		}

		public void removeListener(final ILabelProviderListener listener) {
		}

		public String getColumnText(final Object element, final int columnIndex) {
			// Delegates to the outer protected method, so a subclass that overrides getColumnText
			// changes the text of every row.
			return DW_SimpleEmailAddressTable.this.getColumnText(element, columnIndex);
		}

		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}
	}

	// ---------------------------------------------------------------------------
	// Selection provider methods...
	// ---------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.
	 * ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		this.tableViewer.addSelectionChangedListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		// The selection is the viewer's own, so listeners receive the row objects loaded by the
		// content provider.
		return this.tableViewer.getSelection();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.
	 * ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
		this.tableViewer.removeSelectionChangedListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(final ISelection selection) {
		this.tableViewer.setSelection(selection);
	}

	// ---------------------------------------------------------------------------
	// Filter Changed Listener Methods
	// ---------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see
	 * com.miberex.daisho.gui_core.filters.IFilterChangedListener#filterChanged(com.miberex.daisho.
	 * gui_core.filters.FilterChangedEvent)
	 */
	public void filterChanged(final FilterChangedEvent event) {
		// Reload comes first so the item count is set before refresh asks the table to fill its
		// visible rows again.
		this.contentProvider.filterChanged(event);
		this.tableViewer.refresh();

	}

	// ---------------------------------------------------------------------------
	// Double Click Provider Methods
	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see
	 * com.miberex.daisho.gui.tables.IDoubleClickProvider#addDoubleClickListener(org.eclipse.jface.viewers.IDoubleClickListener
	 * )
	 */
	public void addDoubleClickListener(final IDoubleClickListener listener) {
		// Listeners attach directly to the viewer, so they get its double-click events with the
		// row objects as selection.
		this.tableViewer.addDoubleClickListener(listener);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.miberex.daisho.gui.tables.IDoubleClickProvider#removeDoubleClickListener(org.eclipse.jface.viewers
	 * .IDoubleClickListener)
	 */
	public void removeDoubleClickListener(final IDoubleClickListener listener) {
		this.tableViewer.removeDoubleClickListener(listener);
	}

}
