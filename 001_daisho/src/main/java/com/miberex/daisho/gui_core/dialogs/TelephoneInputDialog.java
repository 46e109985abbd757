/*
 * Runs a modal SWT dialog that edits one telephone record (phone, mobile or fax) of a dataset.
 * setDataset and setTelephone must be called before open, because createContents binds the widgets
 * to that telephone's attributes and writes the dataset's key into it. The free-form entry field
 * drives the dialog. Each edit is run through a shared parser and split into a country selection,
 * an area code and a local number. Picking a country rewrites the prefix of that free-form text.
 * On OK the number is validated and the default flag is reconciled. The widgets then write back
 * into the attributes, and the telephone is passed to the dataset's addForStoring.
 */
package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Database_Owner_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetDetailType;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.utils.TelephonParser;
import com.miberex.daisho.gui_core.listeners.TelephoneKeyListener;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog is itself the country combo's selection listener, so widgetSelected and
 * widgetDefaultSelected below react to country choices.
 */
public class TelephoneInputDialog extends Dialog implements SelectionListener {
	private static final String COUNTRY_CODE       = Messages.getString("ContactNewEditTelephone.2");
	private static final String AREA_CODE          = Messages.getString("ContactNewEditTelephone.3");
	private static final String PHONE_NUMBER       = Messages.getString("ContactNewEditTelephone.4");
	
	private static final String OK                 = Messages.getString("ContactNewEditTelephone.5");
	private static final String CANCEL             = Messages.getString("ContactNewEditTelephone.6");
	
	private static final String INSTRUCTIONS       = Messages.getString("ContactNewEditTelephone.7");
	
	private static final String SET_AS_DEFAULT     = Messages.getString("ContactNewEditTelephone.10");
	private static final String ENTER_NUMBER       = Messages.getString("ContactNewEditTelephone.11");
	
	
	/**
	 * Holds the free-form number as typed, bound to the PERSONAL_FORMAT attribute. Its modify
	 * listener refills the country, area and local-number widgets.
	 */
	private DW_EntryText viewFormatText;
	
	private DW_Combo_CT_Fix countryCombo;
	/**
	 * The area code and local number fields are disabled. They only change through loadFromAttr or
	 * smartDetector.
	 */
	private DW_EntryText areaCodeText;
	private DW_EntryText telephoneNumberText;
	
	private DW_CheckButton setAsDefaultCheck;
	private Group enterPhoneNumberGroup;
	private Button cancelButton;
	private Button okButton;
	protected Shell shell;
	private DO_Dataset daishoDataset;
	
	private DO_Telephone daishoTelephone;

	/**
	 * Starts as the text passed to the constructor, then follows the free-form field's latest
	 * text.
	 */
	private String input;

	/**
	 * While true, the free-form modify listener is ignored. This stops the loading of stored
	 * attributes from being re-parsed and overwriting the loaded area code and number.
	 */
	private boolean duringInitialize;

	
	private DatasetDetailType windowType;
	/**
	 * Static cache of the database owner's residential country, shared by every dialog instance.
	 * It stays empty until a lookup succeeds, so a failed lookup is retried on the next call.
	 */
	private static String databaseOwnerCountry = "";
	/**
	 * The parser is static and keeps state. The has/get calls return results of the most recent
	 * parse, so each read must follow its own parse call.
	 */
	private static final TelephonParser phoneParser = new TelephonParser();

	private List<IDaishoWidget> lstDaishoGUIElements;
	private static final CT_Handler contCT_Handler = CT_Handler.getInstance(Contact_Codestables.CT_AREA);

	/**
	 * Create the dialog
	 * @param parent
	 * @param type 
	 * @param action 
	 * @param incomingText 
	 */
	public TelephoneInputDialog(Shell parent, DatasetDetailType type, int action, String incomingText) {
		super(parent, SWT.NONE);
		windowType = type;

		this.input = incomingText;
	}

