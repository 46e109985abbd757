/*
 * A borderless, always-on-top, primary-modal shell that holds a DatasetDetails_small editor, sized
 * to the editor plus a 5-pixel margin on each side. Each constructor stores a dataset or a
 * contact, the window type and, in two of them, the incoming text, then calls createContents.
 * createContents passes the dataset or the contact to the editor depending on the window type.
 * Pressing Escape or losing activation only hides the shell; it is not disposed.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for entering/modifying Dataset details
 *
 */

class PopupDatasetDetails extends Shell
{
    /**
     * The editor; it stays null for window types the switch in createContents does not list.
     */
    private DatasetDetails_small contactDetailsPopup;
    private DO_Dataset daishoDataset;
    private DO_Contact daishoContact;
    private E_Dataset_Window_Type windowType;
    private String oldText;
    private boolean shellDeactivatedListenerAdded = false ;

    private Logger log = Logger.getLogger(PopupDatasetDetails.class); 
   
    /**
     * Dataset variant, meant for the TELEPHONE to WEBSITE window types, which hand daishoDataset
     * to the editor.
     */
    public PopupDatasetDetails(Display display, Button button, final DO_Dataset newDataset,
            final E_Dataset_Window_Type type, String incomingText)
    {
        super(display, SWT.PRIMARY_MODAL | SWT.ON_TOP | SWT.NO_TRIM);
        daishoDataset = newDataset;
        windowType = type;
        oldText = incomingText;
        createContents();
    }

    /**
     * Contact variant, meant for BUSINESS_DATASET and PRIVATE_DATASET, which hand daishoContact to
     * the editor.
     */
    public PopupDatasetDetails(Display display, Button button, final DO_Contact newContact,
            final E_Dataset_Window_Type type, String incomingText)
    {
        super(display, SWT.PRIMARY_MODAL | SWT.ON_TOP | SWT.NO_TRIM);
        daishoContact = newContact;
        windowType = type;
        oldText = incomingText;
        createContents();
    }

    /**
     * Same as the contact variant, but oldText stays null.
     */
    public PopupDatasetDetails(Display display, Button button, final DO_Contact newContact,
            final E_Dataset_Window_Type type)
    {
        super(display, SWT.PRIMARY_MODAL | SWT.ON_TOP | SWT.NO_TRIM);
        daishoContact = newContact;
        windowType = type;
        createContents();
    }


    @Override
    public void open()
    {
        // Lays out again after opening so the editor is arranged in the shown shell.
        super.open();
        this.layout();
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents()
    {
        
        // Whichever field the constructor did not set is null, so a window type that does not
        // match the constructor gives the editor a null object. Unlisted types return early and
        // leave the shell empty, unsized and without the key and shell listeners.
        switch (windowType)
        {
        case TELEPHONE:
        case MOBILE:
        case FAX:
        case EMAIL:
        case WEBSITE:
            contactDetailsPopup = new DatasetDetails_small(this, SWT.BORDER, daishoDataset, windowType, oldText);
            break;
        case BUSINESS_DATASET:
        case PRIVATE_DATASET:
            contactDetailsPopup = new DatasetDetails_small(this, SWT.BORDER, daishoContact, windowType, oldText);
            break;
        default:
            return;
        }
        contactDetailsPopup.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        
        final int spacing = 5;
        // Adds the spacing on both sides. For an editor of 200x120 the shell becomes 210x130 at
        // 0,0, and the caller then moves it.
        Point size = contactDetailsPopup.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        this.setBounds(0, 0, 2*spacing + size.x, 2*spacing + size.y );
        this.layout(true, true);
        // The FillLayout margins equal the spacing added to the bounds, so the editor fills the
        // interior at its computed size.
        final FillLayout fillLayout = new FillLayout();
        fillLayout.marginWidth = spacing;
        fillLayout.marginHeight = spacing;
        this.setLayout(fillLayout);
        
        // Escape hides the shell but keeps it and the editor alive.
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e)
            {
                if (e.character == SWT.ESC)
                    PopupDatasetDetails.this.setVisible(false);
            }
        });
        // Losing activation also hides the shell; shell listeners the caller adds still receive
        // the same deactivation event.
        this.addShellListener(new ShellAdapter() {
            public void shellDeactivated(ShellEvent e)
            {
                PopupDatasetDetails.this.setVisible(false);
            }
        });
        
        
    }

    /**
     * Allows subclassing of Shell.
     */
    protected void checkSubclass()
    {
    }

    /**
     * Adds the given shell listener only once.
     * @param shellListener
     */
    public void addShellDeactivatedListener(ShellListener shellListener)
    {
        // The flag blocks every later call, even one with a different listener.
        if ( !shellDeactivatedListenerAdded)
        {
            addShellListener(shellListener);
            shellDeactivatedListenerAdded = true;
        }
    }

}
