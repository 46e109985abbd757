/*
 * Builds an Eclipse preference page that edits contact settings held by the
 * ContactsPreferenceStore singleton: which name parts appear and in what order, the business and
 * private dataset names, which dataset is the default, auto-save, and the default country and
 * phone country codes. createContents builds the SWT widgets and ends by calling initializeValues,
 * which copies the store's values into them. performApply reads the widgets back into the store,
 * and performOk applies before handing off to the superclass. Name order travels as a
 * space-separated string of two-letter codes: setContactNameOrderData turns it into a checklist of
 * localized labels, the arrow buttons reorder that list through swap, and
 * performApplyContactNameOrder turns the checked labels back into codes. The widget fields are
 * assigned only in createContents, so initializeValues and the perform methods rely on it having
 * run first.
 */
package com.miberex.daisho.contacts.preferences;

import com.miberex.daisho.contacts.Activator;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the contact name order, the dataset names and the
 * default country settings. Values are read from and written to the
 * {@link ContactsPreferenceStore}.
 */

public class ContactPreferencePage extends PreferencePage implements
    IWorkbenchPreferencePage {

  /**
   * These five localized labels are both the table items and the keys mapped back to codes, so
   * each must resolve to a distinct string; if two were equal, the equals chain in
   * performApplyContactNameOrder would give both the code of whichever is tested first.
   */
  private final String TITLE_BEFORE_NAME =
    Messages.getString("ContactPreferencePage.0");//$NON-NLS-1$
  private final String FIRST_NAME = Messages.getString("ContactPreferencePage.1");//$NON-NLS-1$
  private final String MIDDLE_NAME = Messages.getString("ContactPreferencePage.2");//$NON-NLS-1$
  private final String LAST_NAME = Messages.getString("ContactPreferencePage.3");//$NON-NLS-1$
  private final String TITLE_AFTER_NAME =
    Messages.getString("ContactPreferencePage.4");//$NON-NLS-1$

  private Button displayContactButton;
  private Button privateButton;
  private Button businessButton;
  private Button autoSave;

  private Text privateDatasetText;
  private Text businessDatasetText;
  /**
   * Its input is always a List<String> of the labels above; swap replaces that list rather than
   * changing it in place.
   */
  private CheckboxTableViewer checkboxTableViewer;
  private Table table;

  private DW_Combo_CT_Fix combo_IntlPhoneCode;
  private DW_Combo_CT_Fix combo_Country;

  /**
   * Taken once when the page is built; every read in initializeValues and every write in
   * performApply goes through this instance.
   */
  private ContactsPreferenceStore prefStore =
    ContactsPreferenceStore.getInstance();

  IPreferenceStore store;
  Logger log = Logger.getLogger(ContactPreferencePage.class);

  public ContactPreferencePage() {
    super();
    store = Activator.getDefault().getPreferenceStore();
    if (store == null) {
      return;
    }
  }

  public void init(IWorkbench workbench) {
  }

  /**
   * Fills each widget from the store, so it only works once createContents has created them;
   * createContents calls it as its last step.
   */
  public void initializeValues() {

    businessDatasetText.setText(prefStore.getBusinessDatasetName());
    privateDatasetText.setText(prefStore.getPrivateDatasetName());
    businessButton.setSelection(prefStore.isBusinessDatasetDefault());
    privateButton.setSelection(prefStore.isPrivateDatasetDefault());

    setContactNameOrderData(prefStore.getContactNameOrder());
    combo_Country.selectByCode(prefStore.getDefaultCountryCode());
    combo_IntlPhoneCode.selectByCode(prefStore.getDefaultPhoneCountryCode());
    autoSave.setSelection(prefStore.isAutoSave());

  }

  @Override
  protected Control createContents(Composite parent) {

    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(new GridLayout());
    container.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

    Group contactNameFormatGroup = new Group(container, SWT.NONE);
    contactNameFormatGroup.setLayout(new GridLayout(2, false));
    contactNameFormatGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
        true));

    contactNameFormatGroup
        .setText(Messages.getString("ContactPreferencePage.14")); //$NON-NLS-1$

    // The group has two columns: this checklist sits in the first and the two arrow buttons in the
    // second.
    checkboxTableViewer =
      CheckboxTableViewer.newCheckList(contactNameFormatGroup, SWT.FULL_SELECTION
          | SWT.BORDER);
    checkboxTableViewer.setLabelProvider(new TableLabelProvider());
    checkboxTableViewer.setContentProvider(new ArrayContentProvider());

    table = checkboxTableViewer.getTable();
    // The vertical span of 2 lets the up button and the down button stack in the second column
    // beside the single table cell.
    table.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    // Move Up Button
    Button moveUpBtn = new Button(contactNameFormatGroup, SWT.UP | SWT.ARROW);
    moveUpBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // getSelectionIndex gives -1 when nothing is selected, so the test rejects both no
        // selection and the top row; with the third row selected (index 2) it swaps rows 2 and 1.
        int selectionIndex = table.getSelectionIndex();
        if (selectionIndex > 0) { // It isn't the first item
          swap(selectionIndex, selectionIndex - 1);
        }
      }
    });
    moveUpBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    moveUpBtn.setText(Messages.getString("ContactPreferencePage.16"));

    // Move Down button
    Button moveDownBtn = new Button(contactNameFormatGroup, SWT.DOWN
        | SWT.ARROW);
    moveDownBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int selectionIndex = table.getSelectionIndex();
        // Both bounds matter: -1 means no selection, and with five items index 4 is the last row
        // and cannot move down, while index 3 swaps with 4.
        if (selectionIndex > -1 && selectionIndex < table.getItemCount() - 1) { // It
          // isn't
          // the
          // last
          // item
          swap(selectionIndex, selectionIndex + 1);
        }
      }
    });
    moveDownBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    moveDownBtn.setText(Messages.getString("ContactPreferencePage.18"));

    // Two columns, so each row below is a right-aligned label followed by its control.
    Group datasetNamesGroup = new Group(container, SWT.NONE);
    datasetNamesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    datasetNamesGroup.setText(Messages.getString("ContactPreferencePage.7"));
    datasetNamesGroup.setLayout(new GridLayout(2, false));

    // Business dataset label
    Label businessDatasetLabel = new Label(datasetNamesGroup, SWT.NONE);
    businessDatasetLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER,
        false, false));
    businessDatasetLabel.setText(Messages.getString("ContactPreferencePage.8")); // Business
    // dataset
    // name

    // Business dataset text
    businessDatasetText = new Text(datasetNamesGroup, SWT.BORDER);
    businessDatasetText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
        false));

    // Private dataset label
    Label privateDatasetLabel = new Label(datasetNamesGroup, SWT.RIGHT);
    privateDatasetLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER,
        false, false));
    privateDatasetLabel.setText(Messages.getString("ContactPreferencePage.9")); // Private
    // dataset
    // name

    // Private dataset text
    privateDatasetText = new Text(datasetNamesGroup, SWT.BORDER);
    privateDatasetText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
        false));

    // Default dataset type
    Label defaultDatasetTypeLabel = new Label(datasetNamesGroup, SWT.NONE);
    defaultDatasetTypeLabel.setAlignment(SWT.RIGHT);
    defaultDatasetTypeLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER,
        false, false));
    defaultDatasetTypeLabel.setText(Messages.getString("ContactPreferencePage.10")); // Default
    // dataset
    // type

    // Business button
    businessButton = new Button(datasetNamesGroup, SWT.RADIO);
    businessButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
        false));
    businessButton.setText(Messages.getString("ContactPreferencePage.11")); // Business

    // Fills the first column so the private radio button lands in the second column under the
    // business one; both radios share this composite, which SWT treats as one exclusive group.
    new Label(datasetNamesGroup, SWT.NONE); // Empty
    // col
    // for
    // organization

    // Private button
    privateButton = new Button(datasetNamesGroup, SWT.RADIO);
    privateButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
        false));
    privateButton.setText(Messages.getString("ContactPreferencePage.12")); // Private
    // Spans both columns so the checkbox sits on its own row with no label.
    displayContactButton = new Button(datasetNamesGroup, SWT.CHECK);
    displayContactButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
        true, false, 2, 1));
    displayContactButton
        .setText(Messages.getString("ContactPreferencePage.13")); //$NON-NLS-1$

    // Spans both columns like the checkbox above it; its state is loaded in initializeValues and
    // saved in performApply.
    autoSave = new Button(datasetNamesGroup, SWT.CHECK);
    autoSave.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false,
        2, 1));
    autoSave.setText(Messages.getString("ContactPreferencePage.5"));

    // One column, so each label sits above the combo it describes.
    Group countryDefaultsGroup = new Group(container, SWT.NONE);
    countryDefaultsGroup.setLayout(new GridLayout());
    countryDefaultsGroup
        .setText(Messages.getString("ContactPreferencePage.19"));
    countryDefaultsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
        true));

    Label defaultCountryLabel = new Label(countryDefaultsGroup, SWT.RIGHT);
    defaultCountryLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
        false, false));
    defaultCountryLabel.setText(Messages.getString("ContactPreferencePage.20"));

    // Country Combo
    combo_Country =
      new DW_Combo_CT_Fix(countryDefaultsGroup, SWT.BORDER);
    combo_Country.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
        false));
    // Items come from the "country_intl_code" table of the contact code tables; the store keeps
    // the selected entry's code, not its display text.
    combo_Country.setCodestable(CT_Handler.getInstance(
      Contact_Codestables.CT_AREA).getCodestable("country_intl_code"));

    Label defaultTelephoneCountrycodeLabel =
      new Label(countryDefaultsGroup, SWT.NONE);
    defaultTelephoneCountrycodeLabel.setLayoutData(new GridData(SWT.LEFT,
        SWT.CENTER, false, false));
    defaultTelephoneCountrycodeLabel.setText(Messages.getString("ContactPreferencePage.21"));

    // Telephone Country code Combo
    combo_IntlPhoneCode =
      new DW_Combo_CT_Fix(countryDefaultsGroup, SWT.BORDER);
    combo_IntlPhoneCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
        false));
    // Same pattern with the "phone_country_mapping" table; performApply stores the selected
    // entry's code as the default phone country code.
    combo_IntlPhoneCode.setCodestable(CT_Handler.getInstance(Contact_Codestables.CT_AREA).getCodestable("phone_country_mapping"));
    
    // Must come after every widget above is created, since it writes straight into them.
    initializeValues();

    return container;

  }

  /**
   * Builds a copy of the current list with the two positions exchanged and sets it as the new
   * input; for [A, B, C, D, E], swap(1, 2) gives [A, C, B, D, E].
   */
  private void swap(int index1, int index2) {
    // The cast holds because setContactNameOrderData and swap are the only places that set the
    // input, and both pass a List<String>.
    List<String> oldDataList = (List<String>) checkboxTableViewer.getInput();
    List<String> newDataList = new ArrayList<String>(oldDataList.size());
    for (int i = 0; i < oldDataList.size(); i++) {
      if (i == index1) {
        newDataList.add(oldDataList.get(index2));
      } else {
        if (i == index2) {
          newDataList.add(oldDataList.get(index1));
        } else {
          newDataList.add(oldDataList.get(i));
        }
      }
    }
    checkboxTableViewer.setInput(newDataList);
  }

  /**
   * Fills the table from a space-separated list of name part codes. Listed
   * parts come first and are checked; the remaining parts follow unchecked.
   */
  private void setContactNameOrderData(String contactNameOrder) {

    // Sized for the five name parts, which end up in the list once each when the stored string
    // holds no repeats.
    List<String> nameOptions = new ArrayList<String>(5);

    boolean titleBeforeChecked = false;
    boolean firstNameChecked = false;
    boolean middleNameChecked = false;
    boolean lastNameChecked = false;
    boolean titleAfterChecked = false;

    // The default delimiters are whitespace; tokens other than the five codes are skipped, and an
    // empty string yields all five parts unchecked in the fixed order.
    StringTokenizer token = new StringTokenizer(contactNameOrder);
    String currentElement;

    while (token.hasMoreTokens()) {
      currentElement = token.nextToken();
      if (currentElement.equals("TB")) { //$NON-NLS-1$
        nameOptions.add(TITLE_BEFORE_NAME);
        titleBeforeChecked = true;
      } else {
        if (currentElement.equals("FN")) { //$NON-NLS-1$
          nameOptions.add(FIRST_NAME);
          firstNameChecked = true;
        } else {
          if (currentElement.equals("MN")) { //$NON-NLS-1$
            nameOptions.add(MIDDLE_NAME);
            middleNameChecked = true;
          } else {
            if (currentElement.equals("LN")) { //$NON-NLS-1$
              nameOptions.add(LAST_NAME);
              lastNameChecked = true;
            } else {
              if (currentElement.equals("TA")) { //$NON-NLS-1$
                nameOptions.add(TITLE_AFTER_NAME);
                titleAfterChecked = true;
              }
            }
          }
        }
      }
    }
    // Parts not named in the string are appended in the fixed order TB, FN, MN, LN, TA; for "LN
    // FN" the list becomes Last, First, Title before, Middle, Title after, with only the first two
    // checked.
    if (!titleBeforeChecked) {
      nameOptions.add(TITLE_BEFORE_NAME);
    }
    if (!firstNameChecked) {
      nameOptions.add(FIRST_NAME);
    }
    if (!middleNameChecked) {
      nameOptions.add(MIDDLE_NAME);
    }
    if (!lastNameChecked) {
      nameOptions.add(LAST_NAME);
    }
    if (!titleAfterChecked) {
      nameOptions.add(TITLE_AFTER_NAME);
    }
    // The input must be set before any setChecked call, because the viewer finds rows by element;
    // checking all and then unchecking the unlisted parts leaves exactly the listed ones checked.
    checkboxTableViewer.setInput(nameOptions);
    checkboxTableViewer.setAllChecked(true);
    if (!titleBeforeChecked) {
      checkboxTableViewer.setChecked(TITLE_BEFORE_NAME, false);
    }
    if (!firstNameChecked) {
      checkboxTableViewer.setChecked(FIRST_NAME, false);
    }
    if (!middleNameChecked) {
      checkboxTableViewer.setChecked(MIDDLE_NAME, false);
    }
    if (!lastNameChecked) {
      checkboxTableViewer.setChecked(LAST_NAME, false);
    }
    if (!titleAfterChecked) {
      checkboxTableViewer.setChecked(TITLE_AFTER_NAME, false);
    }
  }

  /**
   * The table has a single column, and each row shows the label string that is also its element.
   */
  class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    public String getColumnText(Object element, int columnIndex) {
      return element.toString();
    }
  }

  @Override
  public boolean performOk() {
    // Applying first makes OK save exactly what Apply would before the dialog closes.
    performApply();
    return super.performOk();
  }

  @Override
  public void performApply() {
    // The dataset name fields are stored as typed, so an empty field stores an empty name.
    prefStore.setBusinessDatasetName(businessDatasetText.getText());
    prefStore.setPrivateDatasetName(privateDatasetText.getText());
    prefStore.setBusinessDatasetDefault(businessButton.getSelection());
    prefStore.setAutoSave(autoSave.getSelection());
    performApplyContactNameOrder();

    // When a combo has no selected entry, the stored code is left as it was rather than cleared.
    CT_Entry entry = combo_Country.getSelectedObj();
    if (entry != null) {
      prefStore.setDefaultCountryCode(entry.getCode());
    }
    entry = combo_IntlPhoneCode.getSelectedObj();
    if (entry != null) {
      prefStore.setDefaultPhoneCountryCode(entry.getCode());
    }
  }

  @Override
  public boolean performCancel() {
    return super.performCancel();
  }

  /**
   * Stores the checked name parts, in table order, as a space-separated list
   * of codes.
   */
  private void performApplyContactNameOrder() {
    // For a table reading Last (checked), Title before, First (checked), the loop yields LN then
    // FN and stores "LN FN"; unchecked parts are dropped, which setContactNameOrderData later
    // reads back as unchecked entries at the end.
    Object[] selectedComponents = checkboxTableViewer.getCheckedElements();

    String contactNameOrder = ""; //$NON-NLS-1$
    String concat;
    for (Object temp : selectedComponents) {
      concat = ""; //$NON-NLS-1$
      if (temp.toString().equals(TITLE_BEFORE_NAME)) {
        concat = "TB"; //$NON-NLS-1$
      } else {
        if (temp.equals(FIRST_NAME)) {
          concat = "FN"; //$NON-NLS-1$
        } else {
          if (temp.equals(MIDDLE_NAME)) {
            concat = "MN"; //$NON-NLS-1$
          } else {
            if (temp.equals(LAST_NAME)) {
              concat = "LN"; //$NON-NLS-1$
            } else {
              if (temp.equals(TITLE_AFTER_NAME)) {
                concat = "TA"; //$NON-NLS-1$
              }
            }
          }
        }
      }

      // The first code is taken as is and later ones get a single space in front, so the result
      // never starts with a separator and splits back cleanly through StringTokenizer.
      if (contactNameOrder == "") { //$NON-NLS-1$
        contactNameOrder = concat;
      } else {
        contactNameOrder += " " + concat; //$NON-NLS-1$
      }
    }
    prefStore.setContactNameOrder(contactNameOrder);
  }

  @Override
  public void performDefaults() {
    // Resets only the widgets, with empty dataset names, business as the default and auto-save
    // off; nothing reaches the store until Apply or OK.
    businessDatasetText.setText(""); //$NON-NLS-1$
    privateDatasetText.setText(""); //$NON-NLS-1$
    businessButton.setSelection(true);
    privateButton.setSelection(false);
    // Passing all five codes checks every name part and puts them in the standard order, title
    // before through title after.
    setContactNameOrderData("TB FN MN LN TA");
    autoSave.setSelection(false);
  }

}
