/*
 * Shows email address objects in a two-column table of contact name and address, lets the user
 * narrow them with one filter string, and returns the chosen addresses as a single string.
 * createDialogArea loads every address through DH_EmailAddress_Handler with no filter. Each change
 * to the filter field calls filterSelections, which builds a name-or-address LIKE expression,
 * reloads the list and refreshes the viewer. okPressed, reached from the OK button or a
 * double-click, joins the selected addresses into text before closing, and getText reads it
 * afterwards. The contact name and address attribute types are resolved once in the static
 * initializer.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_EmailAddress_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class MailToAddressTable extends Dialog
{
    private Text filterText;
    private Table table;
    private TableViewer tableViewer;
    /**
     * Result read by getText. It is rebuilt from the selection on every OK and stays empty if the
     * dialog is cancelled first.
     */
    private String text = "";
    /**
     * Values for searchMode. createDialogArea compares the mode against TO_SEARCH only.
     */
    public static final int TO_SEARCH = 1;
    public static final int FROM_SEARCH = 0;
    private IStructuredContentProvider cProvider;
    private final int searchMode;
    private static DO_Email_Type emailType;
    private static DO_Contact_Type contactType;
    private static DA_ContactNameType nameType;
    private static DA_DaishoAttrType FIRST_NAME, LAST_NAME;
    private static DA_DaishoAttrType EMAIL_ADDR;
    
    /**
     * The name attribute type is created from the contact-name definition so that its first-name
     * and last-name sub-definitions can supply the IDs for looking up the contact attribute types.
     * On any exception the trace is printed and the fields not yet assigned stay null.
     */
    static  // prepares attribute types to filter contacts
    {
        try
        {
            emailType = DO_Email_Type.getInstance();
            contactType = DO_Contact_Type.getInstance();
            nameType = (DA_ContactNameType) DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.createAttrType(DO_Contact_Type.getInstance());
            FIRST_NAME = contactType.getAttrType(nameType.getFirstNameAttrDef().getAttrID());
            LAST_NAME = contactType.getAttrType(nameType.getLastNameAttrDef().getAttrID());
            EMAIL_ADDR = emailType.getAttrType(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    boolean firstTimeLeaveOpen = false;

    /**
     * Create the dialog
     * @param parentShell
     */
    public MailToAddressTable(Shell parentShell, int searchMode)
    {
        super(parentShell);
        this.searchMode = searchMode;
    }

    /**
     * Create contents of the dialog
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite)super.createDialogArea(parent);
        container.setLayout(new GridLayout());

        // Add the search filter
        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(new RowLayout(SWT.VERTICAL));
        // Gives the label-over-field column a fixed height of 40 pixels; the field itself is set
        // to 437 pixels wide below.
        composite.setLayoutData(new GridData(SWT.DEFAULT, 40));
        {
            Label filterLabel = new Label(composite, SWT.NULL);
            filterLabel.setText(Messages.getString("MailToAddressTable.1")); //$NON-NLS-1$
            filterText = new Text(composite, SWT.BORDER);
            {
                RowData rd_filterText = new RowData();
                rd_filterText.width = 437;
                filterText.setLayoutData(rd_filterText);
            }
            filterText.addModifyListener(new LaggingModifyAdapter()
            {
                @Override
                public void laggingModifyText(ModifyEvent e)
                {
                    // Every change reloads the table from the handler, using the whole field text
                    // as one pattern.
                    filterSelections(filterText.getText());
                }
            });
        }

        // FULL_SELECTION highlights the whole row. Without SWT.MULTI only one row can be selected,
        // so okPressed normally joins a single address.
        tableViewer = new TableViewer(container, SWT.FULL_SELECTION);
        table = tableViewer.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        // Column 0 shows the contact's full name and column 1 shows the address, matching the
        // indices handled in MailLabelProvider.getColumnText.
        TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
        newColumnTableColumn.setWidth(200);
        newColumnTableColumn.setText(Messages.getString("MailToAddressTable.2")); //$NON-NLS-1$

        TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
        newColumnTableColumn_1.setWidth(250);
        newColumnTableColumn_1.setText(Messages.getString("MailToAddressTable.3")); //$NON-NLS-1$

        // Both branches install an ArrayContentProvider, so the viewer input must be a List or an
        // array.
        if (searchMode == TO_SEARCH)
        {
            cProvider = new ArrayContentProvider();
            tableViewer.setContentProvider(cProvider);

            tableViewer.setLabelProvider(new MailLabelProvider());
        }
        else
        {
            //TODO: For other options
            cProvider = new ArrayContentProvider();
            tableViewer.setContentProvider(cProvider);
            tableViewer.setLabelProvider(new MailLabelProvider());
        }

        // A null filter asks the handler for all email address objects. If loading fails, the
        // input is null.
        List<DO_DaishoObject> emails = setAllInput(null);

        tableViewer.setInput(emails);

        tableViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                MailToAddressTable.this.okPressed();
            }
        });

        return container;
    }

    /**
     * Only fetches and does not touch the viewer. It returns the handler's list for the email type
     * and the given filter, or null after printing the trace if the lookup throws.
     */
    private List<DO_DaishoObject> setAllInput(FilterExpr filter)
    {
        try
        {
            List<DO_DaishoObject> emails = DH_EmailAddress_Handler.getInstance().getAll(DO_Email_Type.getInstance(),
                    filter);

            return emails;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static final int MAX_SIZE = 5;

    /**
     * Matches subString with LIKE as (first name OR last name) OR address. The string is neither
     * split nor trimmed, and an empty string still builds the full expression.
     */
    protected void filterSelections(String subString)
    {
        FilterExpr contactFilter = null;

        //Name or address filter
        {
            FilterExpr first = new BLeafFilter(FIRST_NAME, E_FilterOp.LIKE, subString);
            FilterExpr last = new BLeafFilter(LAST_NAME, E_FilterOp.LIKE, subString);
            FilterExpr email = new BLeafFilter(EMAIL_ADDR, E_FilterOp.LIKE, subString);
            contactFilter = new FilterComposition(first, E_LogOp.OR, last);
            contactFilter = new FilterComposition(contactFilter, E_LogOp.OR, email);
        }

        List<DO_DaishoObject> mails = setAllInput(contactFilter);
        tableViewer.setInput(mails);
        tableViewer.refresh();
    }

    /**
     * Supplies text only. Both columns get no image, listener registration is ignored, and
     * isLabelProperty returns false, so property changes never cause a relabel.
     */
    private class MailLabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        public String getColumnText(Object element, int columnIndex)
        {
            // Every row is cast to DO_Email, so the input list must hold only DO_Email objects or
            // a ClassCastException follows.
            DO_Email address = (DO_Email)element;

            switch (columnIndex)
            {
            case 0:
                // The name column reaches the contact through the address's dataset.
                DO_Contact contact = address.getDaishoDataset().getDaishoContact();
                return contact.getFullName();
            case 1:
                return address.getEmailAddress();
            }

            // Any column index above 1 gets an empty cell.
            return "";
        }

        public void addListener(ILabelProviderListener listener)
        {
        }

        public void dispose()
        {
        }

        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }

        public void removeListener(ILabelProviderListener listener)
        {
        }
    }

    /**
     * Create contents of the button bar
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, Messages.getString("MailToAddressTable.5"), true); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("MailToAddressTable.6"), false); //$NON-NLS-1$
    }

    /**
     * Return the initial size of the dialog
     */
    @Override
    protected Point getInitialSize()
    {
        // A width of 500 pixels fits the 200-pixel and 250-pixel columns side by side.
        return new Point(500, 375);
    }

    @Override
    public void okPressed()
    {
        // The selection is read before super.okPressed closes the dialog. Selected objects that
        // are not DO_Email are skipped.
        IStructuredSelection selection = (IStructuredSelection)this.tableViewer.getSelection();

        Object[] objects = selection.toArray();

        // first suppresses the separator before the first address, so selected addresses A and B
        // give "A; B", and an empty selection gives "".
        boolean first = true;
        text = "";

        for (Object object : objects)
        {
            if (object instanceof DO_Email)
            {
                if (first == false)
                {
                    text += "; ";
                }
                else
                {
                    first = false;
                }

                DO_Email emailAddress = (DO_Email)object;
                text += emailAddress.getEmailAddress();
            }
        }

        super.okPressed();
    }

    public String getText()
    {
        return text;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("MailToAddressTable.10")); //$NON-NLS-1$
    }
}
