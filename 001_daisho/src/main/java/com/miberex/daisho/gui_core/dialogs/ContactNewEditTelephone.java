/*
 * A modal SWT shell for entering or editing one telephone entry of a contact. Free-form text typed
 * in the top field is parsed on each change to fill the country combo, area code and local number.
 * setTelephone binds the widgets to the phone's attributes and loads them, so it must run before
 * open(). On OK, the number is validated, every bound widget writes back to its attribute, and the
 * phone is queued on the dataset given by setDataset. The caller reads wasOkPressed() after open()
 * returns.
 */
package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Dataset;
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
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ContactNewEditTelephone extends Shell {

	private static final String COUNTRY_CODE = Messages.getString("ContactNewEditTelephone.2"); //$NON-NLS-1$
	private static final String AREA_CODE = Messages.getString("ContactNewEditTelephone.3"); //$NON-NLS-1$
	private static final String PHONE_NUMBER = Messages.getString("ContactNewEditTelephone.4"); //$NON-NLS-1$
	private static final String OK = Messages.getString("ContactNewEditTelephone.5"); //$NON-NLS-1$
	private static final String CANCEL = Messages.getString("ContactNewEditTelephone.6"); //$NON-NLS-1$
	private static final String INSTRUCTIONS = Messages.getString("ContactNewEditTelephone.7"); //$NON-NLS-1$
	private static final String SET_AS_DEFAULT = Messages.getString("ContactNewEditTelephone.10"); //$NON-NLS-1$
	private static final String ENTER_NUMBER = Messages.getString("ContactNewEditTelephone.11"); //$NON-NLS-1$

	/**
	 * Reused by validation, combo handling and detection; each parse() call replaces the parser's
	 * previous result, so the getters read only the latest parse.
	 */
	private final TelephonParser phoneParser = new TelephonParser();
	private final CT_Handler codeTableHandler = CT_Handler.getInstance(Contact_Codestables.CT_AREA);

	// cached country of the database owner, shared by all instances
	private static String databaseOwnerCountry = ""; //$NON-NLS-1$

	private DW_EntryText numberInputText;
	private DW_Combo_CT_Fix countryCombo;
	private DW_EntryText areaCodeText;
	private DW_EntryText localNumberText;
	private DW_CheckButton setAsDefaultCheck;

	private DO_Dataset daishoDataset;
	private DO_Telephone phone;
	private List<IDaishoWidget> widgets = new ArrayList<IDaishoWidget>(5);

	private boolean enableDefaultButton = true;
	/**
	 * Only copied into the checkbox once, in the constructor; after setTelephone the checkbox
	 * shows the phone's IS_DEFAULT attribute instead.
	 */
	private boolean setAsDefault = false;
	private boolean okPressed = false;

	public ContactNewEditTelephone(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setLayout(new GridLayout());

		Label telephoneDetailsLabel = new Label(this, SWT.WRAP);
		telephoneDetailsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		telephoneDetailsLabel.setText(INSTRUCTIONS);

		Group enterPhoneNumberGroup = new Group(this, SWT.NONE);
		enterPhoneNumberGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		enterPhoneNumberGroup.setText(Messages.getString("ContactNewEditTelephone.0")); //$NON-NLS-1$
		enterPhoneNumberGroup.setLayout(new GridLayout(2, false));

		Label viewFormatLabel = new Label(enterPhoneNumberGroup, SWT.NONE);
		viewFormatLabel.setText(ENTER_NUMBER);

		numberInputText = new DW_EntryText(enterPhoneNumberGroup, SWT.BORDER, SWT.NONE);
		numberInputText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Each edit re-runs detection, which rewrites the area code and local number fields from
		// the parsed input.
		numberInputText.addKeyListener(new TelephoneKeyListener());
		numberInputText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				numberModified();
			}
		});


		Label countryCodeLabel = new Label(enterPhoneNumberGroup, SWT.NONE);
		countryCodeLabel.setText(COUNTRY_CODE);

		countryCombo = new DW_Combo_CT_Fix(enterPhoneNumberGroup, SWT.BORDER);
		countryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		countryCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comboUpdated();
			}

		});

		Label areaCodeLabel = new Label(enterPhoneNumberGroup, SWT.NONE);
		areaCodeLabel.setText(AREA_CODE);

		areaCodeText = new DW_EntryText(enterPhoneNumberGroup, SWT.BORDER, SWT.NONE);
		areaCodeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Area code and local number are disabled and shown in the widget background colour, so
		// the user changes them only through the free-form field above.
		areaCodeText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		areaCodeText.setEnabled(false);

		Label telephoneNumberLabel = new Label(enterPhoneNumberGroup, SWT.NONE);
		telephoneNumberLabel.setText(PHONE_NUMBER);

		localNumberText = new DW_EntryText(enterPhoneNumberGroup, SWT.BORDER, SWT.NONE);
		localNumberText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		localNumberText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		localNumberText.setEnabled(false);

		// Empty label filling the left cell of the two-column grid, so the checkbox lines up with
		// the input column.
		new Label(enterPhoneNumberGroup, SWT.NONE);

		setAsDefaultCheck = new DW_CheckButton(enterPhoneNumberGroup, SWT.NONE);
		setAsDefaultCheck.setToolTipText(Messages.getString("ContactNewEditTelephone.9"));
		setAsDefaultCheck.setText(SET_AS_DEFAULT);
		setAsDefaultCheck.setEnabled(enableDefaultButton);
		setAsDefaultCheck.setSelection(setAsDefault);

		Composite buttonBar = new Composite(this, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		buttonBar.setLayout(new GridLayout(4, true));

		// Two empty labels push Cancel and OK into the right half of the four-column button bar.
		new Label(buttonBar, SWT.NONE);

		new Label(buttonBar, SWT.NONE);

		Button cancelButton = new Button(buttonBar, SWT.PUSH);
		cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		cancelButton.setText(CANCEL);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelPressed();
			}
		});

		Button okButton = new Button(buttonBar, SWT.PUSH);
		okButton.setText(OK);
		okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});

		// Makes Enter trigger OK.
		setDefaultButton(okButton);

	}

	/**
	 * Stored in the field and applied to the checkbox's enabled state.
	 */
	public void enableDefaultButton(boolean value) {
		enableDefaultButton = value;
		setAsDefaultCheck.setEnabled(value);
	}

	/**
	 * Only records the value; the checkbox selection is not changed here.
	 */
	public void setAsDefault(boolean value) {
		setAsDefault = value;
	}

	public void setDataset(DO_Dataset newDaishoDataset) {
		daishoDataset = newDaishoDataset;
	}

	/**
	 * The dialog closes only if validation passes; on failure an error box is shown and the dialog
	 * stays open for correction.
	 */
	private void okPressed() {
		if (validateTelephoneNumber()) {
			okPressed = true;
			store();
			close();
		}
	}

	private void cancelPressed() {
		close();
	}

	private void setDefaultToFalse() {
		// Uses daishoDataset, so setDataset must have been called before OK is pressed.
		daishoDataset.setOtherDepObjectsNotDefault(getType());
	}

	public boolean wasOkPressed() {
		return okPressed;
	}

	/**
	 * Blocks on the event loop until the shell is disposed by OK or Cancel, so the result flags
	 * can be read right after this returns.
	 */
	public void open() {
		pack();
		super.open();

		Display display = getParent().getDisplay();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private void setTitle() {
		String title = getTitle();

		setText(title);
	}

	private String getTitle() {
		String title = "";

		// Needs phone to be set, which is why setTitle runs only from setTelephone.
		switch (getType()) {
		case MOBILE:
			title = Messages.getString("ContactNewEditTelephone.28");
			break;
		case FAX:
			title = Messages.getString("ContactNewEditTelephone.27");
			break;
		default:
			title = Messages.getString("ContactNewEditTelephone.1");
			break;
		}
		return title;
	}

	private DO_Dataset.DatasetDetailType getType() {
		return phone.getTelephoneType();
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * Only the local number field is checked by the parser. When the checkbox is ticked, other
	 * entries of the same telephone type are cleared as default here, before store() runs.
	 */
	private boolean validateTelephoneNumber() {
		if (!phoneParser.parse(localNumberText.getText())) {
			String title = Messages.getString("ContactNewEditTelephone.15");
			String reason = Messages.getString("ContactNewEditTelephone.13");

			MessageDialog.openError(this, title, reason);
			return false;
		} else if (setAsDefaultCheck.getSelection()) {
			setDefaultToFalse();
		}

		return true;
	}

	/**
	 * Rewrites the free-form number with the newly chosen country code. Example: if the text is
	 * "49-301234" and the parser reports country code "49", the first 3 characters (the code plus
	 * one separator) are cut and the new code is prepended. Without a parsed country code the new
	 * code and a dash are put in front of the text.
	 */
	private void comboUpdated() {
		String code = getSelectedCountryCode();

		if (code != null) {
			// The return value is ignored; only hasCountryCode() decides which branch runs.
			phoneParser.parse(numberInputText.getText());

			if (phoneParser.hasCountryCode()) {
				String number = numberInputText.getText();
				int codeLength = phoneParser.getCountryCode().length();
				number = number.substring(codeLength + 1, number.length());
				number = code + number;
				// Setting the text fires the modify listener again, so detection re-runs on the
				// new string.
				numberInputText.setText(number);
			} else {
				numberInputText.setText(code + "-" + numberInputText.getText());
			}
		}
	}

	private String getSelectedCountryCode() {
		// Expects combo text such as "Germany (49)": splitting at "(" gives "49)", and the text
		// before ")" gives "49". Text with no "(" yields null, and the combo change is ignored.
		String[] parts = countryCombo.getText().split("\\(");

		if (parts.length > 1) {
			String code = parts[1];
			code = code.substring(0, code.indexOf(')'));
			return code;
		} else
			return null;
	}

	private void numberModified() {
		String input = numberInputText.getText();
		smartDetector(input);
	}

	/**
	 * When parsing succeeds, the combo is switched to the matching country if one is found, and
	 * the area code and local number fields are filled or cleared. When parsing fails, the local
	 * number field gets the input with all non-digits removed.
	 */
	private void smartDetector(String dtInput) {
		if (phoneParser.parse(dtInput)) {

			if (phoneParser.hasCountryCode()) {
				CT_Entry code = selectByTelephoneDecodeSubstring(phoneParser.getCountryCode());

				if (code != null)
					countryCombo.selectObject(code);
			}

			if (phoneParser.hasAreaCode()) {
				areaCodeText.setText(phoneParser.getAreaCode());
			} else {
				areaCodeText.setText("");
			}

			if (phoneParser.hasLocalNumber()) {
				localNumberText.setText(phoneParser.getLocalNumber());
			} else {
				localNumberText.setText("");
			}
		} else {
			localNumberText.setText(phoneParser.stripStringFromNonDigits(dtInput));
		}

	}

	/**
	 * Compares the parser's country code with each mapping code after its dashes are removed, so a
	 * stored "1-809" matches "1809". Returns the first match, or null if none matches.
	 */
	private CT_Entry selectByTelephoneDecodeSubstring(String internationalCode) {
		List<CT_Entry> list = codeTableHandler.getCodestable("phone_country_mapping");

		for (CT_Entry entry : list) {
			String code = entry.getCode();
			code = code.replace("-", "");
			if (code.equals(internationalCode)) {
				return entry;
			}
		}

		return null;
	}

	private void updateSelectedCountry() {
		// Only acts when the first combo entry is selected, so a country already loaded from the
		// phone is kept.
		if (countryCombo.getSelectionIndex() == 0) {
			String dbOwnerCountry = getCountryCodeOfDbOwner();

			// The static cache is tested after the lookup has filled it; an empty owner country
			// leaves the combo unchanged.
			if (!databaseOwnerCountry.isEmpty())
				countryCombo.selectByCode(dbOwnerCountry);
		}
	}

	/**
	 * The first non-empty result is cached in a static field for all later dialogs. An empty
	 * result is not cached, so the lookup runs again on the next call.
	 */
	private String getCountryCodeOfDbOwner() {
		if (!databaseOwnerCountry.isEmpty())
			return databaseOwnerCountry;
		else {
			DH_Database_Owner_Handler handler = DH_Database_Owner_Handler.getInstance();
			DO_Database_Owner owner = handler.getDBOwner();

			DO_Contact contact = owner.getContact();

			DO_Dataset dataset = contact.getDefaultBusinessDataset();

			databaseOwnerCountry = dataset.getResidentialCountry();

			return databaseOwnerCountry;
		}
	}

	/**
	 * The order matters: the title needs the phone's type, widgets must be bound before loading,
	 * and the final detection rebuilds the area and local fields from the loaded free-form number.
	 */
	public void setTelephone(DO_Telephone newDaishoTelephone) {
		phone = newDaishoTelephone;
		setTitle();
		attachAttributes();
		loadFromAttr();
		numberModified();
	}

	/**
	 * The list is filled only after all five attaches succeed. If any attach throws, the list
	 * stays empty, and later load and store calls do nothing.
	 */
	private void attachAttributes() {
		try {
			widgets.clear();

			numberInputText.attachAttribute(phone.getAttr(DO_Telephone_Type.E_DaishoTelephoneAttr.PERSONAL_FORMAT));
			countryCombo.attachAttribute(phone.getAttr(DO_Telephone_Type.E_DaishoTelephoneAttr.COUNTRY_CODE));
			areaCodeText.attachAttribute(phone.getAttr(DO_Telephone_Type.E_DaishoTelephoneAttr.CITY_CODE));
			localNumberText.attachAttribute(phone.getAttr(DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_NUMBER));
			setAsDefaultCheck.attachAttribute(phone.getAttr(DO_Telephone_Type.E_DaishoTelephoneAttr.IS_DEFAULT));

			widgets.add(areaCodeText);
			widgets.add(localNumberText);
			widgets.add(numberInputText);
			widgets.add(setAsDefaultCheck);
			widgets.add(countryCombo);

		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	}

	private void loadFromAttr() {
		for (IDaishoWidget widget : widgets) {
			widget.loadFromAttr();
		}

		updateSelectedCountry();
	}

	/**
	 * Every bound widget writes its value into its attribute first, so the phone queued on the
	 * dataset carries the edited values.
	 */
	private void store() {
		for (IDaishoWidget widget : widgets) {
			widget.storeInAttr();
		}

		daishoDataset.addForStoring(phone, null);
	}
}
