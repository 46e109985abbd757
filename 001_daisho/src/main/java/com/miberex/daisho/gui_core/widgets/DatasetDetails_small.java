/*
 * Shows a small composite with a one-column table of one kind of entry and a column of New, Edit,
 * Delete and Close buttons beside it. The entries are the telephones, faxes, mobiles, emails or
 * websites of a dataset, or the business or private datasets of a contact. The window type given
 * to a constructor picks which DTH_DependentObject_TableHandler filter fills the table and which
 * dialog New and Edit open. The New, Edit and Delete actions and every selection change end in
 * updateButtons. It enables Edit and Delete only while a row is selected and, for telephones,
 * emails and websites, makes the selected row the default. After each dialog the handler is
 * refreshed and the parent is shown and focused again, and text passed in by the caller can open a
 * prefilled new-entry dialog right after construction.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;
import com.miberex.daisho.gui_core.dialogs.ContactAddDataset;
import com.miberex.daisho.gui_core.dialogs.ContactNewEditDetail;
import com.miberex.daisho.gui_core.dialogs.ContactNewEditTelephone;
import com.miberex.daisho.gui_core.tables.DTH_DependentObject_TableHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Composite subclass for displaying dataset details.
 */

public class DatasetDetails_small extends Composite {
	/**
	 * The dataset whose telephones, emails or websites are listed; only the first constructor sets
	 * it, and updateDefault, the telephone, email and website actions and checkInputValue all work
	 * on it.
	 */
	private DO_Dataset daishoDataset;
	/**
	 * The contact whose business or private datasets are listed; the two contact constructors set
	 * it, and the dataset actions and canDeleteDataset read its lists.
	 */
	private DO_Contact daishoContact;
	/**
	 * The SWT table inside viewer; its selection index drives the button state and guards the edit
	 * and delete actions.
	 */
	private Table table;
	Integer[] order;
	private Button closeButton;
	private Button deleteButton;
	private Button editButton;
	private Button newButton;
	protected Object result;
	/**
	 * Text handed in by the caller; when it is neither null nor empty, checkInputValue offers it
	 * to a new-entry dialog. It stays null with the constructor that takes no text.
	 */
	private String input;
	Logger log = Logger.getLogger(DatasetDetails_small.class);
	
	/**
	 * Selects the kind of entry shown; every switch in this class branches on it, and the
	 * telephone dialogs receive it directly.
	 */
	private E_Dataset_Window_Type windowType;
	private TableViewer viewer;
	/**
	 * Fills the viewer using the filter and field order set on it, returns the selected domain
	 * object, and re-reads the rows on refresh after each dialog.
	 */
	private DTH_DependentObject_TableHandler tableHandler;

	/**
	 * Show all dependent objects of one type of a dataset.
	 * @param parent
	 * @param style
	 * @param newDaishoDataset
	 * @param type
	 * @param incomingText
	 */
	
	public DatasetDetails_small(Composite parent, int style, DO_Dataset newDaishoDataset, E_Dataset_Window_Type type, String incomingText) {
		// The fields are assigned before initializeComponents, which reads windowType,
		// daishoDataset and input to build and fill the table.
		super(parent, style);
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;
		setLayout(formLayout);
		daishoDataset = newDaishoDataset;
		windowType = type;
		input = incomingText;

		initializeComponents();
	}

	/**
	 * Lists a contact's datasets when type is BUSINESS_DATASET or PRIVATE_DATASET; the text is
	 * kept for checkInputValue, which acts only on the telephone, email and website types.
	 */
	public DatasetDetails_small(Composite parent, int style, DO_Contact newDaishoContact, E_Dataset_Window_Type type, String incomingText) {
		super(parent, style);
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		daishoContact = newDaishoContact;
		windowType = type;
		input = incomingText;

		initializeComponents();
	}


	/**
	 * Show all datasets of one type.
	 * @param parent
	 * @param style
	 * @param newDaishoContact
	 * @param type
	 */
	
