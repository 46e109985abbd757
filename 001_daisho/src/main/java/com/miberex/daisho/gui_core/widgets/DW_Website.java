package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;
import com.swtdesigner.SWTResourceManager;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Class for the WebSite row (simple textbox with button to view/edit all website).
 */
public class DW_Website extends Composite implements IObjectTypeListener, IDaishoWidget
{
    Logger log = Logger.getLogger(DW_Website.class);
    private boolean validExp = true;
    private DW_NewPaste_EntryText text;
    private DO_Dataset daishoDataset;
    private PopupDatasetDetails contactsDetailsList;
    private Button detailsButton;
    private E_Dataset_Window_Type windowType;

    public DW_Website(final Composite parent, int widgetStyle, int textboxStyle, E_Dataset_Window_Type dataset_Window_Type)
    {
        super(parent, widgetStyle);
        // Stop listening to the current dataset; a dispose through the parent never calls dispose().
        addListener(SWT.Dispose, event -> {
            if (daishoDataset != null)
            {
                daishoDataset.removeDepObjectTypeListener(this);
            }
        });
        windowType = dataset_Window_Type;

        FormLayout formLayout = new FormLayout();
        this.setLayout(formLayout);
        this.setLocation(10, 31);

        contactsDetailsList = null; 

        text = new DW_NewPaste_EntryText(this, SWT.BORDER, 0);
        text.addTraverseListener(new TraverseListener() {

            public void keyTraversed(TraverseEvent e)
            {
                checkExpression();
            }
        });
        text.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e)
            {
                checkExpression();
            }
        });
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 0);
        formData.left = new FormAttachment(0, 0);
        text.setLayoutData(formData);

        detailsButton = new Button(this, SWT.NONE);
        detailsButton.setText("...");
        // The text field's right edge is tied to the button's left edge with a 5 pixel gap, so the
        // text stretches while the button keeps its fixed width at the right.
        formData.right = new FormAttachment(detailsButton, -5, SWT.LEFT);
        detailsButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // A new popup is built on every click and is seeded with the current text, so text
                // typed in the row but not yet stored reaches the details dialog.
                contactsDetailsList = new PopupDatasetDetails(detailsButton.getDisplay(),
                    detailsButton, getDataSet(), windowType, text.getText());

                // The start point is computed after construction, because calcStartPointFrom reads
                // the popup's size.
                Point startPoint = calcStartPointFrom(detailsButton);
                contactsDetailsList.setLocation(startPoint);
                // Closing or deactivating the popup reloads the row from the dataset, which
                // replaces any unstored text in the box with the current default website.
                contactsDetailsList.addShellListener(new ShellAdapter() {
                    public void shellClosed(ShellEvent e) {
                        loadFromAttr();
                    }
                    public void shellDeactivated(ShellEvent e) {
                        loadFromAttr();
                    }
                });
                contactsDetailsList.open();

            }
        });
        
        FormData buttonFormData = new FormData();
        // Top and bottom are attached to the text field so the button always matches its height.
        buttonFormData.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
        buttonFormData.top = new FormAttachment(text, 0, SWT.TOP);
        buttonFormData.width = 20;
        buttonFormData.right = new FormAttachment(100,0);
        detailsButton.setLayoutData(buttonFormData);
    }

    protected DO_Dataset getDataSet()
    {
        return daishoDataset;
    }

    /**
     * Disposes this widget
     */
    @Override
    public void dispose()
    {
        super.dispose();
    }
