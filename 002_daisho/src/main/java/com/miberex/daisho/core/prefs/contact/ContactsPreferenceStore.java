/*
 * Wraps the plug-in's JFace preference store in a lazily created singleton for contact settings.
 * These cover dataset names and which one is the default, name order, auto-save, default country
 * and phone code, up to five languages, a salutation title list and numbered greeting formats.
 * Lists are stored as a size key plus one key per index. initialize() overwrites these with
 * locale-dependent defaults and derives the phone code from the country codestable. save()
 * persists through the plug-in.
 */
package com.miberex.daisho.core.prefs.contact;

import com.miberex.daisho.core.Daisho_Core;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.prefs.core.E_Daisho_Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Color;

public class ContactsPreferenceStore {

	private static final String BUSINESS_DS_NAME = "business.dataset.name";
	private static final String PRIVATE_DS_NAME = "private.dataset.name";
	private static final String IS_DEFAULT_BUSINESS = "is.default.business";
	private static final String IS_DEFAULT_PRIVATE = "is.default.private";
	/**
	 * Title list keys: the size is stored under title.list.size and the items under
	 * title.list.item0, title.list.item1 and so on, indexed from 0.
	 */
	public static final String SALUTATION_LIST_SIZE = "title.list.size";
	private static final String SALUTATION_LIST_ITEM = "title.list.item";
	private static final String GREETING_LIST_SIZE = "greeting.list.size";
	private static final String GREETING_LIST_ITEM = "greeting.list.item";
	/**
	 * Prefix for language slots, giving keys such as language.1 up to language.5.
	 */
	private static final String LANGUAGE = "language.";

	public static final String CONTACT_NAME_ORDER = "contact.name.order";
	public static final String SALUTATION_PATTERN = "contact.salutation_pattern";
	public static final String COUNTRY_CODE_AS_DEFAULT = "contact.countrycode_as_default";
	public static final String COUNTRY_PHONE_CODE_AS_DEFAULT = "contact.intl_phonecode_as_default";

	public static final String TITLE_BEFORE_NAME_CODE = "TB";
	public static final String FIRST_NAME_CODE = "FN";
	public static final String MIDDLE_NAME_CODE = "MN";
	public static final String LAST_NAME_CODE = "LN";
	public static final String TITLE_AFTER_NAME_CODE = "TA";

	/**
	 * Space-separated name part codes in display order; the default is "TB FN MN LN TA".
	 */
	public static final String DEFAULT_CONTACT_NAME_ORDER = TITLE_BEFORE_NAME_CODE
			+ " " + FIRST_NAME_CODE + " " + MIDDLE_NAME_CODE + " "
			+ LAST_NAME_CODE + " " + TITLE_AFTER_NAME_CODE;

	/**
	 * Read from this package's bundle when the class loads; a missing key yields the !key! form.
	 */
	private static final String DEFAULT_BUSINESS_DATASET_NAME = Messages
			.getString("ContactsPreferenceStore.22");
	private static final String DEFAULT_PRIVATE_DATASET_NAME = Messages
			.getString("ContactsPreferenceStore.23");
	private static final boolean DEFAULT_DATASET_BUSINESS = true;
	public static final String DEFAULT_LANGUAGE_1 = "eng";
	public static final String DEFAULT_LANGUAGE_2 = "deu";
	public static final String DEFAULT_LANGUAGE_3 = "";
	public static final String DEFAULT_LANGUAGE_4 = "";
	public static final String DEFAULT_LANGUAGE_5 = "";

	/**
	 * Greeting formats are numbered from 1, and each number i has three keys. For example, format
	 * 2 uses GREETING_FORMAT_2, GREETING_FORMAT_SALUT_2 and GREETING_FORMAT_DISPLAY_2.
	 * GREETING_FORMAT_COUNT holds how many there are.
	 */
	public static final String GREETING_FORMAT_COUNT = "GREETING_FORMAT_COUNT";
	public static final String GREETING_FORMAT_ = "GREETING_FORMAT_";
	public static final String GREETING_FORMAT_SALUT_ = "GREETING_FORMAT_SALUT_";
	public static final String GREETING_FORMAT_DISPLAY_ = "GREETING_FORMAT_DISPLAY_";

