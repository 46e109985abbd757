/*
 * Lets the user pick mail objects from a filterable table and returns their sender addresses as
 * one string. Text typed into the search field is split into space-separated tokens and turned
 * into a filter expression, which is handed to the address table in a FilterChangedEvent. Pressing
 * OK or double-clicking a row reads the table's selection, joins it in okPressed and closes the
 * dialog. Callers read the result with getText after open returns. The attribute types used in the
 * filters are resolved once in the static initializer and shared by all instances.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MailSelectionDialog extends Dialog
{
    private static DO_Mail_Type emailType;
    private static DA_DaishoAttrType FROM_NAME;
    private static DA_DaishoAttrType TO_ADDR, FROM_ADDR;
    /**
     * Resolves the mail attribute types once per class load. If any lookup throws, the trace is
     * printed and the fields not yet assigned stay null, so filters built later would carry null
     * attribute types.
     */
    static
    {
        try
        {
            emailType = DO_Mail_Type.getInstance();
            FROM_NAME = emailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.FROM_NAME.def.getAttrID());
            TO_ADDR = emailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.TO.def.getAttrID());
            FROM_ADDR = emailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.FROM_ADDRESS.def.getAttrID());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * With 0 each token is matched against sender name and address, and with 1 against the
     * recipient address. Any other value builds no clause for a token.
     */
    private final int searchMode; 
    private Text text;
    /**
     * Result read by getText. It stays empty until OK is pressed and is overwritten on every OK.
     */
    private String selectedtext = "";

    private DW_MailAddressTable addressList;

    /**
     * Create the dialog.
     * 
     * @param parentShell
     */

    public MailSelectionDialog(Shell parentShell, int searchMode)
    {
        super(parentShell);

        this.searchMode = searchMode;
    }

    /**
     * Create contents of the dialog.
     * 
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite)super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);

        Label searchLabel = new Label(container, SWT.NONE);
        searchLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        searchLabel.setText("Filter");

        final Text searchText = new Text(container, SWT.BORDER);
        searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        searchText.addModifyListener(new LaggingModifyAdapter()
        {
            @Override
            public void laggingModifyText(ModifyEvent e)
            {
                filter(searchText.getText());
            }

        });

        addressList = new DW_MailAddressTable(container, SWT.BORDER);
        addressList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // Double-clicking a row accepts the dialog exactly like the OK button, so the selection is
        // collected the same way.
        addressList.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                okPressed();
            }

        });

        text = new Text(container, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        text.setEnabled(false);

        return container;
    }

    /**
     * Create contents of the button bar.
     * 
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed()
    {
        // The selection must be read before super.okPressed closes the dialog and its table.
        List<DO_Mail> list = addressList.getAllSelected();

        selectedtext = appendSelection(list);

        super.okPressed();
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize()
    {
        return new Point(800, 600);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Select Email");
    }

    public String getText()
    {
        return selectedtext;
    }

    /**
     * Appends each mail's sender address followed by ';'. For example, two mails with addresses A
     * and B give "A;B;", and an empty list gives "".
     */
    private String appendSelection(List<DO_Mail> list)
    {
        String address = "";

        for (DO_Mail mail : list)
        {
            address = address + mail.getFromAddress() + ";";
        }

        return address;
    }

    private void filter(String input)
    {
        if ((input != null) && !input.isEmpty())
        {
            FilterExpr filter = null;
            // Splitting on single spaces leaves empty tokens where spaces repeat, and the loop
            // skips them.
            String[] subStrings = input.split(" ");

            for (String subString : subStrings)
            {
                if (subString.isEmpty())
                {
                    continue;
                }

                FilterExpr newFilter = null;

                // 0: search by sender, 1: search by recipient
                if (searchMode == 0)
                {
                    // A token matches when it is LIKE either the sender name or the sender
                    // address.
                    FilterExpr fromname = new BLeafFilter(FROM_NAME, E_FilterOp.LIKE, subString);
                    FilterExpr fromaddr = new BLeafFilter(FROM_ADDR, E_FilterOp.LIKE, subString);
                    newFilter = new FilterComposition(fromname, E_LogOp.OR, fromaddr);
                }
                else if (searchMode == 1)
                {
                    newFilter = new BLeafFilter(TO_ADDR, E_FilterOp.LIKE, subString);
                }

                if (filter == null)
                {
                    filter = newFilter;
                }
                else
                {
                    // Tokens are ANDed with the newest on the left, so "foo bar" becomes (bar
                    // clause) AND (foo clause), and every token must match.
                    filter = new FilterComposition(newFilter, E_LogOp.AND, filter);
                }
            }

            // If every token was empty, for example input of only spaces, filter is still null
            // here and is passed in the event as null.
            addressList.filterChanged(new FilterChangedEvent(this, filter));
            return;
        }

        // Empty or null input sends an event that carries no filter expression.
        addressList.filterChanged(new FilterChangedEvent(this));
    }

}