	public DatasetDetails_small(Composite parent, int style, DO_Contact newDaishoContact, E_Dataset_Window_Type type) {
		// Without text, input stays null, so checkInputValue opens nothing after the table is
		// built.
		super(parent, style);
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		daishoContact = newDaishoContact;
		windowType = type;

		initializeComponents();
	}
	

	/**
	 * The components and the contents of the window is rendered. 
	 */
	private void initializeComponents() {

		/* Add button */		
		newButton = new Button(this, SWT.NONE);
		// Telephone, mobile and fax share one path because newTelephone hands windowType on to its
		// dialog. The other types map one-to-one, and updateButtons runs afterwards so the button
		// state matches the refreshed table.
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				switch(windowType) {
				case TELEPHONE:
				case MOBILE:
				case FAX:
					newTelephone();
					break;
				case EMAIL:
					newEmail();
					break;
				case WEBSITE:
					newWebsite();
					break;
				case BUSINESS_DATASET:
				case PRIVATE_DATASET:
					newDataset();
					break;
				default:
					break;
				}
				updateButtons();
			}
		});
		FormData newButtonData = new FormData();
		// The buttons take the strip from x=285 to the right edge, while the table covers 0 to
		// 280, leaving a 5-pixel gap between them.
		newButtonData.left = new FormAttachment(0, 285);
		newButtonData.right = new FormAttachment(100, 0);
		newButton.setLayoutData(newButtonData);
		newButton.setText(Messages.getString("DatasetDetails_small.0")); //$NON-NLS-1$

		/* Edit button */
		editButton = new Button(this, SWT.NONE);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Guards the dispatch because each edit method casts tableHandler.getSelection()
				// to the type shown in this window.
				if (table.getSelectionIndex() > -1) {
					switch(windowType) {
					case TELEPHONE:
					case MOBILE:
					case FAX:
						editTelephone();
						break;
					case EMAIL:
						editEmail();
						break;
					case WEBSITE:
						editWebsite();
						break;
					case BUSINESS_DATASET:
					case PRIVATE_DATASET:
						editDataset();
						break;
					default:
						break;
					}
				}
				updateButtons();
			}
		});
		// Starts disabled until a row is selected; updateButtons switches it on and off.
		editButton.setEnabled(false);
		FormData editButtonData = new FormData();
		// Each lower button copies the left and right edges of the one above and sits 5 pixels
		// under it, so the four buttons form one column.
		editButtonData.right = new FormAttachment(newButton, 0, SWT.RIGHT);
		editButtonData.left = new FormAttachment(newButton, 0, SWT.LEFT);
		editButtonData.top = new FormAttachment(newButton, 5, SWT.BOTTOM);
		editButton.setLayoutData(editButtonData);
		editButton.setText(Messages.getString("DatasetDetails_small.1")); //$NON-NLS-1$


		/* Delete button */
		deleteButton = new Button(this, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same guard as Edit: the delete methods cast the selection and read its default
				// flag, which needs a selected row.
				if (table.getSelectionIndex() > -1) {
					switch(windowType) {
					case TELEPHONE:
					case MOBILE:
					case FAX:
						deleteTelephone();
						break;
					case EMAIL:
						deleteEmail();
						break;
					case WEBSITE:
						deleteWebsite();
						break;
					case BUSINESS_DATASET:
					case PRIVATE_DATASET:
						deleteDataset();
						break;
					default:
						break;
					}
				}
				updateButtons();
			}
		});
		deleteButton.setEnabled(false);
		FormData deleteButtonData = new FormData();
		deleteButtonData.right = new FormAttachment(editButton, 0, SWT.RIGHT);
		// For a top attachment, SWT.DEFAULT uses the adjacent edge, the bottom of Edit, which
		// gives the same result as the explicit SWT.BOTTOM used for Edit.
		deleteButtonData.top = new FormAttachment(editButton, 5, SWT.DEFAULT);
		deleteButtonData.left = new FormAttachment(editButton, 0, SWT.LEFT);
		deleteButton.setLayoutData(deleteButtonData);
		deleteButton.setText(Messages.getString("DatasetDetails_small.2")); //$NON-NLS-1$


		/* Close button */
		closeButton = new Button(this, SWT.NONE);
		FormData closeButtonData = new FormData();
		closeButtonData.right = new FormAttachment(deleteButton, 0, SWT.RIGHT);
		closeButtonData.top = new FormAttachment(deleteButton, 5, SWT.DEFAULT);
		closeButtonData.left = new FormAttachment(deleteButton, 0, SWT.LEFT);
		closeButton.setLayoutData(closeButtonData);
		closeButton.setText("Close"); //$NON-NLS-1$
		closeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Hides the parent rather than disposing it, so it can be shown again; the action
				// methods set it visible after their dialogs.
				getParent().setVisible(false);
			}

		});

		/* Table */

		FormData tableData = new FormData();
		// The table's top lines up with New and its bottom with Close, so it spans the full height
		// of the button column.
		tableData.top = new FormAttachment(newButton, 0, SWT.TOP);
		tableData.right = new FormAttachment(0, 280);
		tableData.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		tableData.left = new FormAttachment(0, 0);

		viewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
			}
		});	
		// Any selection change reaches updateButtons, so clicking a telephone, email or website
		// row also makes that entry the default through updateDefault.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
			}
		});	

		// The buttons were built first because the table's FormData attaches to them by reference.
		table = viewer.getTable();
		table.setLayoutData(tableData);
		Integer[] fields = null;

		TableColumn[] columns = null;

		int phonefilter = -1;
		String heading = "";
		// Telephone, fax and mobile fall through to share the table setup
		switch (windowType) {
		// Example: TELEPHONE sets filter 1 and its heading, then falls into FAX and MOBILE, where
		// both -1 checks are false. Only the shared setup then runs, with filter 1. FAX alone
		// gives 3 and MOBILE alone gives 2.
		case TELEPHONE:
			phonefilter = 1;
			heading = Messages.getString("DatasetDetails_small.4"); //$NON-NLS-1$
		case FAX:
			if (phonefilter == -1) {
				phonefilter = 3;
				heading = Messages.getString("DatasetDetails_small.5"); //$NON-NLS-1$
			}
		case MOBILE:
			if (phonefilter == -1) {
				phonefilter = 2;
				heading = Messages.getString("DatasetDetails_small.6"); //$NON-NLS-1$
			}
			// One column, the personal format attribute; setFilter and setFieldOrder come before
			// populate so the rows are restricted and ordered as they are filled.
			fields = new Integer[] {	DO_Telephone_Type.E_DaishoTelephoneAttr.PERSONAL_FORMAT.def.getAttrID()};
			tableHandler = new DTH_DependentObject_TableHandler(viewer, DO_Dataset_Type.getInstance(), daishoDataset);
			tableHandler.setFilter(phonefilter);
			tableHandler.setFieldOrder(fields);
			tableHandler.populate();
			columns = table.getColumns();
			// The heading can only be set here because populate is what creates the table's
			// columns.
			columns[0].setText(heading); 
			break;	
		case EMAIL:
			fields = new Integer[] {	DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()};
			tableHandler = new DTH_DependentObject_TableHandler(viewer, DO_Dataset_Type.getInstance(), daishoDataset);
			tableHandler.setFilter(4); // To set email filter
			tableHandler.setFieldOrder(fields);
			tableHandler.populate();
			columns = table.getColumns();
			columns[0].setText(Messages.getString("DatasetDetails_small.8")); //$NON-NLS-1$
			break;	
		case WEBSITE:
			fields = new Integer[] {	DO_Website_Type.E_DaishoWebsiteAttr.WEBSITE_ADDRESS.def.getAttrID()};
			tableHandler = new DTH_DependentObject_TableHandler(viewer, DO_Dataset_Type.getInstance(), daishoDataset);
			tableHandler.setFilter(5); // To set website filter
			tableHandler.setFieldOrder(fields);
			tableHandler.populate();
			columns = table.getColumns();
			columns[0].setText(Messages.getString("DatasetDetails_small.10")); //$NON-NLS-1$
			break;	
		case BUSINESS_DATASET:
			// Dataset lists hang off the contact rather than a dataset, and the contact's business
			// filter constant selects which of its datasets appear.
			tableHandler = new DTH_DependentObject_TableHandler(viewer, DO_Dataset_Type.getInstance(), daishoContact);
			fields = new Integer[] {	DO_Dataset_Type.E_DaishoDatasetAttr.NAME.def.getAttrID()};
			tableHandler.setFilter(DO_Contact.DEP_BUSINESS_DATASETS_FILTER);
			tableHandler.setFieldOrder(fields);
			tableHandler.populate();
			columns = table.getColumns();
			columns[0].setText(Messages.getString("DatasetDetails_small.12")); //$NON-NLS-1$
			break;	
		case PRIVATE_DATASET:
			tableHandler = new DTH_DependentObject_TableHandler(viewer, DO_Dataset_Type.getInstance(), daishoContact);
			fields = new Integer[] {	DO_Dataset_Type.E_DaishoDatasetAttr.NAME.def.getAttrID()};
			tableHandler.setFilter(DO_Contact.DEP_PRIVATE_DATASETS_FILTER);
			tableHandler.setFieldOrder(fields);
			tableHandler.populate();
			columns = table.getColumns();
			columns[0].setText(Messages.getString("DatasetDetails_small.12")); //$NON-NLS-1$
			break;	
		default:
			break;
		}
				
		// Reads the first column created by populate; a width of 276 keeps it within the 280-pixel
		// table area.
		table.getColumns()[0].setWidth(276);
		// Runs with nothing selected, so Edit and Delete stay disabled. checkInputValue comes last
		// so the table already holds the existing rows when a new-entry method checks getItemCount
		// to decide the default.
		updateButtons();
		checkInputValue();
	} //End of initializeComponents

	/**
	 * Fill the table with the datasets of the contact.
	 * @param table
	 */
	private void fillDataset(Table table) {
		// Two columns, the name and the default flag, in the same order as the headers added
		// below.
		Integer[] fields = new Integer[] {	DO_Dataset_Type.E_DaishoDatasetAttr.NAME.def.getAttrID(), 
											DO_Dataset_Type.E_DaishoDatasetAttr.IS_DEFAULT.def.getAttrID()};
					
		List<DO_Dataset> list;
		// A business window reads business datasets and a private window reads private ones; any
		// other type returns before the table is touched.
		if (windowType == E_Dataset_Window_Type.BUSINESS_DATASET) {
			list = daishoContact.getBusinessDatasets();
		} else {
			if (windowType != E_Dataset_Window_Type.PRIVATE_DATASET)	
				return;
			list = daishoContact.getPrivateDatasets();
		}
		setTableHeader(table, new String[] {Messages.getString("DatasetDetails_small.12"), Messages.getString("DatasetDetails_small.13")} ); //$NON-NLS-1$ //$NON-NLS-2$
		TableColumn[] columns = table.getColumns();
		// Index 1 is the second header added just above, assuming the table had no columns before;
		// it is narrowed to 70 pixels for the default flag.
		columns[1].setWidth(70);
				
		// The copy into a List<DO_DaishoObject> is needed because Java generics are invariant: a
		// List<DO_Dataset> cannot be passed where fillTable expects the wider element type.
		List<DO_DaishoObject> do_list = new ArrayList<DO_DaishoObject>();
		for (DO_Dataset dataset: list) {
			do_list.add(dataset);
		}
		fillTable(table, do_list, fields);
	}

	/**
	 * Set the table header
	 * @param table
	 * @param header
	 */
	private void setTableHeader(Table table, String[] header) {
		// Adds one centered column per header string, each packed to its text width; existing
		// columns are kept, so the new ones follow them.
		for (int i=0; i < header.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.CENTER);
			tc.setText(header[i]);
			tc.pack();
		}	
	}
	
	/**
	 * Fill the table with data.
	 * @param table
	 * @param objects
	 * @param fields
	 */
	private void fillTable(Table table, List<DO_DaishoObject> objects, Integer[] fields) {
		// Old items are disposed before the new ones are added, so a refill replaces the rows
		// instead of appending to them.
		Object[][] data = getElements(objects, fields);
		for (TableItem item : table.getItems())
			item.dispose();
		
		// One buffer of fields.length cells is reused for every row. Each cell holds the
		// attribute's get() text, so every value from getElements must be a DA_DaishoAttr.
		String[] line = new String[fields.length];
		for (Object[] row: data) {
			TableItem item = new TableItem(table, SWT.NONE);
			int column = 0;
			for (Object element: row) {
				line[column++] = ((DA_DaishoAttr) element).get();
			}
			item.setText(line);
		}
	}
	
	/**
	 * Get all the data for the given fields.
	 * @param objects
	 * @param fieldOrder
	 * @return
	 */
	private Object[][] getElements(List<DO_DaishoObject> objects, Integer[] fieldOrder) {
		// Rows follow the list order and columns follow fieldOrder. Three objects with two field
		// IDs give a 3×2 array, where [i][j] is getAttr(fieldOrder[j]) of object i. An empty list
		// gives zero rows.
		Object[][] ret = new Object[objects.size()][fieldOrder.length];
		for (int i = 0; i < objects.size(); i++)
			for (int j = 0; j < fieldOrder.length; j++)
				ret[i][j] = (objects.get(i)).getAttr(fieldOrder[j]);
		return ret;
	}
	
	/**
	 * Update buttons when table selection changes.
	 */
	private void updateButtons() {
		if (table.getSelectionIndex() != -1) {
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
			// Each time a row is selected, it also becomes the default entry of its kind.
			updateDefault();
		}
		else {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}
	
	/**
	 * Update the is-default-value for dependent objects.
	 * Depending on which new default is selected (done by selection in table), the current default objects are reset to default=false.
	 */
	private void updateDefault() {
		// instanceof is false for null, so an empty selection, like a dataset, leaves every
		// default unchanged.
		DO_DaishoObject object = tableHandler.getSelection();
		if (object instanceof DO_Telephone) {
			DO_Telephone telephone = (DO_Telephone) object;
			// The reset for telephones is scoped by both object type and telephone type. It runs
			// before setDefault(true), so the selection ends as the default even if the reset
			// reaches it, and addForStoring then queues the changed telephone with the dataset.
			daishoDataset.setOtherDepObjectNoDefault(telephone.getObjectType(), telephone.getTelephoneType());
			telephone.setDefault(true);
			daishoDataset.addForStoring(telephone, null);
			return;
		} 
		else if (object instanceof DO_Email) {
			DO_Email email = (DO_Email) object;
			// Email and website resets are scoped by object type only.
			daishoDataset.setOtherDepObjectNoDefault(email.getObjectType());
			email.setDefault(true);
			daishoDataset.addForStoring(email, null);
			return;
		}
		else if (object instanceof DO_Website) {
			DO_Website website = (DO_Website) object;
			daishoDataset.setOtherDepObjectNoDefault(website.getObjectType());
			website.setDefault(true);
			daishoDataset.addForStoring(website, null);
			return;
			}
		else if (object instanceof DO_Dataset) {
		}
		return;
	}

	/**
	 * Add new email to dataset.  
	 */
	private void newEmail() {
		// An empty table means this is the first email, so it is marked default before the dialog
		// opens.
		DO_Email daishoEmail = DO_Email_Type.getInstance().createNewObj();
		
		if (table.getItemCount() == 0)
			daishoEmail.setDefault(true);
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		// The new-entry paths pass 1 and a freshly created object, while the edit paths pass 2 and
		// the selected existing object.
		ContactNewEditDetail addNewEmail = new ContactNewEditDetail(shellNew, E_Dataset_Window_Type.EMAIL, 1);
		addNewEmail.setDataset(daishoDataset);
		addNewEmail.setEmail(daishoEmail);
		// The dialog opens at the mouse pointer; the refresh and focus steps below run once open
		// returns.
		addNewEmail.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}
	
	/**
	 * Add new email to dataset.  
	 * @param incomingText 
	 */
	private void newEmail(String incomingText) {
		// Same as newEmail, except that the dialog also receives incomingText; checkInputValue
		// calls this variant.
		DO_Email daishoEmail = DO_Email_Type.getInstance().createNewObj();
		
		if (table.getItemCount() == 0)
			daishoEmail.setDefault(true);
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactNewEditDetail addNewEmail = new ContactNewEditDetail(shellNew, E_Dataset_Window_Type.EMAIL, 1, incomingText);
		addNewEmail.setDataset(daishoDataset);
		addNewEmail.setEmail(daishoEmail);
		addNewEmail.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}
		
	/**
	 * Add new website to dataset.  
	 */
	private void newWebsite() {
		// As with email, the first website added to an empty table is marked default.
		DO_Website daishoWebsite = DO_Website_Type.getInstance().createNewObj();
		
		if (table.getItemCount() == 0)
			daishoWebsite.setDefault(true);
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactNewEditDetail addNewWebsite = new ContactNewEditDetail(shellNew, E_Dataset_Window_Type.WEBSITE, 1);
		addNewWebsite.setDataset(daishoDataset);
		addNewWebsite.setWebsite(daishoWebsite);
		addNewWebsite.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}
	
	/**
	 * Add new website to dataset.
	 * @param incomingText 
	 */
	private void newWebsite(String incomingText) {
		// Text-carrying variant of newWebsite used by checkInputValue.
		DO_Website daishoWebsite = DO_Website_Type.getInstance().createNewObj();
		
		if (table.getItemCount() == 0)
			daishoWebsite.setDefault(true);
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactNewEditDetail addNewWebsite = new ContactNewEditDetail(shellNew, E_Dataset_Window_Type.WEBSITE, 1, incomingText);
		addNewWebsite.setDataset(daishoDataset);
		addNewWebsite.setWebsite(daishoWebsite);
		addNewWebsite.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}

	/**
	 * Create new telephone and add it to the dataset.  
	 */
	private void newTelephone() {
		// The table holds only this window's telephone type, so an empty table means the new
		// telephone is the first of that type and becomes default.
		DO_Telephone daishoTelephone = DO_Telephone_Type.getInstance().createNewObj();
		
		if (table.getItemCount() == 0)
			daishoTelephone.setDefault(true);
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		// windowType is passed through so that one dialog class serves telephone, mobile and fax.
		ContactNewEditTelephone addNewTelephone = new ContactNewEditTelephone(shellNew, windowType, 1);
		addNewTelephone.setDataset(daishoDataset);
		addNewTelephone.setTelephone(daishoTelephone);
		addNewTelephone.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}

	

	/**
	 * Create new telephone and add it to the dataset.  
	 * @param incomingText 
	 */
	private void newTelephone(String incomingText) {
		// Text-carrying variant of newTelephone used by checkInputValue.
		DO_Telephone daishoTelephone = DO_Telephone_Type.getInstance().createNewObj();
		
		if (table.getItemCount() == 0)
			daishoTelephone.setDefault(true);
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactNewEditTelephone addNewTelephone = new ContactNewEditTelephone(shellNew, windowType, 1, incomingText);
		addNewTelephone.setDataset(daishoDataset);
		addNewTelephone.setTelephone(daishoTelephone);
		addNewTelephone.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}

	

	
	
	/**
	 * Add new dataset object.  
	 */
	private void newDataset() {
		// This local shadows the field: the new dataset goes to ContactAddDataset together with
		// the contact, and the field itself is not touched.
		DO_Dataset daishoDataset = DO_Dataset_Type.getInstance().createNewObj();
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactAddDataset addNewDataset = new ContactAddDataset(shellNew, daishoContact, daishoDataset, windowType, 1);
		addNewDataset.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}

	/**
	 * Edit the dataset selected in the dataset list.
	 */
	private void editDataset() {
		// The cast holds because the edit listener calls this only in dataset windows and only
		// with a row selected.
		DO_Dataset daishoDataset = (DO_Dataset) tableHandler.getSelection();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactAddDataset editDataset = new ContactAddDataset(shellNew, daishoContact, daishoDataset, windowType, 2);
		editDataset.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}

	/**
	 * Change email of existing dataset object.  
	 */
	private void editEmail() {
		// The selected email object itself goes to the dialog, together with mode 2 and the same
		// dataset.
		DO_Email daishoEmail = (DO_Email) tableHandler.getSelection();
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactNewEditDetail addNewEmail = new ContactNewEditDetail(shellNew, E_Dataset_Window_Type.EMAIL, 2);
		addNewEmail.setDataset(daishoDataset);
		addNewEmail.setEmail(daishoEmail);
		addNewEmail.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}

	

	/**
	 * Edit website of existing dataset object.  
	 */
	private void editWebsite() {
		DO_Website daishoWebsite = (DO_Website) tableHandler.getSelection();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactNewEditDetail editWebsite = new ContactNewEditDetail(shellNew, E_Dataset_Window_Type.WEBSITE, 2);
		editWebsite.setDataset(daishoDataset);
		editWebsite.setWebsite(daishoWebsite);
		editWebsite.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}


	/**
	 * Edit telephone of existing dataset object.  
	 */
	private void editTelephone() {
		// The selected telephone and windowType go to the telephone dialog in mode 2.
		DO_Telephone daishoTel = (DO_Telephone) tableHandler.getSelection();
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew =  (window.getShell());
		ContactNewEditTelephone editTelephone = new ContactNewEditTelephone(shellNew, windowType, 2);
		editTelephone.setDataset(daishoDataset);
		editTelephone.setTelephone(daishoTel);
		editTelephone.open(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}


	/**
	 * Delete the selected email from the dataset.  
	 */
	private void deleteEmail() {
		// The default flag is read before deletion; if the removed email was the default,
		// setNewDefaultEmail promotes the first email still listed.
		DO_Email daishoEmail = (DO_Email) tableHandler.getSelection();
		boolean wasDefault = daishoEmail.isDefault(); 
		daishoDataset.deleteFromDependentObj(daishoEmail, null);
		
		if (wasDefault)
			setNewDefaultEmail();
		
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}


	/**
	 * Delete the selected website from the dataset.  
	 */
	private void deleteWebsite() {
		DO_Website daishoWebsite = (DO_Website) tableHandler.getSelection();
		boolean wasDefault = daishoWebsite.isDefault(); 
		daishoDataset.deleteFromDependentObj(daishoWebsite, null);
		
		if (wasDefault)
			setNewDefaultWebsite();
		
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}



	/**
	 * Delete the selected telephone from the dataset.
	 */
	private void deleteTelephone() {
		DO_Telephone daishoTelephone = (DO_Telephone) tableHandler.getSelection();
		boolean wasDefault = daishoTelephone.isDefault(); 
		// The telephone type is saved along with the default flag, so the replacement default is
		// chosen among telephones of the same type.
		int type = daishoTelephone.getTelephoneType();
		daishoDataset.deleteFromDependentObj(daishoTelephone, null);
		
		if (wasDefault)
			setNewDefaultTelephone(type);
		
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}

		

	
	
	/**
	 * Delete existing dataset object.  
	 */
	private void deleteDataset() {
		DO_Dataset daishoDataset = (DO_Dataset) tableHandler.getSelection();
		boolean canDelete = false;
		
		// A default dataset is refused with an error dialog. A non-default one still has to pass
		// canDeleteDataset, which shows its own error when the dataset is the last of its kind.
		if (!daishoDataset.getIsDefault()) {
			if (canDeleteDataset(daishoDataset))
				canDelete = true;
		} else {
			canDelete = false;
			MessageDialog.openError(getShell(), Messages.getString("DatasetDetails_small.14"), Messages.getString("DatasetDetails_small.15")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (canDelete) {
			// The dataset is removed from the contact; the local variable shadows the
			// daishoDataset field.
			daishoContact.deleteFromDependentObj(daishoDataset, null);
		} 
		
		/* Update table */
		tableHandler.refresh();
		getParent().setVisible(true);
		getParent().forceFocus();
	}

	
	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}


	/**
	 * Set a new default for email object.
	 */
	private void setNewDefaultEmail() {
		// Picks the first email still listed; with none left, nothing is changed or stored.
		List<DO_Email> list = daishoDataset.getEmails();
		if (list.size() > 0) {
			list.get(0).setDefault(true);
			daishoDataset.addForStoring(list.get(0), null);
		}
	}


	/**
	 * Set a new default for website object.  
	 */
	private void setNewDefaultWebsite() {
		List<DO_Website> list = daishoDataset.getWebsites();
		if (list.size() > 0) {
			list.get(0).setDefault(true);
			daishoDataset.addForStoring(list.get(0), null);
		}
	}

	/**
	 * Set a new default for telephone object.  
	 * @param type the type of the new default telephone.
	 */
	private void setNewDefaultTelephone(int type) {
		// Types 1, 2 and 3 pass through unchanged, and any other value leaves depType at 0.
		// Example: deleting a default telephone of type 3 lets getTelephones(3) supply the
		// candidate for the new default.
		int depType = 0;
		switch (type) {
		case 1:
			depType = 1;
			break;
		case 2:
			depType = 2;
			break;
		case 3:
			depType = 3;
			break;
		default:
			break;
		
		}
		List<DO_Telephone> list = daishoDataset.getTelephones(depType);
		if (list.size() > 0) {
			list.get(0).setDefault(true);
			daishoDataset.addForStoring(list.get(0), null);
		}
	}



	/**
	 * Return true if the dataset is not the only remaining dataset of a type. 
	 * If it is not possible to delete the dataset an error is presented to the user. 
	 * @param datasetToDelete
	 * @return
	 */
	private boolean canDeleteDataset(DO_Dataset datasetToDelete) {
		List<DO_Dataset> daishoDatasets = null;
		// The list matches the dataset's own kind, so business and private datasets are counted
		// separately. With two business datasets, deleting one returns true; with only one, an
		// error dialog is shown and the method returns false.
		if (datasetToDelete.isBusiness())
			daishoDatasets = daishoContact.getBusinessDatasets();
		else
			daishoDatasets = daishoContact.getPrivateDatasets();
		
		if (daishoDatasets.size() > 1)
			return true;
		else {
			MessageDialog.openError(getShell(), Messages.getString("DatasetDetails_small.16"), Messages.getString("DatasetDetails_small.17")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}
	
	/**
	 * Check what has been passed in from the main window; if no default exists yet, open the new-entry dialog with it.
	 */
	private void checkInputValue() {
		DO_Telephone tempDaishoTel;
		DO_Email tempDaishoEmail;
		DO_Website tempDaishoWebsite;
	
		
		// Null or empty text skips everything, since compareTo("") is 0 only for the empty string.
		if (input != null && (input.compareTo("") != 0)) { //$NON-NLS-1$
			/* Check what type */
			switch(windowType) {
			case TELEPHONE:
			case MOBILE:
			case FAX:
				// A new-entry dialog opens only when the dataset has no default of this kind yet;
				// otherwise the text is ignored. Dataset window types reach the default branch and
				// do nothing.
				tempDaishoTel = daishoDataset.getDefaultTelephone(windowType);
				if (tempDaishoTel == null) {
					newTelephone(input);
				}
				break;
			case EMAIL:
				tempDaishoEmail = daishoDataset.getDefaultEmail();
				if (tempDaishoEmail == null) {
					newEmail(input);
				}
				break;
			case WEBSITE:
				tempDaishoWebsite = daishoDataset.getDefaultWebsite();
				if (tempDaishoWebsite == null) {
					newWebsite(input);
				}
				break;
			default:
				break;
			}
		}
	}
	
}
