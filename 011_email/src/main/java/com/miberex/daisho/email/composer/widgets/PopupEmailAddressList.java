/*
 * A borderless, always-on-top popup shell that suggests email addresses and contact groups while
 * the user types in an EmailAddressText. setContactListFilter turns the typed words into LIKE
 * filters on first name, last name, email address and group name, then hands them to the lazy
 * content provider. The provider queries the handlers, merges the results, and then sizes and
 * shows the popup or hides it. Enter or a left-button release replaces the word being typed with
 * the selected entry. Escape, Backspace, losing activation and clicks outside the table hide the
 * popup without disposing it. A static block resolves the handlers and attribute types once, and
 * every instance shares them.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAddress_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class PopupEmailAddressList extends Shell implements KeyListener, MouseListener {
	
    
    private static DH_EmailAddress_Handler emailHandler;
    private static DH_ContactGroup_Handler contactGroupHandler;
    private static DO_Email_Type emailType;
    private static DO_Contact_Type contactType;
    private static DO_ContactGroup_Type contactGroupType;
    private static DA_ContactNameType nameType;
    private static DA_DaishoAttrType FIRST_NAME;
    private static DA_DaishoAttrType LAST_NAME;
    private static DA_DaishoAttrType EMAIL_ADDR;
    private static DA_DaishoAttrType CONTACT_GROUP_NAME;
	/**
	 * The content provider sets this to true on every filter call, and nothing in this class sets
	 * it back to false. The public getter and setter expose it.
	 */
	boolean firstTimeLeaveOpen = false;
    
    static {
        // Resolves handlers and filter attribute types once per class load. A failure is only
        // printed, and every field assigned after the failing step stays null.
        try {
            emailHandler = DH_EmailAddress_Handler.getInstance();
            contactGroupHandler = DH_ContactGroup_Handler.getInstance();
            emailType = DO_Email_Type.getInstance();
            contactType = DO_Contact_Type.getInstance();
            contactGroupType = DO_ContactGroup_Type.getInstance();
            nameType = (DA_ContactNameType) DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.createAttrType(DO_Contact_Type.getInstance());
            FIRST_NAME =  contactType.getAttrType(nameType.getFirstNameAttrDef().getAttrID());
            LAST_NAME =  contactType.getAttrType(nameType.getLastNameAttrDef().getAttrID());
            EMAIL_ADDR = emailType.getAttrType(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID());
            CONTACT_GROUP_NAME = contactGroupType.getAttrType(DO_ContactGroup_Type.E_DaishoContactGroupAttr.GROUP_NAME.def.getAttrID());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
	/**
	 * The field being completed. Chosen entries replace its current word, and printable keys typed
	 * in the table are appended to it.
	 */
	private final EmailAddressText text;
	private TableViewer tableViewer;
    private ContactListContentProvider contentProvider;
    /**
     * Rows shown before the table has to scroll. The popup height is item height times the visible
     * row count plus 10 pixels.
     */
    public static final int MAX_SIZE = 5;
    
	/**
	 * The mouse listener on the shell catches presses outside the table. Deactivation only hides
	 * the shell, so the same instance serves later filter calls.
	 */
	public PopupEmailAddressList(Display display, EmailAddressText text) {
	    super(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.PRIMARY_MODAL);
	    createContents();
	    setLayout(new FillLayout());
		this.text = text;
		addMouseListener(this);
		this.addShellListener(new ShellListener() {

			@Override
			public void shellDeactivated(ShellEvent e) {
				PopupEmailAddressList.this.setVisible(false);
			}

			@Override
			public void shellActivated(ShellEvent e) {
				// do nothing
			}

			@Override
			public void shellClosed(ShellEvent e) {
				// do nothing
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
				// do nothing
			}

			@Override
			public void shellIconified(ShellEvent e) {
				// do nothing
			}
		});
	}
	
	/**
	 * Create contents of the window.
	 */
    protected void createContents() {
	    // With SWT.VIRTUAL the table asks the lazy content provider for rows through
	    // updateElement, so only the rows it needs are supplied.
	    tableViewer = new TableViewer(this, SWT.VIRTUAL | SWT.BORDER);
        Table table = tableViewer.getTable();
        table.addKeyListener(this);
        tableViewer.getTable().addMouseListener(this);
        contentProvider = new ContactListContentProvider();
        tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(new ContactListLabelProvider());
		tableViewer.getTable().addKeyListener(new KeyAdapter() {
			@Override
            public void keyPressed(KeyEvent e) {
				// Arrow up on the first row leaves the list by hiding the popup. This listener
				// runs alongside the keyPressed of this class, which only refocuses the table for
				// arrow keys.
				if(e.keyCode == SWT.ARROW_UP && tableViewer.getTable().getSelectionIndex() == 0) {
					PopupEmailAddressList.this.setVisible(false);
				}
			}
		});
	}
	
	
	public boolean getFirstTimeLeaveOpen() {
		return firstTimeLeaveOpen;
	}
	
	public void setFirstTimeLeaveOpen(boolean firstTimeLeaveOpen) {
		this.firstTimeLeaveOpen = firstTimeLeaveOpen;
	}
	
	/**
	 * SWT refuses subclasses of Shell unless this check is overridden to do nothing.
	 */
	@Override
	protected void checkSubclass() {}
	
	@Override
    public void keyPressed(KeyEvent e) {
		try {
			switch (e.keyCode) {
			case SWT.CR:
				// getSelection returns null when nothing usable is selected, and that value is
				// passed on unchanged.
				String address = getSelection();
				text.replaceCurrentTyping(address);
				setVisible(false);
				break;
			case SWT.ESC:
				setVisible(false);
				break;
			// Backspace hides the popup instead of editing the text.
			case SWT.BS:
				setVisible(false);
				break;
			case SWT.ARROW_DOWN:
			// Arrow keys put focus on the table, so the table's own navigation moves through the
			// rows.
			case SWT.ARROW_UP:
				tableViewer.getTable().setFocus();
				break;
			default:
				// Printable characters keep typing going while the popup has focus. Control
				// characters such as Tab are dropped.
				if(!Character.isISOControl(e.character))
					text.append(String.valueOf(e.character));
			}
		} catch(RuntimeException runtime) {
		    runtime.printStackTrace();
		}
	}
	
	@Override
    public void keyReleased(KeyEvent e) {}
	
	/**
	 * Converts the first selected element into insertable text. An email becomes "Full Name
	 * <address>", and a group becomes the comma-separated default business addresses of its
	 * contacts. An empty selection or any other element type gives null.
	 */
	private String getSelection() {
		ISelection selection = tableViewer.getSelection();
		if(!selection.isEmpty()) {
		    Object object;
			if(selection instanceof StructuredSelection) {
				StructuredSelection sSelection = (StructuredSelection)selection;
				object = sSelection.getFirstElement();
				if(object instanceof DO_Email) {
					DO_Email email = (DO_Email)object;
					return generateNameEmailString(email);
				}
				else if(object instanceof DO_ContactGroup) {
					DO_ContactGroup contactGroup = (DO_ContactGroup)object;
					List<DO_Contact> groupContacts = DH_ContactGroup_Handler.getInstance().getContacts(contactGroup);
					ArrayList<String> contactGroupEmails = new ArrayList<String>(groupContacts.size());
					// A contact without a default business dataset or a default email is skipped.
					// For example, a group of three contacts where one has no email yields two
					// addresses.
					for(DO_Contact contact : groupContacts) {
						DO_Dataset datasetObj = contact.getDefaultBusinessDataset();
						if(datasetObj != null) {
							DO_Email emailObj = datasetObj.getDefaultEmail();
							if(emailObj != null) {
								contactGroupEmails.add(emailObj.getEmailAddress());
							}
						}
					}
					
					String res = "";
					for(String email : contactGroupEmails) {
						res += email + ", ";
					}
					// Removes the trailing separator, so "a, b, " becomes "a, b". A group with no
					// usable addresses gives an empty string.
					if(res.length() > 0)
						res = res.substring(0, res.length() - 2);
					return res;
				}
			}
		}
		return null;
	}
	
	/**
	 * Without a contact, only the bare address is returned. Otherwise runs of whitespace collapse
	 * to one space, so full name "First  Last" with address "x" yields "First Last <x>".
	 */
	private String generateNameEmailString(DO_Email email) {
		DO_Contact contact = email.getDaishoDataset().getDaishoContact();
		String emailAddr = email.getEmailAddress();
		if(contact == null)
			return emailAddr;
		String fullName = contact.getFullName();
		String nameEmail = fullName + " <" + emailAddr + ">";
		return nameEmail.replaceAll("\\s+", " ");
	}
	
	/**
	 * Returns without touching the popup for null or empty text, or before the provider exists.
	 * Each space-separated word adds LIKE tests on first name, last name and address, all joined
	 * by OR, so an entry matches if any field passes the test for any word. The group filter is
	 * rebuilt for each word, so groups are matched on the last word alone: for "jo smi" only "smi"
	 * is used.
	 */
	public void setContactListFilter(String string) {
		if(contentProvider == null || string == null || string.isEmpty())
			return;
		FilterComposition contactFilter = null;
		FilterExpr contactGroupFilter = null;
		String[] subStrings = string.split(" ");
		for(String subString : subStrings) {
			if(contactFilter == null) {
				FilterExpr first = new BLeafFilter(FIRST_NAME, E_FilterOp.LIKE, subString);
				FilterExpr last = new BLeafFilter(LAST_NAME, E_FilterOp.LIKE, subString);
				FilterExpr email = new BLeafFilter(EMAIL_ADDR, E_FilterOp.LIKE, subString);
				contactFilter = new FilterComposition(first, E_LogOp.OR, last);
				contactFilter = new FilterComposition(contactFilter, E_LogOp.OR, email);
			}
			else {
				contactFilter = new FilterComposition(new BLeafFilter(FIRST_NAME, E_FilterOp.LIKE, subString), E_LogOp.OR, contactFilter);
				contactFilter = new FilterComposition(new BLeafFilter(LAST_NAME, E_FilterOp.LIKE, subString), E_LogOp.OR, contactFilter);
				contactFilter = new FilterComposition(new BLeafFilter(EMAIL_ADDR, E_FilterOp.LIKE, subString), E_LogOp.OR, contactFilter);
			}
			contactGroupFilter = new BLeafFilter(CONTACT_GROUP_NAME, E_FilterOp.LIKE, subString);
		}
		// A database error is printed, and the table's item count and rows stay as they were.
		try {
			contentProvider.filter(contactFilter, contactGroupFilter, string);
			tableViewer.refresh();
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the merged result list for the virtual table. allObjects stays null until the first
	 * filter call.
	 */
	private class ContactListContentProvider implements ILazyContentProvider {
        private List<DO_DaishoObject> emailAddressObjects = null;
        private List<DO_DaishoObject> contactGroupObjects = null;
        private List<DO_DaishoObject> allObjects;
		
		@Override
        public void dispose() {}

		@Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		
		/**
		 * Email matches are added first and then groups, which fixes the row order. The item count
		 * is set before the popup is shown so the virtual table can request rows. The popup is
		 * first made visible at size 0,0, then hidden or resized and opened depending on how many
		 * results there are.
		 */
		public void filter(FilterExpr contactFilter, FilterExpr contactGroupFilter, String filterString) throws DaishoDB_Exception {
                emailAddressObjects = emailHandler.getAll(emailType, contactFilter);
                contactGroupObjects = contactGroupHandler.getAll(contactGroupType, contactGroupFilter);
                allObjects = new ArrayList<DO_DaishoObject>(emailAddressObjects.size() + contactGroupObjects.size());
                for(DO_DaishoObject dObj : emailAddressObjects) {
                	allObjects.add(dObj);
                }
                for(DO_DaishoObject dObj : contactGroupObjects) {
                	allObjects.add(dObj);
                }
                final Table table = tableViewer.getTable();
                tableViewer.setItemCount(allObjects.size());
    			setFirstTimeLeaveOpen(true);
                setSize(0,0);
                setVisible(true);
                // No results: the popup is hidden again.
                if(allObjects.isEmpty()) {
                	setVisible(false);
                }
                else if(allObjects.size() == 1) {
                	// A single result is compared in its bare form with the typed text: an email
                	// as "Name <address>", a group as its name without the table's suffix.
                	String objectString = null;
                	DO_DaishoObject tempObj = allObjects.get(0);
                	if(tempObj instanceof DO_Email) {
                		objectString = generateNameEmailString((DO_Email)tempObj);
                	}
                	else if(tempObj instanceof DO_ContactGroup) {
                		objectString = ((DO_ContactGroup)tempObj).getGroupName();
                	}
                	// a single result that already equals the typed text needs no popup
                	if(filterString.equals(objectString)) {
                		setVisible(false);
                	}
                	else {
                        // Height example: with item height 20 and 3 rows, 20*3+10 = 70 pixels.
                        // With 8 rows the cap applies and gives 20*5+10 = 110. The width is always
                        // 500.
                        if(table.getItemCount() <= MAX_SIZE) 
                            setSize(500, table.getItemHeight()*table.getItemCount()+10);
                        else
                            setSize(500, table.getItemHeight()*MAX_SIZE+10);
                        open();
                    }
                }
                else {
                	// Two or more results always show the list, even if one of them equals the
                	// typed text.
                	setVisible(true);
                    if(table.getItemCount() <= MAX_SIZE) 
                        setSize(500, table.getItemHeight()*table.getItemCount()+10);
                    else
                        setSize(500, table.getItemHeight()*MAX_SIZE+10);
                    open();
                }
    	}
		
		@Override
        public void updateElement(int index) {
			// Indexes past the current list are ignored. This also covers requests before the
			// first filter, when allObjects is null.
			if(allObjects != null && index < allObjects.size()) {
			    DO_DaishoObject object = allObjects.get(index);
				tableViewer.replace(object, index);
			}
		}
	}
	
	/**
	 * Single-column labels. Emails show as name and address, and groups show their name followed
	 * by a localized suffix from Messages.
	 */
	private class ContactListLabelProvider implements ITableLabelProvider {
		@Override
        public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
        public String getColumnText(Object element, int columnIndex) {
			switch(columnIndex) {
			case 0:
				if(element instanceof DO_Email) {
					DO_Email email = (DO_Email)element;
					return generateNameEmailString(email);
				}
				else if(element instanceof DO_ContactGroup) {
					return ((DO_ContactGroup)element).getGroupName()+Messages.getString("PopupEmailAddressList.0"); //$NON-NLS-1$
				}
			// Case 0 falls through to here for elements that are neither emails nor groups, so
			// they get null, as every other column does.
			default:
				return null;
			}
		}

		@Override
        public void addListener(ILabelProviderListener listener) {}

		@Override
        public void dispose() {}

		@Override
        public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
        public void removeListener(ILabelProviderListener listener) {}
		
	}

	@Override
    public void mouseDoubleClick(MouseEvent e) {}

	@Override
    public void mouseDown(MouseEvent e) {
		// Clicks outside the table hide the popup; whatever is selected is inserted on release.
		if(e.getSource() != tableViewer.getTable()) {
			setVisible(false);
		}
	}

	@Override
    public void mouseUp(MouseEvent e) {
		// Only a left-button release inserts the current selection and hides the popup, matching
		// what Enter does in keyPressed.
		if(e.button != 1)
			return;
		String address = getSelection();
		text.replaceCurrentTyping(address);
		setVisible(false);
	}
	
}
