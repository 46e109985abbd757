/*
 * Lets the user pick one or more contacts from a table and turns that choice into a filter. A
 * search field sits above a multi-select table of every contact, which is loaded once when the
 * widget is built. Each change to the text is copied into a shared ViewerFilter, which keeps only
 * the rows containing the text in their first, middle or last name or company. Selecting rows
 * chains one primary-key equality leaf per selected contact with OR and passes the result to
 * setFilter. An empty selection passes null.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui_core.tables.sorting.DS_ContactSorter;
import com.miberex.daisho.gui_core.tables.sorting.TableSortSelectionListener;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class DF_SingleContactFilter 
extends DaishoGuiFilter
implements ISelectionChangedListener {

	private Text filterText;
	private final static Logger log = Logger.getLogger(DF_SingleContactFilter.class);
	private static final DH_Contact_Handler CONTACT_HANDLER = DH_Contact_Handler.getInstance();

	private static final DO_Contact_Type CONTACT_TYPE = DO_Contact_Type.getInstance();
	private static final DA_DaishoAttrType PRIMARY_KEY_TYPE = CONTACT_TYPE.getPrimaryKeyType();
	private static final E_FilterOp EQUALS = E_FilterOp.EQ;
	
	/**
	 * Kept as a one-element array because TableViewer.setFilters takes an array. The same
	 * ContactFilter instance is reused, and only its search string changes.
	 */
	private final ContactFilter[] contactFilter = new ContactFilter[] { new ContactFilter() };
	private final Group group;
	private final TableViewer tableViewer;
	
	public DF_SingleContactFilter(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		group = new Group(this, SWT.NONE);
		FormData fd_group = new FormData();
		fd_group.bottom = new FormAttachment(100, 0);
		fd_group.right = new FormAttachment(100, 0);
		fd_group.top = new FormAttachment(0, 0);
		fd_group.left = new FormAttachment(0, 0);
		group.setLayoutData(fd_group);
		group.setLayout(new FormLayout());
		
		// MULTI lets several contacts be selected, and each one becomes one more OR term in
		// buildFilter.
		tableViewer = new TableViewer(group, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table table = tableViewer.getTable();
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, -7);
		fd_table.bottom = new FormAttachment(100, -7);
		fd_table.left = new FormAttachment(0, 7);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);

		DS_ContactSorter firstNameSorter = new DS_ContactSorter(DS_ContactSorter.E_ContactField.FIRST_NAME);
		DS_ContactSorter middleNameSorter = new DS_ContactSorter(DS_ContactSorter.E_ContactField.MIDDLE_NAME);
		DS_ContactSorter lastNameSorter = new DS_ContactSorter(DS_ContactSorter.E_ContactField.LAST_NAME);
		DS_ContactSorter companySorter = new DS_ContactSorter(DS_ContactSorter.E_ContactField.COMPANY);
		
		TableColumn firstNameColumn = new TableColumn(table, SWT.NONE);
		firstNameColumn.setWidth(150);
		firstNameColumn.setText(Messages.getString("DF_SingleContactFilter.0")); //$NON-NLS-1$
		new TableSortSelectionListener(tableViewer, firstNameColumn, firstNameSorter);
		
		TableColumn middleNameColumn = new TableColumn(table, SWT.NONE);
		middleNameColumn.setWidth(150);
		middleNameColumn.setText(Messages.getString("DF_SingleContactFilter.1")); //$NON-NLS-1$
		new TableSortSelectionListener(tableViewer, middleNameColumn, middleNameSorter);
		
		TableColumn lastNameColumn = new TableColumn(table, SWT.NONE);
		lastNameColumn.setWidth(150);
		lastNameColumn.setText(Messages.getString("DF_SingleContactFilter.2")); //$NON-NLS-1$
		// This listener is kept so the last-name column can be made the initial sort column at the
		// end of the constructor.
		TableSortSelectionListener lastNameSortListener = new TableSortSelectionListener(tableViewer, lastNameColumn, lastNameSorter);
		
		TableColumn companyColumn = new TableColumn(table, SWT.NONE);
		companyColumn.setWidth(150);
		companyColumn.setText(Messages.getString("DF_SingleContactFilter.3")); //$NON-NLS-1$
		new TableSortSelectionListener(tableViewer, companyColumn, companySorter);
		
		ContactContentProvider provider = new ContactContentProvider();
		tableViewer.setContentProvider(provider);
		tableViewer.setLabelProvider(provider);
		tableViewer.addSelectionChangedListener(this);
		
		// Contacts are loaded once here. A DaishoDB_Exception or NullPointerException is logged,
		// setInput is skipped, and the constructor carries on with an empty table.
		try {
			tableViewer.setInput(CONTACT_HANDLER.getAll(CONTACT_TYPE));
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (NullPointerException npe) {
			log.error(npe.getMessage());
			npe.printStackTrace();
		}
		
		Label contactListSearchLabel = new Label(group, SWT.NONE);
		FormData fd_contactListSearchLabel = new FormData();
		fd_contactListSearchLabel.top = new FormAttachment(0, 8);
		fd_contactListSearchLabel.left = new FormAttachment(0, 7);
		contactListSearchLabel.setLayoutData(fd_contactListSearchLabel);
		contactListSearchLabel.setText(Messages.getString("DF_SingleContactFilter.4")); //$NON-NLS-1$
		
		filterText = new Text(group, SWT.BORDER);
		// The table's top edge can only be attached once filterText exists, so this is set here.
		// The table sits 7 pixels below the search field.
		fd_table.top = new FormAttachment(filterText, 7);
		FormData fd_text = new FormData();
		fd_text.left = new FormAttachment(contactListSearchLabel, 6);
		fd_text.right = new FormAttachment(100, -7);
		fd_text.top = new FormAttachment(0, 5);
		filterText.setLayoutData(fd_text);
		
		filterText.addModifyListener(new LaggingModifyAdapter()  {
			@Override
			public void laggingModifyText(ModifyEvent e) {
				refreshTable();
			}
		});
		
		lastNameSortListener.chooseColumnForSorting();
	}

	/**
	 * Updates the shared filter's string and then sets the filters again, so that JFace refreshes
	 * the viewer and runs select on every contact with the new text.
	 */
	private void refreshTable() {
		String text = filterText.getText();
		contactFilter[0].setString(text);
		tableViewer.setFilters(contactFilter);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty so that no subclass check is performed for this widget.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * One object serves as both the content provider and the table label provider, so the
	 * constructor registers it twice.
	 */
	private class ContactContentProvider
	extends LabelProvider
	implements IStructuredContentProvider, ITableLabelProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// Only the first element is type-checked. A non-empty list starting with a DO_Contact
			// is returned as an array. An empty list or any other input returns null.
			if(inputElement instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> objects = (List<Object>) inputElement;
				if(!objects.isEmpty())
					if(objects.get(0) instanceof DO_Contact)
						return objects.toArray();
			}
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof DO_Contact) {
				DO_Contact contact = (DO_Contact) element;
				// The column indices follow the creation order in the constructor: 0 is first
				// name, 1 middle name, 2 last name and 3 company. Any other index yields null.
				switch(columnIndex) {
				case 0:
					return contact.getFirstName();
				case 1:
					return contact.getMiddleName();
				case 2:
					return contact.getLastName();
				case 3:
					return contact.getCompany();
				default:
					break;
				}
			}
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class ContactFilter extends ViewerFilter {

		private String string = null;
		
		public void setString(String string) {
			this.string = string;
		}
		
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// A null or empty search string lets every element through.
			if(string == null || string.equals("")) { //$NON-NLS-1$
				return true;
			} else if(element instanceof DO_Contact) {
				DO_Contact contact = (DO_Contact) element;
				// The match is a case-sensitive substring test. For example, "ann" matches the
				// last name "Hannon" but not the first name "Ann".
				return contact.getFirstName().contains( string ) || 
								contact.getMiddleName().contains( string ) || 
								contact.getLastName().contains( string ) || 
								contact.getCompany().contains( string );
			} else {
				return false;
			}
		}
		
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The selection is read from the viewer rather than from the event.
		ISelection iSelection = tableViewer.getSelection();
		if(iSelection instanceof StructuredSelection) {
			StructuredSelection selection = (StructuredSelection) iSelection;
			Object object = selection.getFirstElement();
			// A selection counts only when its first element is a contact or it is empty. An empty
			// selection gives an empty list, so buildFilter clears the filter with null.
			if(object instanceof DO_Contact || selection.isEmpty()) {
				buildFilter(selection.toList());
			} 
		}
	}

	/**
	 * Folds the selected keys from the left: contacts with keys k1, k2 and k3 give ((k1 OR k2) OR
	 * k3). Elements that are not contacts are skipped. If there are no contacts, the filter stays
	 * null, which clears it.
	 */
	private void buildFilter(List<?> objects) {
		FilterExpr filter = null;
		for(Object object : objects) {
			if(object instanceof DO_Contact) {
				DO_Contact contact = (DO_Contact) object;
				PrimaryKey key = contact.getPrimaryKey();
				FilterExpr newFilter = new BLeafFilter(PRIMARY_KEY_TYPE, EQUALS, key);
				if(filter == null)
					filter = newFilter;
				else
					filter = new FilterComposition(filter, E_LogOp.OR, newFilter);
			} 
		}
		setFilter(filter);
	}

	/**
	 * Sets the caption shown on the surrounding group box.
	 */
	public void setText(String string) {
		group.setText(string);
	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.SINGLE_CONTACT;
	}

}