	public static final String AUTO_SAVE = "contact.save.auto";
	public static final boolean AUTO_SAVE_DEFAULT = false;

	private IPreferenceStore store = null;
	private static ContactsPreferenceStore instance = null;

	private ContactsPreferenceStore() {
		super();
		this.store = Daisho_Core.getDefault().getPreferenceStore();
	}

	public static ContactsPreferenceStore getInstance() {
		if (instance == null)
			instance = new ContactsPreferenceStore();
		return instance;
	}

	public boolean isAutoSave() {
		return store.getBoolean(AUTO_SAVE);
	}

	public void setAutoSave(boolean value) {
		store.setValue(AUTO_SAVE, value);
	}

	public String getBusinessDatasetName() {
		return store.getString(BUSINESS_DS_NAME);
	}

	public void setBusinessDatasetName(String value) {
		store.setValue(BUSINESS_DS_NAME, value);
	}

	public String getPrivateDatasetName() {
		return store.getString(PRIVATE_DS_NAME);
	}

	public void setPrivateDatasetName(String value) {
		store.setValue(PRIVATE_DS_NAME, value);
	}

	public int getGreetingFormatCount() {
		return store.getInt(GREETING_FORMAT_COUNT);
	}

	public void setGreetingFormatCount(int value) {
		store.setValue(GREETING_FORMAT_COUNT, value);
	}

	/**
	 * @return the salutation of greeting format i
	 */
	public String getGreetingFormatSalut(int i) {
		return store.getString(GREETING_FORMAT_SALUT_ + i);
	}

	/**
	 * @param value
	 *            the salutation to set
	 */
	public void setGreetingFormatSalut(String value, int i) {
		store.setValue(GREETING_FORMAT_SALUT_ + i, value);
	}

	/**
	 * @return the display text of greeting format i
	 */
	public String getGreetingFormatDisplay(int i) {
		return store.getString(GREETING_FORMAT_DISPLAY_ + i);
	}

	/**
	 * @param value
	 *            the display text to set
	 */
	public void setGreetingFormatDisplay(String value, int i) {
		store.setValue(GREETING_FORMAT_DISPLAY_ + i, value);
	}

	/**
	 * @return the format string of greeting format i
	 */
	public String getGreetingFormat(int i) {
		return store.getString(GREETING_FORMAT_ + i);
	}

	/**
	 * @param value
	 *            the format string to set
	 */
	public void setGreetingFormat(String value, int i) {
		store.setValue(GREETING_FORMAT_ + i, value);
	}

	public String getContactNameOrder() {
		return store.getString(CONTACT_NAME_ORDER);
	}

	public void setContactNameOrder(String order) {
		store.setValue(CONTACT_NAME_ORDER, order);
	}

	public String getSalutationPattern() {
		return store.getString(SALUTATION_PATTERN);
	}

	public void setSalutationPattern(String salPattern) {
		store.setValue(SALUTATION_PATTERN, salPattern);
	}

	public boolean isBusinessDatasetDefault() {
		return store.getBoolean(IS_DEFAULT_BUSINESS);
	}

	/**
	 * Writes both flags so that exactly one of business or private is the default. This is the
	 * only setter for the private flag.
	 */
	public void setBusinessDatasetDefault(boolean value) {
		store.setValue(IS_DEFAULT_BUSINESS, value);
		store.setValue(IS_DEFAULT_PRIVATE, !value);
	}

	public boolean isPrivateDatasetDefault() {
		return store.getBoolean(IS_DEFAULT_PRIVATE);
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		this.store.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		this.store.removePropertyChangeListener(listener);
	}

