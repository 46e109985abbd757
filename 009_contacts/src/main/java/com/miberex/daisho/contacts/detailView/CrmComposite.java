/*
 * Builds a four-column SWT form for a contact's personal details: salutation, two greeting lines,
 * formal or informal address, gender, language, birthday with a show-in-calendar check box, where
 * and when first met, and a comment. attachAttributes binds every widget to the matching attribute
 * of a DO_Contact, remembers the contact and loads the stored values. Greeting choices are built
 * from pattern/salutation pairs held in the contacts preferences, filled in with the contact's
 * name parts. They are rebuilt whenever contactNameChanged is called or a salutation is selected.
 * Two inner managers cache the title list and the greeting definitions, refresh them on preference
 * changes and unregister when the composite is disposed.
 */
package com.miberex.daisho.contacts.detailView;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui_core.widgets.DW_BirthdayEntry;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;
import com.miberex.daisho.gui_core.widgets.DW_Combo_String;
import com.miberex.daisho.gui_core.widgets.DW_ContactName;
import com.miberex.daisho.gui_core.widgets.DW_EntryDate;
import com.miberex.daisho.gui_core.widgets.DW_LanguageSelection;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Implementing the name-change callback lets the owner of the name widget push the edited contact
 * here, so both greeting combos can be refilled.
 */
public class CrmComposite extends Composite implements DW_ContactName.IContactNameChanged {
	private final ContactsPreferenceStore contactPrefs = ContactsPreferenceStore
			.getInstance();
	private final Core_Preferences corePrefs = Core_Preferences.getInstance();

	/**
	 * The managers are built in field initializers, which run after super(parent, style), so the
	 * addDisposeListener calls in their constructors register on an existing composite.
	 */
	private final TitleManager titleManger = new TitleManager();
	private final GreetingManager greetingManager = new GreetingManager();
	private final SalutationChangeManager salutationManager = new SalutationChangeManager();
	/**
	 * Filled by attachAttributes only after every widget has been attached, and read by
	 * loadFromAttr in insertion order. The capacity of 15 leaves room above the eleven widgets
	 * added.
	 */
	private final List<IDaishoWidget> lstDaishoGUIElements = new ArrayList<IDaishoWidget>(
			15);

	private final DW_Combo_String salutationText;
	private final DW_Combo_String greetingLettersText;
	private final DW_Combo_String greetingEmailsText;
	private final DW_Combo_CT_Fix perDuSieCombo;
	private final DW_Combo_CT_Fix genderCombo;
	private final DW_LanguageSelection languageCombo;
	private final DW_CheckButton showInCalenderCheckButton;
	private final DW_Text whereFirstMetText;
	private final DW_Text commentText;

	/**
	 * Not final because it is assigned inside a try block; if InvalidDateFormat is thrown there,
	 * it keeps its null default.
	 */
	private DW_BirthdayEntry birthDateText;
	private DW_EntryDate whenFirstMetDate;
	
	/**
	 * Lets the birthday listener tick the calendar check box automatically once only, the first
	 * time the birthday text becomes non-empty; nothing shown sets it back to true.
	 */
	private boolean firstTimeBirthdayEntry = true;
	/**
	 * Null until attachAttributes runs; SalutationChangeManager hands this value to
	 * contactNameChanged, and getGreetingStrings returns an empty array for null.
	 */
	private DO_Contact contact = null;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public CrmComposite(final Composite parent, final int style) {
		super(parent, style);

		// Four columns: a right-aligned label followed by a control spanning one to three cells,
		// with spacer labels padding short rows to four cells.
		final GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 15;
		layout.marginWidth = 5;
		setLayout(layout);

		// Salutation
		Label lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("DetailViewComposite.4")); //$NON-NLS-1$