/* (non-Javadoc)
 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
 * 
 * Needed to extend SWT
 * Can't be changed -> All errors/warnings needs to be ingored
 */
    protected void checkSubclass()
    {}

    /**
     * Calculates the top corner of the PopupList relative to this button.
     * Make sure the popup has been created first!
     * 
     * @return startPoint
     * @wbp.parser.entryPoint
     */
    private Point calcStartPointFrom(Button button)
    {
        int x = 0;
        int y = 0;
        // contactsDetailsList must already be set here; called before the popup exists this would
        // throw a NullPointerException.
        int width = contactsDetailsList.getSize().x;
        int height = contactsDetailsList.getSize().y;
        
        Point rightUpperCorner = button.getLocation();
        rightUpperCorner.x += button.getSize().x;
        
        Point pt = this.toDisplay(rightUpperCorner.x, rightUpperCorner.y);
        Shell shell = this.getShell();
        Rectangle clientArea = shell.getClientArea();

        // The popup is right-aligned with the button's right edge and clamped at 0 on the left,
        // e.g. pt.x 300 and width 400 give x 0 rather than -100.
        x = Math.max(0, pt.x - width);
        // The right clamp uses the shell's client area, not the display's.
        x = Math.min(x, clientArea.x + clientArea.width);
        y = pt.y + button.getSize().y;
        
        // If the popup would run past the bottom of the display it opens above the button instead,
        // again clamped at 0.
        if (y + height > this.getDisplay().getClientArea().height)
        {
            y = Math.max(0, pt.y - height);
        }
        return new Point(x, y);
    }

    /**
     * There was something created. If it was a DO_Website -> load the data from the attribute
     */
    public void created(DO_DaishoObject object)
    {
        if(object instanceof DO_Website)
            this.loadFromAttr();
    }

    /**
     * There was something deleted. If it was a DO_Website -> load the data from the attribute
     */
    public void deleted(DO_DaishoObject object)
    {
        if(object instanceof DO_Website)
            this.loadFromAttr();
    }

    /**
     * There was something updated. If it was a DO_Website -> load the data from the attribute
     */
    public void updated(DO_DaishoObject object)
    {
        if(object instanceof DO_Website)
            this.loadFromAttr();
    }

    /**
     * Not used, since it's not needed to tell the object, that there was some bulk modification
     */
    public void bulkModified()
    {
    }

    /**
     * @return The text in the textbox
     *  
     */
    public String getText()
    {
        return text.getText();
    }

    /**
     * attachAttribute checks the content of the incoming attr and ties the content to this widget
     * 
     * Dataset -> Daisho Object
     * 
     */
    @Override
    public void attachAttribute(final DA_DaishoAttr attr)
        throws Err_InvalidAttrType
    {
        // Only a RELATED_LIST attribute whose object is a DO_Dataset is accepted; anything else
        // throws with the attribute's type name.
        if (attr.getE_Type() != E_DA_AttrType.RELATED_LIST)
        {
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
        }

        if (!(attr.getDO_DaishoObject() instanceof DO_Dataset))
        {
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
        }

        DO_Dataset newDaishoDataset = (DO_Dataset) attr.getDO_DaishoObject();
        // The old dataset's listener is removed first so this widget never listens to two datasets
        // at once.
        if (daishoDataset != null)
        {
            daishoDataset.removeDepObjectTypeListener(this);
        }
        daishoDataset = newDaishoDataset;
        daishoDataset.addDepObjectTypeListener(this);
    }

    /**
     * loadFromAttr reads up either the related daisho object
     * and updates the visual interface with that data.
     * 
     * 
     */
    @Override
    public void loadFromAttr()
    {
        // Requires attachAttribute to have been called; with no dataset this throws a
        // NullPointerException.
        DO_Website ds = daishoDataset.getDefaultWebsite();
        if (ds != null)
        {
            text.setText(ds.getWebsiteAddress());
        } else
        {
            text.setText("");
        }
        // Re-validates so the background colour matches the newly loaded text.
        checkExpression();
    }

    /**
     * storeInAttr iterates throught the widget and updates the 
     * daisho object that's related to the system. The object pointer is in the attr,
     * and the attr contains only the changes. 
     * If there is no attr, the next layer up needs to take care of the necessary operations.
     * 
     * 
     * Go through all the different options and update them all.
     */
    @Override
    public void storeInAttr()
    {
        String currentWebsite = text.getText();
        // Validation is refreshed before isValid is read, so the decision uses the text as it is
        // now.
        this.checkExpression();

        DO_Website dsDefaultWebsite = daishoDataset.getDefaultWebsite();
        // Empty or invalid text stores nothing; clearing the box never removes an existing
        // website.
        if (!currentWebsite.equals("") && isValid())
        {
            if ( dsDefaultWebsite != null)
            {
                // An unchanged address is not queued, so storing twice does not produce a
                // redundant save.
                if (!currentWebsite.equals(dsDefaultWebsite.getWebsiteAddress()))
                {
                    dsDefaultWebsite.setWebsiteAddress(currentWebsite);
                    daishoDataset.addForStoring(dsDefaultWebsite, null);
                }
            } else
            {
                // With no default website yet, a new one is created and marked default so
                // getDefaultWebsite finds it next time.
                DO_Website newWebsite = DO_Website_Type.getInstance().createNewObj();
                newWebsite.setWebsiteAddress(currentWebsite);
                newWebsite.setDefault(true);
                daishoDataset.addForStoring(newWebsite, null);
            }
        }
    }

    /**
     * checkExpression will check what the widget holds at the moment
     * It will check whether the content is a valid URI.
     * If it is not, the widget turns red.
     */
    private void checkExpression()
    {

        String string = text.getText();
        // Null or empty text counts as valid and leaves the background untouched.
        if ( string != null && !string.isEmpty())
        {
            try
            {
                // This will throw an exception if this is not a correct URI
                // Making it red.
                new URI(string);
                text.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
            } catch (URISyntaxException e)
            {
                text.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
                validExp = false;
                return;
            }
        }
        validExp = true;
    }

    /**
     * isValid returns true if the content in the widget is acceptable
     * @return
     */
    public boolean isValid()
    {
        return validExp;
    }
}