	/**
	 * Overwrites every contact default, including the title list and greeting formats, and
	 * replaces any values the user stored earlier.
	 */
	public void initialize() {
		setBusinessDatasetName(DEFAULT_BUSINESS_DATASET_NAME);
		setPrivateDatasetName(DEFAULT_PRIVATE_DATASET_NAME);
		setBusinessDatasetDefault(DEFAULT_DATASET_BUSINESS);
		setContactNameOrder(DEFAULT_CONTACT_NAME_ORDER);
		setAutoSave(AUTO_SAVE_DEFAULT);

		// figure out default Country code
		Locale def = Locale.getDefault();
		// Three-letter ISO country of the JVM default locale. It is an empty string when the
		// locale has no country.
		String defCountry = def.getISO3Country();
		setDefaultCountryCode(defCountry);

		// figure out from default Country code the default phone country code
		String phoneCountryCode = getPhoneCountryCode(defCountry);
		setDefaultPhoneCountryCode(phoneCountryCode);

		// The five default languages
		setLanguage(1, DEFAULT_LANGUAGE_1);
		setLanguage(2, DEFAULT_LANGUAGE_2);
		setLanguage(3, DEFAULT_LANGUAGE_3);
		setLanguage(4, DEFAULT_LANGUAGE_4);
		setLanguage(5, DEFAULT_LANGUAGE_5);

		// German-language locales get German titles and greetings; every other language gets the
		// English set.
		Locale locale = Locale.getDefault();
		if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
			// German specific contact titles
			store.setValue(SALUTATION_LIST_SIZE, 2);
			store.setValue(SALUTATION_LIST_ITEM + 0, "Herr");
			store.setValue(SALUTATION_LIST_ITEM + 1, "Frau");
		} else {
			// US English based contact titles
			store.setValue(SALUTATION_LIST_SIZE, 4);
			store.setValue(SALUTATION_LIST_ITEM + 0, "Mr");
			store.setValue(SALUTATION_LIST_ITEM + 1, "Mrs");
			store.setValue(SALUTATION_LIST_ITEM + 2, "Ms");
			store.setValue(SALUTATION_LIST_ITEM + 3, "Miss");
		}