		salutationText = new DW_Combo_String(this, SWT.BORDER);
		salutationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));
		salutationText.setAutoStore();

		// Greeting (Letters)
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("DetailViewComposite.5")); //$NON-NLS-1$

		greetingLettersText = new DW_Combo_String(this, SWT.BORDER);
		greetingLettersText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 3, 1));
		greetingLettersText.setAutoStore();

		// Greeting (emails)
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("DetailViewComposite.6")); //$NON-NLS-1$

		greetingEmailsText = new DW_Combo_String(this, SWT.BORDER);
		greetingEmailsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 3, 1));
		greetingEmailsText.setAutoStore();

		// Spacer
		lbl = new Label(this, SWT.NONE);
		// A label with no text spanning all four columns leaves an empty row between the greeting
		// block and the address block.
		lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		
		// Informal/formal address
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("DetailViewComposite.7")); //$NON-NLS-1$

		perDuSieCombo = new DW_Combo_CT_Fix(this, SWT.BORDER);
		perDuSieCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		perDuSieCombo.setAutoStore();

		// Spacer
		lbl = new Label(this, SWT.NONE);
		// Row arithmetic: label (1) + combo (1) + this spacer (2) = 4, so the next label starts a
		// new row and the combo stays narrow.
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Gender
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("DetailViewComposite.8")); //$NON-NLS-1$

		genderCombo = new DW_Combo_CT_Fix(this, SWT.BORDER);
		genderCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		genderCombo.setAutoStore();

		// Spacer
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Language
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("DetailViewComposite.9")); //$NON-NLS-1$

		// Read-only so a language can only be picked from the list; the 150-pixel width hint gives
		// the combo a fixed preferred width instead of sizing to its content.
		languageCombo = new DW_LanguageSelection(this, SWT.READ_ONLY);
		GridData langGd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		langGd.widthHint = 150;
		languageCombo.setLayoutData(langGd);
		languageCombo.setAutoStore();

		// Spacer
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Birthday
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("CrmComposite.birthdayLabel.text")); //$NON-NLS-1$

		try {
			birthDateText = new DW_BirthdayEntry(this, SWT.READ_ONLY);
			birthDateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
					false));
			// Example: the text goes from "" to a date, so the box is ticked and the flag cleared.
			// If it is later emptied, the box is disabled but keeps its selection; entering a date
			// again only re-enables it.
			birthDateText.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {
					if (firstTimeBirthdayEntry && !birthDateText.getText().isEmpty()) {
						// showInCalenderCheckButton is assigned further down; the anonymous
						// listener reads the field when the event fires, not when the listener is
						// created.
						showInCalenderCheckButton.setSelection(true);
						firstTimeBirthdayEntry = false;
					}
					
					if (birthDateText.getText().isEmpty()) {
						showInCalenderCheckButton.setEnabled(false);
					}
					else {
						showInCalenderCheckButton.setEnabled(true);
					}
				}
			});
			birthDateText.setAutoStore();
		} catch (InvalidDateFormat ex) {
			// Construction carries on after the stack trace is printed.
			ex.printStackTrace();
		}

		// Show Birthday in calender check button
		showInCalenderCheckButton = new DW_CheckButton(this, SWT.NONE);

		// Spans the two cells after the birthday field; the 10-pixel indent separates it from the
		// date entry.
		GridData gdShowInCalenderCheckButton = new GridData(SWT.LEFT,
				SWT.CENTER, true, false, 2, 1);
		gdShowInCalenderCheckButton.horizontalIndent = 10;
		showInCalenderCheckButton.setLayoutData(gdShowInCalenderCheckButton);
		showInCalenderCheckButton.setText(Messages
				.getString("DetailViewComposite.showInCalenderCheckButton.text")); //$NON-NLS-1$
		showInCalenderCheckButton.setToolTipText(Messages
				.getString("DetailViewComposite.showInCalenderCheckButton.text")); //$NON-NLS-1$
		showInCalenderCheckButton.setAutoStore();

		// Spacer
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));

		// Where first met
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("CrmComposite.whereFirstMetLabel.text")); //$NON-NLS-1$

		whereFirstMetText = new DW_Text(this, SWT.BORDER);
		whereFirstMetText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 3, 1));
		// Caps input at 256 characters; the comment field below allows 512.
		whereFirstMetText.setTextLimit(256);
		whereFirstMetText.setAutoStore();

		// When first met
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("CrmComposite.whenFirstMetLabel.text")); //$NON-NLS-1$

		try {
			// The date pattern comes from the core preferences, so this field follows the user's
			// configured date format.
			whenFirstMetDate = new DW_EntryDate(this, SWT.NONE, null,
					corePrefs.getDateFormat());
			whenFirstMetDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					false, false, 1, 1));
			whenFirstMetDate.setAutoStore();
		} catch (InvalidDateFormat ex) {
			ex.printStackTrace();
		}

		// Spacer
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Comment
		lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lbl.setText(Messages.getString("CrmComposite.commentLabel.text")); //$NON-NLS-1$

		commentText = new DW_Text(this, SWT.BORDER);
		commentText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));
		commentText.setTextLimit(512);
		commentText.setAutoStore();

		// Tab order
		this.setTabList(new Control[] { salutationText, greetingLettersText,
				greetingEmailsText, perDuSieCombo, genderCombo, languageCombo,
				birthDateText, showInCalenderCheckButton, whereFirstMetText,
				whenFirstMetDate, commentText });

		// Salutation options come from the cached preference title list. The greeting listener is
		// attached only after the combo has been filled.
		final List<String> titles = titleManger.getTitles();
		salutationText.setInput(titles.toArray());
		salutationText.addSelectionListener(salutationManager);
	}

	/**
	 * Get the salutation combo.
	 * 
	 * @return the salutation combo.
	 */
	public Combo getSalutationCombo() {
		// The return type shows that DW_Combo_String is a Combo, so callers get the widget itself
		// rather than a copy of its items.
		return salutationText;
	}

	/**
	 * The salutation listener is removed first and re-added last, so any selection events raised
	 * while attaching or loading do not reach salutationManager. The re-add sits outside the try
	 * block, so it happens even when attaching fails.
	 */
	public void attachAttributes(final DO_Contact contact) {
		this.contact = contact;
		salutationText.removeSelectionListener(salutationManager);
		lstDaishoGUIElements.clear();

		try {
			// If any getAttr throws Err_InvalidAttrType, the widgets attached before it stay bound
			// to the new contact. The list stays empty, so nothing is loaded.
			salutationText.attachAttribute(contact.getAttr(DO_Contact_Type.E_DaishoContactAttr.SALUTATION));
			greetingLettersText.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.GREETING_LETTERS));
			greetingEmailsText.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.GREETING_EMAILS));
			perDuSieCombo.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.ADDRESS_FORMALLY));
			genderCombo.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.GENDER));
			languageCombo.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.LANGUAGE));
			whereFirstMetText.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.WHERE_FIRST_MET));
			whenFirstMetDate.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.WHEN_FIRST_MET));
			commentText.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.COMMENT));
			birthDateText.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.BIRTHDATE));
			showInCalenderCheckButton.attachAttribute(contact
					.getAttr(DO_Contact_Type.E_DaishoContactAttr.SHOW_BIRTHDAY_IN_CAL));

			// Added only once every attachAttribute call has succeeded, so the list never holds a
			// widget bound to a different contact than the others.
			lstDaishoGUIElements.add(salutationText);
			lstDaishoGUIElements.add(greetingLettersText);
			lstDaishoGUIElements.add(greetingEmailsText);
			lstDaishoGUIElements.add(perDuSieCombo);
			lstDaishoGUIElements.add(genderCombo);
			lstDaishoGUIElements.add(languageCombo);
			lstDaishoGUIElements.add(whereFirstMetText);
			lstDaishoGUIElements.add(whenFirstMetDate);
			lstDaishoGUIElements.add(commentText);
			// The birthday is listed before the check button. If loading the birthday text fires
			// its modify listener, the button's own stored value is loaded afterwards.
			lstDaishoGUIElements.add(birthDateText);
			lstDaishoGUIElements.add(showInCalenderCheckButton);

			loadFromAttr();
		} catch (Err_InvalidAttrType ex) {
			ex.printStackTrace();
		}

		salutationText.addSelectionListener(salutationManager);
	}

	/**
	 * Asks each bound widget, in list order, to copy its attribute's value into the UI; it does
	 * nothing when the list is empty.
	 */
	private void loadFromAttr() {
		final Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
		for (; it.hasNext();) {
			final IDaishoWidget widget = it.next();
			widget.loadFromAttr();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void contactNameChanged(final DO_Contact contact) {
		// The same array backs both combos, so letter and e-mail greetings offer identical
		// choices.
		final Object[] greetings = greetingManager.getGreetingStrings(contact);
		greetingLettersText.setInput(greetings);
		greetingEmailsText.setInput(greetings);
	}

	/**
	 * Used to manager the greeting options ("Dear Mr. Smith", "Dear John",...),
	 * in relation to the preferences. As it needs to react to preference changes
	 * it implements the {@link IPropertyChangeListener}.
	 * 
	 * 
	 */
	private class GreetingManager implements IPropertyChangeListener,
			DisposeListener {
		private final ContactsPreferenceStore prefs;
		/**
		 * Cache of (pattern, salutation) pairs. An empty list means not loaded, so with no
		 * definitions in the preferences every call tries to reload.
		 */
		private List<Pair<String, String>> greetingDefs = new ArrayList<Pair<String, String>>();

		public GreetingManager() {
			prefs = ContactsPreferenceStore.getInstance();
			prefs.addPropertyChangeListener(this);
			addDisposeListener(this);
		}

		/**
		 * Returns one greeting per definition, in preference order; duplicates are kept.
		 */
		public Object[] getGreetingStrings(final DO_Contact contact) {

			final List<Pair<String, String>> defs = getGreetingDefs();
			final List<String> greetings = new ArrayList<String>();

			if (contact == null) {
				// contact was not yet set
				return greetings.toArray();
			}

			for (final Pair<String, String> pair : defs) {
				final String greeting = populateGreeting(pair.getE1(),
						pair.getE2(), contact);
				greetings.add(greeting);
			}

			return greetings.toArray();
		}

		/**
		 * Based on the given pattern creates a greeting string for the given
		 * contact.
		 * 
		 * @param pattern
		 *            the pattern definition string
		 * @param salutation
		 *            the salutation string
		 * @param contact
		 *            the contact object
		 * 
		 * @return the created greeting string
		 */
		private String populateGreeting(final String pattern,
				final String salutation, final DO_Contact contact) {
			// Tokens are matched by prefix only, so "LN," is read as LN and its comma is dropped.
			// Tokens with no known prefix, such as a literal "Dear", contribute nothing. Example:
			// "MS TB LN" with salutation "Dear", title "Dr." and last name "Smith" gives "Dear Dr.
			// Smith".
			final String[] patternDivided = pattern.split(" "); //$NON-NLS-1$

			String greeting = ""; //$NON-NLS-1$
			String temp = ""; //$NON-NLS-1$

			for (String part : patternDivided) {
				if (part.startsWith("MS")) { //$NON-NLS-1$
					// The salutation from the definition is trimmed before the empty check, so a
					// value of only spaces adds nothing.
					temp = salutation.trim();
					if (null != temp && !temp.isEmpty()) {
						greeting += temp + " "; //$NON-NLS-1$
					}
				} else if (part.startsWith("SF")) { //$NON-NLS-1$
					// When the contact has no salutation, the combo's current selection is
					// appended instead, without an empty check.
					temp = contact.getSalutation();
					if (null != temp && !temp.isEmpty()) {
						greeting += temp + " "; //$NON-NLS-1$
					} else {
						temp = salutationText.getSelectedObj();
						greeting += temp + " "; //$NON-NLS-1$
					}
				} else if (part.startsWith("TB")) { //$NON-NLS-1$
					temp = contact.getTitleBeforeName();
					if (null != temp && !temp.isEmpty()) {
						greeting += temp + " "; //$NON-NLS-1$
					}
				} else if (part.startsWith("FN")) { //$NON-NLS-1$
					temp = contact.getFirstName();
					if (null != temp && !temp.isEmpty()) {
						greeting += temp + " "; //$NON-NLS-1$
					}
				} else if (part.startsWith("MN")) { //$NON-NLS-1$
					temp = contact.getMiddleName();
					if (null != temp && !temp.isEmpty()) {
						greeting += temp + " "; //$NON-NLS-1$
					}
				} else if (part.startsWith("LN")) { //$NON-NLS-1$
					temp = contact.getLastName();
					if (null != temp && !temp.isEmpty()) {
						greeting += temp + " "; //$NON-NLS-1$
					}
				} else if (part.startsWith("TA")) { //$NON-NLS-1$
					temp = contact.getTitleAfterName();
					if (null != temp && !temp.isEmpty()) {
						greeting += temp + " "; //$NON-NLS-1$
					}
				}
			}

			// Empty parts are skipped and each added part ends with one space, so trimming removes
			// only the trailing space.
			return greeting.trim();
		}

		/**
		 * Returns the greeting definitions, loading them from the preferences
		 * if none are cached yet.
		 * 
		 * @return the greeting definitions (pattern, salutation)
		 */
		private List<Pair<String, String>> getGreetingDefs() {
			if (greetingDefs.isEmpty()) {
				updateGreetingDefs();
			}
			return greetingDefs;
		}

		/**
		 * Reloads the greeting definitions from the preferences.
		 */
		private void updateGreetingDefs() {
			// Reads the same singleton store as prefs. Definitions are numbered from 1 to the
			// count inclusive.
			final int patternCount = contactPrefs.getGreetingFormatCount();
			greetingDefs.clear();

			// A count of zero or less leaves the cache empty rather than stale.
			if (patternCount <= 0) {
				return;
			}

			for (int i = 1; i <= patternCount; i++) {
				final String greetingPattern = contactPrefs.getGreetingFormat(i);
				final String greetingSalutation = contactPrefs
						.getGreetingFormatSalut(i);

				final Pair<String, String> pair = new Pair<String, String>(
						greetingPattern, greetingSalutation);
				greetingDefs.add(pair);
			}
		}

		/** {@inheritDoc} */
		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			// Only properties whose name starts with this prefix trigger a reload; other
			// preference changes leave the cached definitions untouched.
			if (event.getProperty().startsWith("GREETING_FORMAT_COUNT")) { //$NON-NLS-1$
				updateGreetingDefs();
			}
		}

		/** {@inheritDoc} */
		@Override
		public void widgetDisposed(final DisposeEvent e) {
			// Unregisters from the singleton store so it stops notifying this manager once the
			// composite is gone.
			prefs.removePropertyChangeListener(this);
			removeDisposeListener(this);
		}
	}

	/**
	 * Selecting a salutation rebuilds the greetings, because SF tokens fall back to the combo's
	 * selected salutation.
	 */
	private class SalutationChangeManager extends SelectionAdapter {

		/** {@inheritDoc} */
		@Override
		public void widgetSelected(final SelectionEvent e) {
			contactNameChanged(contact);
		}

	}

	/**
	 * Used to manager the various title options, in relation to the
	 * preferences. As it needs to react to preference changes it implements the
	 * {@link IPropertyChangeListener}.
	 * 
	 * 
	 */
	private class TitleManager implements IPropertyChangeListener,
			DisposeListener {
		/**
		 * Null means not yet loaded. It is replaced when a property starting with
		 * "title.list.size" changes.
		 */
		private List<String> titles = null;
		private final ContactsPreferenceStore prefs;

		public TitleManager() {
			prefs = ContactsPreferenceStore.getInstance();
			prefs.addPropertyChangeListener(this);
			addDisposeListener(this);
		}

		/** {@inheritDoc} */
		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			// Only the cached list is replaced; the salutation combo received its input once, in
			// the constructor.
			if (event.getProperty().startsWith("title.list.size")) { //$NON-NLS-1$
				titles = prefs.getTitleList();
			}
		}

		/**
		 * Loads lazily on first use, then returns the cached list itself.
		 */
		public List<String> getTitles() {
			if (titles == null) {
				titles = prefs.getTitleList();
			}
			return titles;
		}

		/** {@inheritDoc} */
		@Override
		public void widgetDisposed(final DisposeEvent e) {
			// Removes both registrations made in the constructor, so the preference store keeps no
			// reference to this manager.
			prefs.removePropertyChangeListener(this);
			removeDisposeListener(this);
		}
	}
}
