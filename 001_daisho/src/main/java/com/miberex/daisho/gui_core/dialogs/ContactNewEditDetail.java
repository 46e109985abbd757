package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog for entry into a new email or webpage. 
 *
 */
public class ContactNewEditDetail extends Dialog {

	private DW_CheckButton setAsDefaultButton;
	private DW_EntryText inputText;
	private Button cancelButton;
	private Button okButton;
	String result;
	protected Shell shell;
	private String input;
	
	// the daisho objects edited by this dialog
	private DO_Dataset daishoDataset;
	private DO_Email daishoEmail; 
	private DO_Website daishoWebsite;
	
	// window type tells whether to display an email or a website entry window
	private E_Dataset_Window_Type windowType;
	private int actionType;
	
	// a list of the Daisho Elements
	private List<IDaishoWidget> lstDaishoGUIElements;
	
	/**
	 * Consturctor for creating the dialog with a style
	 * 
	 * @param parent
	 * @param style
	 * @param type
	 * @param action
	 */
	public ContactNewEditDetail(Shell parent, int style, E_Dataset_Window_Type type, int action) {
		super(parent, style);
		windowType = type;
		actionType = action;
		result = null;
	}
	
	/**
	 * Constructor for creating the dialog without a style
	 * 
	 * @param parent
	 * @param type
	 * @param action
	 */
	public ContactNewEditDetail(Shell parent, E_Dataset_Window_Type type, int action) {
		this(parent, SWT.NONE, type, action);
	}	
	
	
	public ContactNewEditDetail(Shell parent, E_Dataset_Window_Type type, int action, String incomingText){
		this(parent, SWT.NONE, type, action);
		this.input = incomingText;
	}
	
	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open(int x, int y) {
		createContents();
		// Puts the dialog's right edge at x, so the caller passes the anchor's right side, not its
		// left.
		shell.setLocation(x - shell.getSize().x, y);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Runs the event loop until the shell is gone, so open() blocks until OK or Cancel closes
		// it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// Modal to the application, so the user cannot change the dataset while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(345, 114);
		
		// set the window title from the incoming window type and action (1 = new, 2 = edit)
		switch ( windowType ) {
			case EMAIL :
				if ( actionType == 1 ) {
					shell.setText(Messages.getString("ContactNewEditDetail.0")); 
				} else if ( actionType == 2 ) {
					shell.setText(Messages.getString("ContactNewEditDetail.1")); 
				}
				break;
			case WEBSITE : 
				if ( actionType == 1 ) {
					shell.setText(Messages.getString("ContactNewEditDetail.2")); 
				} else if ( actionType == 2 ) {
					shell.setText(Messages.getString("ContactNewEditDetail.3")); 
				}
				break;
			default: 
				break;
		}
		
		okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The shell closes only once store() passed validation and set result, so open()
				// returns null only on Cancel.
				store(); // fill attributes and store them
				if ( result != null )
					shell.close();
			}
		});
		FormData fd_okButton = new FormData();
		fd_okButton.width = 62;
		fd_okButton.right = new FormAttachment(50, -5);
		okButton.setLayoutData(fd_okButton);
		shell.setDefaultButton(okButton);
		okButton.setText(Messages.getString("ContactNewEditDetail.4")); 

		cancelButton = new Button(shell, SWT.NONE);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancelButton.width = 62;
		fd_cancelButton.left = new FormAttachment(50, 5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		cancelButton.setText(Messages.getString("ContactNewEditDetail.5"));


		inputText = new DW_EntryText(shell, SWT.BORDER, 0);
		FormData fd_inputText = new FormData();
		fd_inputText.right = new FormAttachment(100, -10);
		fd_inputText.top = new FormAttachment(0, 10);
		fd_inputText.left = new FormAttachment(0, 10);
		inputText.setLayoutData(fd_inputText);
		
		setAsDefaultButton = new DW_CheckButton(shell, SWT.CHECK);
		// The OK button sits below the check box and the cancel button lines up with OK's bottom
		// edge, so the column runs text, check box, buttons. This attachment is set here because
		// the check box only exists from this point on.
		fd_okButton.top = new FormAttachment(setAsDefaultButton, 5, SWT.DEFAULT);
		FormData fd_checkButton = new FormData();
		fd_checkButton.top = new FormAttachment(inputText, 5, SWT.BOTTOM);
		fd_checkButton.left = new FormAttachment(inputText, 0, SWT.LEFT);
		setAsDefaultButton.setLayoutData(fd_checkButton);
		setAsDefaultButton.setText(Messages.getString("ContactNewEditDetail.6")); 
		// set the tab list for navigation between fields
		shell.setTabList(new Control[] { okButton, cancelButton, inputText, setAsDefaultButton });
		
		// link general gui elements to Daisho Logic according to the window type
		attachAttributes();
		
		// Runs after loadFromAttr so the incoming text overwrites the loaded attribute value.
		// Non-empty incoming text also ticks the default box.
		if ( input != null ){
			if ( input.compareTo("") != 0 ){
				inputText.setText(input);
				setAsDefaultButton.setSelection(true);										
			}
		}
		
		// set the help id for this window
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getHelpSystem().setHelp(getParent(), "com.miberex.daisho.cal.Help_ContactNewEditDetail"); //$NON-NLS-1$
	}
	
	/**
	 * Must be called before open(). The dataset supplies the foreign key, the lists checked for
	 * duplicates and defaults, and the store queue.
	 */
	public void setDataset(DO_Dataset newDaishoDataset){
		daishoDataset = newDaishoDataset;
	}
	
	/**
	 * Link to any daisho object and its Daisho attributes to the gui elements
	 */
	private void attachAttributes() {
		// switch between the window types
		switch ( windowType ) {
			case EMAIL :
				attachEmailAttributes();
				break;
			case WEBSITE : 
				attachWebsiteAttributes();
				break;
			default :
				break;
		}
		// For any other window type the list is never created, and this call throws a
		// NullPointerException.
		loadFromAttr();
	}
	
	/**
	 * Link the email attributes to the gui elements
	 */
	private void attachEmailAttributes(){
		lstDaishoGUIElements = new ArrayList<IDaishoWidget>(2);
		// tie the dataset key from the parent object into this object
		((DA_ForeignKey)(daishoEmail.getAttr(DO_Email_Type.E_DaishoEmailAttr.DATASET))).set(daishoDataset.getPrimaryKey());
		try {
			inputText.attachAttribute(daishoEmail.getAttr(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(inputText);

		try {
			setAsDefaultButton.attachAttribute(daishoEmail.getAttr(DO_Email_Type.E_DaishoEmailAttr.IS_DEFAULT));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(setAsDefaultButton);

	}
	
	private void attachWebsiteAttributes(){
		lstDaishoGUIElements = new ArrayList<IDaishoWidget>(2);
		// bind the object to the dataset object through it's dataset key
		((DA_ForeignKey)(daishoWebsite.getAttr(DO_Website_Type.E_DaishoWebsiteAttr.DATASET))).set(daishoDataset.getPrimaryKey());
		try {
			inputText.attachAttribute(daishoWebsite.getAttr(DO_Website_Type.E_DaishoWebsiteAttr.WEBSITE_ADDRESS));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(inputText);

		try {
			setAsDefaultButton.attachAttribute(daishoWebsite.getAttr(DO_Website_Type.E_DaishoWebsiteAttr.IS_DEFAULT));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(setAsDefaultButton);
	}

	/**
	 * load all of the gui elements from their corresponding daisho attributes
	 */
	private void loadFromAttr(){
		//load the gui sets 
		Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
		IDaishoWidget widget;
		while (it.hasNext()){
			widget = it.next();
			widget.loadFromAttr();
			}
	}	
	
	/**
	 * Main store method according to window type
	 */
	protected void store() { 
		// depending on window type, store attributes to their appropriate places
		if ( windowType == E_Dataset_Window_Type.EMAIL ) 
			storeEmail();
		else if ( windowType == E_Dataset_Window_Type.WEBSITE ) {
			storeWebsite();
		}	
	}
	
	/**
	 * Email store method
	 */
	private void storeEmail() {
		// store all of the gui elements to their corresponding daisho attributes
		Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
		// Copies the widget values into the attributes before validation, so the object holds the
		// typed text even when validation fails and nothing is queued for storing.
		IDaishoWidget widget;
		while (it.hasNext()){
			widget = it.next();
			widget.storeInAttr();
			}
		
		if ( validateEmailAddress() ) {
			// The other defaults are cleared first and this object's flag is then set again, so
			// exactly one email stays default even if the clearing call also reaches this object.
			if ( daishoEmail.isDefault() ) {
				setDefaultEmailToFalse();	
				daishoEmail.setDefault(true);
			}
			// since the daisho object has been created, save it
			daishoDataset.addForStoring(daishoEmail, null);
			result = inputText.getText();
		}
	}

	/**
	 * Website store method
	 */
	private void storeWebsite() {
		// store all of the gui elements to their corresponding daisho attributes
		Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
		IDaishoWidget widget;
		while (it.hasNext()){
			widget = it.next();
			widget.storeInAttr();
			}
		
		if ( validateWebsite() ) {
			// Clears every other default website, then sets this one again so it stays the only
			// default.
			if ( daishoWebsite.isDefault() ) {
				setDefaultWebsiteToFalse();
				daishoWebsite.setDefault(true);
			}
			// since the daisho object has been created, save it
			daishoDataset.addForStoring(daishoWebsite, null);
			result = inputText.getText();
		}
	}
	
	/**
	 * Replaces the daishoWebsite with an incoming one
	 * @param newDaishoWebsite
	 */
	public void setWebsite(DO_Website newDaishoWebsite) {
		daishoWebsite = newDaishoWebsite;
	}
	
	/**
	 * Replaces the daishoEmail with an incoming one
	 * @param newDaishoEmail
	 */
	public void setEmail(DO_Email newDaishoEmail){
		daishoEmail = newDaishoEmail;
	}
	
	/**
	 * Validate an email address
	 * @return true = no errors
	 */
	private boolean validateEmailAddress() {
		// return true when there are no errors, false when there are errors
		String emailAddress = inputText.getText();
		boolean isDefault = setAsDefaultButton.getSelection();
        
		// return error if the email address is empty
		if(emailAddress.compareTo("") == 0) { //$NON-NLS-1$
			String reason = Messages.getString("ContactNewEditDetail.10"); //$NON-NLS-1$
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null); //$NON-NLS-1$
			ErrorDialog.openError(shell, Messages.getString("ContactNewEditDetail.12"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		// return error if the email address contains spaces
		if ( emailAddress.indexOf(" ") != -1 ) { //$NON-NLS-1$
			String reason = Messages.getString("ContactNewEditDetail.15"); //$NON-NLS-1$
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null); //$NON-NLS-1$
			ErrorDialog.openError(shell, Messages.getString("ContactNewEditDetail.17"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;

		}

		// return error when the email doesn't have an @ sign
		if ( emailAddress.indexOf("@") == -1  ) { //$NON-NLS-1$
			String reason = Messages.getString("ContactNewEditDetail.20"); //$NON-NLS-1$
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null); //$NON-NLS-1$
			ErrorDialog.openError(shell, Messages.getString("ContactNewEditDetail.22"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		// return error when the @ sign is not before the .
		if ( emailAddress.indexOf("@") > emailAddress.lastIndexOf(".")  ) { //$NON-NLS-1$
			String reason = Messages.getString("ContactNewEditDetail.26"); //$NON-NLS-1$
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null); //$NON-NLS-1$
			ErrorDialog.openError(shell, Messages.getString("ContactNewEditDetail.28"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		// return error email does not have anything after the .
		if ( emailAddress.lastIndexOf(".") == emailAddress.length() - 1 ) {
			String reason = Messages.getString("ContactNewEditDetail.31"); //$NON-NLS-1$
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null); //$NON-NLS-1$
			ErrorDialog.openError(shell, Messages.getString("ContactNewEditDetail.33"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		// return a prompt if no email is selected as default and there is
		// not other default
		if ( !isDefault ) {
			if ( !hasAnotherDefaultEmail() ) {
				String reason = Messages.getString("ContactNewEditDetail.35"); //$NON-NLS-1$
				boolean selectedAnswer = MessageDialog.openQuestion(shell, Messages.getString("ContactNewEditDetail.36"), reason); //$NON-NLS-1$
				if ( selectedAnswer ) {
					// Sets the flag after storeInAttr has run, so storeEmail sees isDefault() true
					// and clears the other defaults before storing.
					daishoEmail.setDefault(true);
					return true;
				} else return false;
			}
		} 
		
		
		// return error because the address already exists
		if ( checkDuplicateEmailAddress() ) {
			String reason = Messages.getString("ContactNewEditDetail.37"); //$NON-NLS-1$
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null); //$NON-NLS-1$
			ErrorDialog.openError(shell, Messages.getString("ContactNewEditDetail.39"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// return true with no errors
		return true;	
	}
	
	/**
	 * validate a website add
	 * @return true = no errors
	 */
	private boolean validateWebsite() {
		// return true when there are no errors, false when there are errors
		String websiteAddress = inputText.getText();
		boolean isDefault = setAsDefaultButton.getSelection();
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Unlike the email checks, the errors here are parented to the workbench window's shell,
        // not this dialog's shell.
        Shell shell = window.getShell();
		
		// return error if the input is empty
		if(websiteAddress.compareTo("") == 0) { //$NON-NLS-1$
			String reason = Messages.getString("ContactNewEditDetail.42"); //$NON-NLS-1$
			MessageDialog.openError(shell, Messages.getString("ContactNewEditDetail.44"), reason); //$NON-NLS-1$
			return false;
		}

		// return error if the website address contains spaces
		if ( websiteAddress.indexOf(" ") != -1 ) {
			String reason = Messages.getString("ContactNewEditDetail.47"); //$NON-NLS-1$
			MessageDialog.openError(shell, Messages.getString("ContactNewEditDetail.49"), reason); //$NON-NLS-1$
			return false;
		}

		// return error when the website address doesn't have a .
		if ( websiteAddress.indexOf(".") == -1  ) {
			String reason = Messages.getString("ContactNewEditDetail.52"); //$NON-NLS-1$
			MessageDialog.openError(shell, Messages.getString("ContactNewEditDetail.54"), reason); //$NON-NLS-1$
			return false;
		}	 

		// return error because the website address ends with an .
		if( websiteAddress.lastIndexOf(".") == websiteAddress.length() - 1) { //$NON-NLS-1$
			String reason = Messages.getString("ContactNewEditDetail.57"); //$NON-NLS-1$
			MessageDialog.openError(shell, Messages.getString("ContactNewEditDetail.59"), reason); //$NON-NLS-1$
			return false;
		}
		
		// return a prompt if no website is selected as default and there is
		// not another default
		if ( !isDefault ) {
			if ( !hasAnotherDefaultWebsite() ) {
				String reason = Messages.getString("ContactNewEditDetail.61"); //$NON-NLS-1$
				boolean selectedAnswer = MessageDialog.openQuestion(shell, Messages.getString("ContactNewEditDetail.62"), reason); //$NON-NLS-1$
				if ( selectedAnswer ) {
					((DA_Boolean)daishoWebsite.getAttr(DO_Website_Type.E_DaishoWebsiteAttr.IS_DEFAULT)).set(true);
					return true;
				} else return false;
			}
		} 
		
		// return error because the address already exists
		if ( checkDuplicateWebsiteAddress() ) {
			String reason = Messages.getString("ContactNewEditDetail.63"); //$NON-NLS-1$
			MessageDialog.openError(shell, Messages.getString("ContactNewEditDetail.65"), reason); //$NON-NLS-1$
			return false;
		}
		// return true with no errors
		return true;
	}
	
	/**
	 * Sets all related dependent objects is_default field to false 
	 */
	private void setDefaultEmailToFalse() {
		daishoDataset.setOtherDepObjectNoDefault(daishoEmail.getObjectType());
	}
	
	/**
	 * Sets all related dependent objects is_default field to false 
	 */
	private void setDefaultWebsiteToFalse(){
		daishoDataset.setOtherDepObjectNoDefault(daishoWebsite.getObjectType());
	}
	
	/**
	 * Checks to see if there is any other email default field set to true
	 * @return true = other default is set to true
	 */
	private boolean hasAnotherDefaultEmail() {
		DO_Email tempEmail = daishoDataset.getDefaultEmail();
		
		// if no default email, then return false for no other default
		if ( tempEmail == null )
			return false;
		// if this email is already marked default, return false for no other default
		else if ( tempEmail.getPrimaryKey().equals(daishoEmail.getPrimaryKey() ) ) 
			return false;
		// else return true for another default
		else
			return true;
	}
	
	private boolean hasAnotherDefaultWebsite(){
		DO_Website tempWebsite = daishoDataset.getDefaultWebsite();
		
		// if no default website, then return false for no other default
		if ( tempWebsite == null ) 
			return false;
		// if this website is already marked default, return false for no other default
		else if ( tempWebsite.getPrimaryKey().equals(daishoWebsite.getPrimaryKey() ) )
			return false;
		// else return true for another default
		else 
			return true;
	}
	
	/**
	 * Compares addresses without regard to case and skips this dialog's own email, so saving an
	 * edit without changing the address is not a duplicate.
	 */
	private boolean checkDuplicateEmailAddress() {
		String emailAddress = inputText.getText();
		List<DO_Email> daishoEmails = daishoDataset.getEmails();
		
        for (DO_Email item : daishoEmails) 
        	if ( item.getEmailAddress().toLowerCase().equals(emailAddress.toLowerCase()) && 
        		 !(daishoEmail.equals(item))) 
        		return true;
        	
        return false;	
	}
	
	private boolean checkDuplicateWebsiteAddress() {
		String websiteAddress = inputText.getText();
		List<DO_Website> daishoEmails = daishoDataset.getWebsites();
		
        for (DO_Website item : daishoEmails) {
        	// Skips this dialog's own website, so re-saving an unchanged address is not a
        	// duplicate. Matching ignores case.
        	if (item.equals(daishoWebsite))
        		continue;
        	else if ( item.getWebsiteAddress().toLowerCase().equals(websiteAddress.toLowerCase())) 
        		return true;
        }
        return false;	
	}
}
