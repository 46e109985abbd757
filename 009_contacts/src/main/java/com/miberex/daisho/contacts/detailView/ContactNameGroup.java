/*
 * Shows a contact's name and its dataset's company in an SWT group. A house icon appears only when
 * the shown contact equals the database owner. attachAttributes binds and reloads the name field.
 * attachDatasetAttributes, which datasetChanged also calls, binds and reloads the company field.
 * Up and down arrow buttons toggle a collapsed state that is kept as the expand button's
 * visibility, saved to and restored from a memento, and reported to an optional listener.
 */
package com.miberex.daisho.contacts.detailView;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_ContactName;
import com.miberex.daisho.gui_core.widgets.DW_NewPaste_EntryText;
import com.miberex.daisho.gui_core.widgets.IDatasetChangedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.IMementoAware;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ContactNameGroup extends Group implements IMementoAware, IDatasetChangedListener {

    /**
     * Created once when the class loads and shared by every instance.
     */
    private static final Image HOME_IMAGE = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.contacts", "images/home.png").createImage(); //$NON-NLS-1$ //$NON-NLS-2$

    final DW_ContactName contactName;
    final DW_NewPaste_EntryText contactCompany;

    final Button collapseButton;
    final Button expandButton;
    final Label databaseOwnerImage;

    /**
     * Null means no one is told about collapse changes.
     */
    private ICollapseListener collapseListener = null;

    /**
     * The icon needs both this and contact set; either one being null hides it.
     */
    private DO_Contact dbOwnerContact = null;

    private DO_Contact contact = null;
    /**
     * Memento key under which the collapsed flag is saved and restored.
     */
    private static final String VIEW_COLLAPSED = "viewCollapsed";


    public interface ICollapseListener {
        public void collapse(boolean collapse);
    }

    public ContactNameGroup(Composite parent, int style) {
        super(parent, style);
        setText(Messages.getString("ContactNameGroup.0")); //$NON-NLS-1$
        GridLayout gridLayout = new GridLayout();
        // Row one holds the arrow cell, the owner icon, the name label and the name field; row two
        // holds the company label spanning three columns and then the company field.
        gridLayout.numColumns = 4;
        setLayout(gridLayout);

        // The two arrow buttons share one stack cell, with the top control deciding which is shown.
        Composite buttons = new Composite(this, SWT.NONE);

        collapseButton = new Button(buttons, SWT.ARROW | SWT.UP);
        collapseButton.setVisible(true);
        collapseButton.setToolTipText(Messages.getString("DetailViewComposite.35")); //$NON-NLS-1$
        collapseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                collapse(true);
            }
        });

        expandButton = new Button(buttons, SWT.ARROW | SWT.DOWN);
        // Hidden at start, because the group starts expanded and shows only the collapse arrow.
        expandButton.setVisible(false);
        expandButton.setToolTipText(Messages.getString("DetailViewComposite.36")); //$NON-NLS-1$
        expandButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                collapse(false);
            }
        });


        StackLayout layout = new StackLayout();
        buttons.setLayout(layout);
        // collapseButton starts as the stack's top control; collapse switches the top control
        // between the two buttons.
        layout.topControl = collapseButton;

        databaseOwnerImage = new Label(this, SWT.NONE);
        databaseOwnerImage.setToolTipText(Messages.getString("DetailViewComposite.31")); //$NON-NLS-1$
        databaseOwnerImage.setImage(HOME_IMAGE);

        Label nameLabel = new Label(this, SWT.NONE);
        GridData nameLabelGd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        nameLabel.setLayoutData(nameLabelGd);
        nameLabel.setText(Messages.getString("DetailViewComposite.2")); //$NON-NLS-1$

        contactName = new DW_ContactName(this, SWT.NONE);
        GridData nicknameGd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        contactName.setLayoutData(nicknameGd);

        Label companyLabel = new Label(this, SWT.RIGHT);
        GridData companyLabelGd = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        companyLabelGd.widthHint = 80;
        companyLabel.setLayoutData(companyLabelGd);
        companyLabel.setText(Messages.getString("DetailViewComposite.3")); //$NON-NLS-1$

        contactCompany = new DW_NewPaste_EntryText(this, SWT.BORDER);
        GridData companyNameGd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        contactCompany.setLayoutData(companyNameGd);
        contactCompany.setAutoStore();

        // Tab moves only between the name and company fields, skipping the arrows and the icon.
        setTabList(new Control[] { contactName, contactCompany });

    }

    /**
     * Either setter can come first, because each one rechecks the icon against the current pair.
     */
    public void setDatabaseOwner(DO_Contact owner) {
        dbOwnerContact = owner;
        checkDBOwner();
    }

    /**
     * Shows the icon only when both contacts are set and equal; every other case hides it.
     */
    private void checkDBOwner() {
        if (contact != null && dbOwnerContact != null) {
            if (contact.equals(dbOwnerContact)) {
                databaseOwnerImage.setVisible(true);
            } else {
                databaseOwnerImage.setVisible(false);
            }
        } else {
            databaseOwnerImage.setVisible(false);
        }

    }

    public void attachAttributes(DO_Contact contact) {
        // Stored before loading so that checkDBOwner compares against the new contact; a null
        // contact fails on the next getAttr call.
        this.contact = contact;

        try {
            contactName.attachAttribute(contact.getAttr(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME));
        } catch (Err_InvalidAttrType e1) {
            e1.printStackTrace();
        }

        loadFromAttributes();
    }

    private void loadFromAttributes() {
        contactName.loadFromAttr();
        checkDBOwner();
    }

    public void attachDatasetAttributes(DO_Dataset dataset) {
        try {
            contactCompany.attachAttribute(dataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY));
        } catch (Err_InvalidAttrType e1) {
            e1.printStackTrace();
        }
        loadFromDatasetAttributes();
    }

    private void loadFromDatasetAttributes() {

        contactCompany.loadFromAttr();

    }

    /**
     * Rebinds the company field to the new dataset and reloads its value.
     */
    @Override
    public void datasetChanged(DO_Dataset dataset) {
        attachDatasetAttributes(dataset);
    }

    // allow subclassing of the SWT Group widget
    @Override
    protected void checkSubclass() {

    }

    public void addNameChangedListener(DW_ContactName.IContactNameChanged nameChanged) {
        contactName.addNameChangeListener(nameChanged);
    }

	@Override
	public void restoreState(IMemento memento) {
		// getBoolean returns null when the key was never saved, and the current state is then left
		// as it is.
		Boolean collapsed = memento.getBoolean(VIEW_COLLAPSED);
		if (collapsed != null) {
			collapse(collapsed.booleanValue());
		}
		
	}

	@Override
	public void saveState(IMemento memento) {
		memento.putBoolean(VIEW_COLLAPSED, isCollapsed());
		
	}
	
	/**
	 * Example: collapse(true) shows the down arrow, hides the up arrow and makes the down arrow
	 * the top control, so isCollapsed then returns true. The listener is told on every call, even
	 * if the state did not change.
	 */
	private void collapse(boolean collapse) {
		expandButton.setVisible(collapse);
        collapseButton.setVisible(!collapse);
        Composite buttons = expandButton.getParent();
        ((StackLayout) buttons.getLayout()).topControl = collapse ? expandButton : collapseButton;
        // StackLayout applies a new topControl only on layout, so without this call the old arrow
        // stays on screen.
        buttons.layout();
        if(collapseListener!=null) {
        	collapseListener.collapse(collapse);
		}
	}
	
	/**
	 * Reads the state from the expand button's visibility, which collapse always sets, so no
	 * separate flag can drift out of step with it.
	 */
	private boolean isCollapsed() {
		return expandButton.isVisible();
	}

	public void setCollapseListener(ICollapseListener collapseListener) {
		this.collapseListener = collapseListener;
	}

	/**
	 * Puts keyboard focus into the name widget's text field.
	 */
	public void focusOnText() {
		contactName.focusOnText();
	}

}