	/**
	 * Open the dialog
	 * @param x right edge of the dialog
	 * @param y top edge of the dialog
	 * @return null
	 */
	public Object open(int x, int y) {
		createContents();
		// x is the requested right edge, so the width is subtracted. With the 355 px shell and x =
		// 800, the left edge lands at 445.
		shell.setLocation(x-shell.getSize().x,y);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks in the SWT event loop until OK or Cancel closes the shell, then always returns
		// null.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return null;
	}
	
	/**
	 * Create the dialog contents
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(355, 280);
		
		switch (windowType)
		{
			case PHONE:
				shell.setText(Messages.getString("ContactNewEditTelephone.1"));
				break;
			case MOBILE:
				shell.setText(Messages.getString("ContactNewEditTelephone.28"));
				break;
			case FAX:
				shell.setText(Messages.getString("ContactNewEditTelephone.27"));
				break;
			default: 
				break;
		}
		// Raised before any widget exists so that no modify event during construction reaches
		// smartDetector.
		duringInitialize = true;
		
		final Label telephoneDetailsLabel = new Label(shell, SWT.WRAP);
		final FormData fd_telephoneDetailsLabel = new FormData();
		fd_telephoneDetailsLabel.right = new FormAttachment(100, -10);
		fd_telephoneDetailsLabel.top = new FormAttachment(0, 5);
		fd_telephoneDetailsLabel.left = new FormAttachment(0, 10);
		telephoneDetailsLabel.setLayoutData(fd_telephoneDetailsLabel);
		telephoneDetailsLabel.setText(INSTRUCTIONS);
		
		enterPhoneNumberGroup = new Group(shell, SWT.NONE);
		final FormData fd_enterPhoneNumberGroup = new FormData();
		fd_enterPhoneNumberGroup.right = new FormAttachment(100, -10);
		fd_enterPhoneNumberGroup.top = new FormAttachment(telephoneDetailsLabel, 10, SWT.DEFAULT);
		fd_enterPhoneNumberGroup.left = new FormAttachment(0, 10);
		enterPhoneNumberGroup.setLayoutData(fd_enterPhoneNumberGroup);
		enterPhoneNumberGroup.setText(Messages.getString("ContactNewEditTelephone.0"));
		
		final Label viewFormatLabel = new Label(enterPhoneNumberGroup, SWT.RIGHT);
		viewFormatLabel.setBounds(10, 25, 95, 13);
		viewFormatLabel.setText(ENTER_NUMBER);
		
		final Label countryCodeLabel = new Label(enterPhoneNumberGroup, SWT.RIGHT);
		countryCodeLabel.setBounds(10, 50, 95, 13);
		countryCodeLabel.setText(COUNTRY_CODE);
		
		final Label areaCodeLabel = new Label(enterPhoneNumberGroup, SWT.RIGHT);
		areaCodeLabel.setBounds(10, 75, 95, 13);
		areaCodeLabel.setText(AREA_CODE);
		
		final Label telephoneNumberLabel = new Label(enterPhoneNumberGroup, SWT.RIGHT);
		telephoneNumberLabel.setBounds(10, 100, 95, 13);
		telephoneNumberLabel.setText(PHONE_NUMBER);
		
		viewFormatText = new DW_EntryText(enterPhoneNumberGroup, SWT.BORDER, 0);
		viewFormatText.setBounds(111, 22, 209, 19);
		viewFormatText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				// Every user edit re-splits the whole text, so the disabled fields always mirror
				// the current free-form entry.
				if (!duringInitialize){
					input = viewFormatText.getText();
					smartDetector(input);
				}
			}
		});
		
		viewFormatText.addKeyListener(new TelephoneKeyListener());
		
			
		countryCombo = new DW_Combo_CT_Fix(enterPhoneNumberGroup, SWT.BORDER);
		countryCombo.addSelectionListener(this );
		countryCombo.setBounds(111, 47, 209, 19);
		
		areaCodeText = new DW_EntryText(enterPhoneNumberGroup, SWT.BORDER, 0);
		areaCodeText.setBounds(111, 72, 209, 19);
		areaCodeText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		areaCodeText.setEnabled(false);
		
		telephoneNumberText = new DW_EntryText(enterPhoneNumberGroup, SWT.BORDER, 0);
		telephoneNumberText.setBounds(111, 96, 209, 19);
		telephoneNumberText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		telephoneNumberText.setEnabled(false);

		setAsDefaultCheck = new DW_CheckButton(enterPhoneNumberGroup, SWT.NONE);
		setAsDefaultCheck.setBounds(111, 119, 209, 20);
		setAsDefaultCheck.setToolTipText(Messages.getString("ContactNewEditTelephone.9"));
		setAsDefaultCheck.setText(SET_AS_DEFAULT);
		
		okButton = new Button(shell, SWT.NONE);
		final FormData fd_okButton = new FormData();
		fd_okButton.left = new FormAttachment(100, -136);
		okButton.setLayoutData(fd_okButton);
		shell.setDefaultButton(okButton);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// On failed validation nothing is stored and the dialog stays open for correction.
				if(validateTelephoneNumber()){
					store();
					shell.close();
				}
			}
		});
		okButton.setText(OK);
		
		cancelButton = new Button(shell, SWT.NONE);
		// OK is aligned to Cancel's top and placed 6 px to its left. Cancel itself hangs 10 px
		// below the group, flush with its right edge.
		fd_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		fd_okButton.right = new FormAttachment(cancelButton, -6, SWT.LEFT);
		final FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(enterPhoneNumberGroup, 10, SWT.DEFAULT);
		fd_cancelButton.left = new FormAttachment(100, -68);
		fd_cancelButton.right = new FormAttachment(enterPhoneNumberGroup, 0, SWT.RIGHT);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				shell.close();
			}
		});
		cancelButton.setText(CANCEL);
		shell.setTabList(new Control[] {okButton, cancelButton, enterPhoneNumberGroup });
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getParent() , "com.miberex.daisho.gui_core.ContactNewEditTelephoneID");
		
		// attachAttributes must run first, since loadFromAttr iterates the widget list that it
		// builds.
		attachAttributes();
		loadFromAttr();
	
		// Cleared before setText on purpose. The resulting modify event then parses the incoming
		// text, which replaces the loaded area code and number.
		duringInitialize = false;
		if (this.input != null)
		{
			viewFormatText.setText(this.input);
			setAsDefaultCheck.setSelection(true);
		}
		
	}

	/**
	 * Returns false only when the local number fails to parse, after showing an error. Otherwise
	 * it settles the default flag and returns true. A ticked box clears the default on the
	 * dataset's other records of this type. An unticked box prompts when the dataset has no
	 * default of this type, or when this telephone is the current default. A yes answer only ticks
	 * the box, which store later writes to IS_DEFAULT.
	 */
	private boolean validateTelephoneNumber() {
		
		if (!phoneParser.parse(telephoneNumberText.getText())){
			String reason = Messages.getString("ContactNewEditTelephone.13");
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			org.eclipse.swt.widgets.Shell shell = window.getShell();
			IStatus status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null);
			ErrorDialog.openError(shell, Messages.getString("ContactNewEditTelephone.15"), "", status);
			return false;
		}
		if (setAsDefaultCheck.getSelection()) 
			{
				setDefaultToFalse();
			}
		else
		{
			// Looks up the dataset's current default for the same type (phone, mobile or fax) as
			// this dialog.
			final DO_Telephone tempTel = daishoDataset.getDefaultTelephone(windowType);
			if (tempTel == null )
			{
				final String reason = Messages.getString("ContactNewEditTelephone.18") + viewFormatText.getText() + Messages.getString("ContactNewEditTelephone.19");
				final boolean selectedAnswer = MessageDialog.openQuestion(shell, Messages.getString("ContactNewEditTelephone.20"), reason);
				if (selectedAnswer) setAsDefaultCheck.setSelection(true);
			}
			if (tempTel != null && tempTel.equals(daishoTelephone))
			{
				final String reason = Messages.getString("ContactNewEditTelephone.21") + viewFormatText.getText() + Messages.getString("ContactNewEditTelephone.22");
				final boolean selectedAnswer = MessageDialog.openQuestion(shell, Messages.getString("ContactNewEditTelephone.23"), reason);
				if (selectedAnswer) setAsDefaultCheck.setSelection(true);
			}
		}
		return true;
	}

	private void attachAttributes() {
		// Capacity five matches the five widgets bound below. The list's order is the order of
		// loading and storing.
		this.lstDaishoGUIElements = new ArrayList<IDaishoWidget>(5);
		
		((DA_ForeignKey) daishoTelephone.getAttr(DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET)).set(daishoDataset.getPrimaryKey());
		
		// Stamps the record with the dialog's type. Any other type leaves the record's type
		// untouched.
		switch (windowType)
		{
			case PHONE:
				daishoTelephone.setTelephoneType(DatasetDetailType.PHONE );
				break;
			case MOBILE:
				daishoTelephone.setTelephoneType(DatasetDetailType.MOBILE);
				break;
			case FAX:
				daishoTelephone.setTelephoneType(DatasetDetailType.FAX);
				break;
			default:
				break;

		}
		
		// A failed binding is only printed. The widget is still added to the list and still takes
		// part in load and store.
		try {
			countryCombo.attachAttribute(daishoTelephone.getAttr(DO_Telephone_Type.E_DaishoTelephoneAttr.COUNTRY_CODE));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(countryCombo);
		
		try {
			areaCodeText.attachAttribute( daishoTelephone.getAttr( DO_Telephone_Type.E_DaishoTelephoneAttr.CITY_CODE ) );
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add( areaCodeText );
		
		try {
			telephoneNumberText.attachAttribute( daishoTelephone.getAttr( DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_NUMBER ) );
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add( telephoneNumberText );
		
		// Set as default attribute
		try {
			setAsDefaultCheck.attachAttribute( daishoTelephone.getAttr( DO_Telephone_Type.E_DaishoTelephoneAttr.IS_DEFAULT ) );
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add( setAsDefaultCheck );
		
		try {
			viewFormatText.attachAttribute(daishoTelephone.getAttr(DO_Telephone_Type.E_DaishoTelephoneAttr.PERSONAL_FORMAT));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lstDaishoGUIElements.add( viewFormatText );
		

	}

	/**
	 * The country default runs after every widget has loaded, so a stored country wins over the
	 * owner's country.
	 */
	private void loadFromAttr() {
		for ( final IDaishoWidget widget : lstDaishoGUIElements )
		{
			widget.loadFromAttr();
		}
		
		updateSelectedCountry();
	}

	/**
	 * Writes every bound widget back into the telephone's attributes before handing the record to
	 * the dataset. null is passed as the second argument of addForStoring.
	 */
	private void store() {
		
		for ( final IDaishoWidget widget : lstDaishoGUIElements )
		{
			widget.storeInAttr();
		}
		daishoDataset.addForStoring( daishoTelephone, null );
	}
	
	public void setDataset(DO_Dataset newDaishoDataset){
		daishoDataset = newDaishoDataset;
	}
	
	public void setTelephone(DO_Telephone newDaishoTelephone){
		this.daishoTelephone = newDaishoTelephone;
	}

	/**
	 * Delegates to the dataset to clear the default flag on its other records of this dialog's
	 * type.
	 */
	private void setDefaultToFalse(){
		this.daishoDataset.setOtherDepObjectsNotDefault(windowType);
		
	}

	/**
	 * On a successful parse the area and local fields are always overwritten, blanked when the
	 * parser found no part. The country changes only when its code matches a code-table entry. On
	 * a failed parse only the local number is set, from the input's non-digit-stripped form, and
	 * the area and country stay as they were.
	 */
	private void smartDetector(String dtInput) {
		if (phoneParser.parse(dtInput))
{
			if (phoneParser.hasCountryCode()){
				final String code=selectByTelephoneDecodeSubstring(phoneParser.getCountryCode());
				if (code != null) countryCombo.selectByCode(code);			
			}
			if (phoneParser.hasAreaCode()){
				areaCodeText.setText(phoneParser.getAreaCode());
			}
			else{
				areaCodeText.setText("");
			}
			if (phoneParser.hasLocalNumber()){
				telephoneNumberText.setText(phoneParser.getLocalNumber());
			}
			else{
				telephoneNumberText.setText("");
			}
		}
		else
			{
			telephoneNumberText.setText(phoneParser.stripStringFromNonDigits(dtInput));
			}
	}

	/**
	 * Compares each table code with its hyphens removed against the parsed code, and returns the
	 * table's own spelling of the first match, or null. For example, entry "1-684" matches parsed
	 * "1684", and "1-684" is returned for selectByCode.
	 */
	private String selectByTelephoneDecodeSubstring(String tempIntCode) {
		String ret=null;
		// The cast is unchecked. Every entry of the table is assumed to be a CT_Entry.
		final List<CT_Entry> list = (List<CT_Entry>) contCT_Handler.getCodestable("phone_country_mapping");
		for (CT_Entry entry : list) {
			if (entry.getCode().replace("-", "").equals(tempIntCode))
			{
				ret = entry.getCode();
				break;
			}
		}
		return ret;
	}

	/**
	 * Index 0 is taken to mean that no country is chosen yet. In that case the owner's country is
	 * used when one could be found.
	 */
	private void updateSelectedCountry(){
		if ( countryCombo.getSelectionIndex() == 0)
		{
			final String dbOwnerCountry = getCountryCodeOfDbOwner();
			if ( !databaseOwnerCountry.equals("") ) 
				countryCombo.selectByCode( dbOwnerCountry );
		}
	}

	@SuppressWarnings("unchecked")
	private String getCountryCodeOfDbOwner() {
		// A non-empty cache skips the database query, so the query runs at most once after a
		// success.
		if ( !databaseOwnerCountry.equals("") ) return databaseOwnerCountry; 
		
		final DH_Database_Owner_Handler dbOwnerHandler = DH_Database_Owner_Handler.getInstance();
		List<DO_DaishoObject> databaseOwner = null;
		// A database error is only printed and leaves the list null. The get(0) below then throws,
		// and an empty list throws there too. Both cases end in the catch and return an empty
		// string without caching.
		try {
			databaseOwner = (List<DO_DaishoObject>) dbOwnerHandler.getAll(DO_Database_Owner_Type.getInstance());
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		DO_Contact databaseOwnerContact = null;
		try{
			final DO_Database_Owner owner = (DO_Database_Owner) databaseOwner.get(0);
			databaseOwnerContact = owner.getContact();
		}
		catch (Exception e){
			return "";
		}
		// The result is cached in the static field for all later dialogs.
		databaseOwnerCountry = databaseOwnerContact.getDefaultBusinessDataset().getResidentialCountry();
		
		return databaseOwnerCountry;
		
		
	}

	/**
	 * Pressing Enter in the combo is handled exactly like a selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
		
	}

	public void widgetSelected(SelectionEvent e) {
		// Expects combo text of the form "name (code)" and takes the text between the first "("
		// and the following ")". For example, "X (49)" yields "49". Text with no "(" leaves the
		// free-form field unchanged.
		String[] parts = countryCombo.getText().split("\\(");
		if (parts.length > 1){
			String code = parts[1];
			code = code.substring(0, code.indexOf(')'));
			// Re-parses the current free-form text so that the parser reflects it rather than an
			// earlier call.
			phoneParser.parse(viewFormatText.getText());
			if (phoneParser.hasCountryCode()) {
				String number = viewFormatText.getText();
				int codeLength = phoneParser.getCountryCode().length();
				// Drops the old country code and the one character after it, then prepends the new
				// code. setText fires the modify listener, which re-splits the rewritten number.
				number = number.substring(codeLength + 1, number.length());
				number = code + number;
				viewFormatText.setText(number);
			}
			else{
				// When there is no country code yet, the new code and a hyphen are placed in front
				// of the existing text.
				viewFormatText.setText(code +"-" +viewFormatText.getText());
			}
			
		}
		
	}
}