		if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {

			// German specific greeting
			setGreetingFormatSalut("Sehr geehrte", 1);
			setGreetingFormatSalut("Sehr geehrter", 2);
			setGreetingFormatSalut("Hallo", 3);
			setGreetingFormatSalut("Hi", 4);

			// The format strings are space-separated codes that include the name codes above, such
			// as TB, FN and LN.
			setGreetingFormat("MS SF TB LN", 1);
			setGreetingFormat("MS SF TB LN", 2);
			setGreetingFormat("MS SF LN", 3);
			setGreetingFormat("MS FN", 4);

			String gruessText = Messages.getString("ContactsPreferenceStore.6");
			setGreetingFormatDisplay(gruessText
					+ " [Anrede] [Titel vor Namen] [Nachname]", 1);
			setGreetingFormatDisplay(gruessText
					+ " [Anrede] [Titel vor Namen] [Nachname]", 2);
			setGreetingFormatDisplay(gruessText + " [Anrede] [Nachname]", 3);
			setGreetingFormatDisplay(gruessText + " [Vorname]", 4);

			// The count matches the four formats written above, numbered 1 to 4.
			setGreetingFormatCount(4);
		} else {

			// US English specific greeting
			setGreetingFormatSalut("Dear", 1);
			setGreetingFormatSalut("To", 2);
			setGreetingFormatSalut("Hi", 3);

			setGreetingFormat("MS SF TB FN LN", 1);
			setGreetingFormat("MS TB LN", 2);
			setGreetingFormat("MS FN", 3);

			setGreetingFormatDisplay(
					"[Manual Salutation] [Title Field] [Academic Titles] [First Name] [Last Name]",
					1);
			setGreetingFormatDisplay(
					"[Manual Salutation] [Academic Titles] [Last Name]", 2);
			setGreetingFormatDisplay("[Manual Salutation] [First Name]", 3);
			// The English set has three formats, numbered 1 to 3.
			setGreetingFormatCount(3);

		}
	}

	/**
	 * Scans the country_telephone_code codestable and stops at the first entry whose code equals
	 * the country. It extracts the digits inside "(+...)" from that entry's decode text, so a
	 * decode ending in "(+44)" gives "44" and "(+1-268)" gives "1-268". It returns an empty string
	 * if no entry matches or the text has no such group.
	 */
	private String getPhoneCountryCode(String countryCode) {
		String ret = "";
		if (countryCode != "") {
			List<CT_Entry> list = Contact_Codestables.getInstance()
					.getCodestable("country_telephone_code");
			for (CT_Entry item : list) {
				String code = item.getCode();
				if (countryCode.equals(code)) {
					// only the first entry with this country code is looked at
					Pattern p = Pattern.compile(".*\\(\\+(\\d++-?\\d*+)\\).*");
					String decode = item.getDecode();
					Matcher m = p.matcher(decode);
					if (m.matches()) {
						ret = m.group(1);
					}
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Persists through the plug-in's preference saving, which covers the whole shared store and
	 * not only the contact keys.
	 */
	public void save() {
		Daisho_Core.getDefault().savePluginPreferences();
	}

	public String getDefaultCountryCode() {
		return store.getString(COUNTRY_CODE_AS_DEFAULT);
	}

	public void setDefaultCountryCode(String value) {
		store.setValue(COUNTRY_CODE_AS_DEFAULT, value);
	}

	public String getDefaultPhoneCountryCode() {
		return store.getString(COUNTRY_PHONE_CODE_AS_DEFAULT);
	}

	public void setDefaultPhoneCountryCode(String value) {
		store.setValue(COUNTRY_PHONE_CODE_AS_DEFAULT, value);
	}

	/**
	 * Reads the stored size, then items 0 to size-1. An unset size reads as 0 and gives an empty
	 * list.
	 */
	public List<String> getTitleList() {
		int size = store.getInt(SALUTATION_LIST_SIZE);
		List<String> salutation = new ArrayList<String>(size);
		for (int i = 0; i < size; i++)
			salutation.add(store.getString(SALUTATION_LIST_ITEM + i));
		return salutation;
	}

	/**
	 * Items are written before the size. When the list shrinks, older items above the new size
	 * stay stored, but readers ignore them because they go by the size.
	 */
	public void setTitleList(List<String> strings) {
		for (int i = 0; i < strings.size(); i++) {
			store.setValue(SALUTATION_LIST_ITEM + i, strings.get(i));
		}
		setTitleListsize(strings.size());
	}

	public void setTitleList(final String[] strings) {
		for (int i = 0; i < strings.length; i++) {
			store.setValue(SALUTATION_LIST_ITEM + i, strings[i]);
		}
		setTitleListsize(strings.length);
	}

	private int getTitleListsize() {
		return (store.getInt(SALUTATION_LIST_SIZE));
	}

	private void setTitleListsize(final int sizeTitle) {
		store.setValue(SALUTATION_LIST_SIZE, sizeTitle);
	}

	public String getTitles(int i) {
		return store.getString(SALUTATION_LIST_ITEM + i);
	}

	public int getGreetingListsize() {
		return (store.getInt(GREETING_LIST_SIZE));
	}

	/**
	 * Builds the list the same way as the title list, from greeting.list.size and indexed items.
	 */
	public List<String> getGreetingList() {
		int sizegreeting = store.getInt(GREETING_LIST_SIZE);
		List<String> greeting = new ArrayList<String>(sizegreeting);
		for (int s = 0; s < sizegreeting; s++)
			greeting.add(store.getString(GREETING_LIST_ITEM + s));
		return greeting;
	}

	public Color getColor_RadarItem() {
		return E_Daisho_Color.DARK_RED.getColor();
	}

	public String getLanguage(int i) {
		return store.getString(LANGUAGE + i);
	}

	public void setLanguage(int i, String language) {
		store.setValue(LANGUAGE + i, language);
	}

	/**
	 * Collects slots 1 to 5 in order and skips empty ones; after initialize() it returns [eng,
	 * deu].
	 */
	public List<String> getLanguages() {
		List<String> ret = new ArrayList<String>();
		for (int i = 1; i <= 5; i++) {
			String lang = getLanguage(i);
			if (!lang.equals("")) {
				ret.add(lang);
			}
		}
		return ret;
	}

	/**
	 * Returns slot 1 as it is, even when that slot is empty.
	 */
	public String getDefaultLanguage() {
		return getLanguage(1);
	}
}
