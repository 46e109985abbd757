/*
 * Builds the contact lookup tables, each a list of code and decode pairs, and caches them in one
 * shared handler. On its first call, getInstance gets the handler for area "Contact" from
 * CT_Handler and runs initialize_codestables. That method fills seven lists and registers each one
 * under a name constant. The country tables pair three-letter codes with decodes that Messages
 * looks up by key. The phone mapping is built last, from the telephone table's decodes, so it
 * needs the handler already assigned and the telephone table already registered.
 */
package com.miberex.daisho.core.codestable;

import com.miberex.daisho.core.interfaces.E_Contact_Gender_Type;
import com.miberex.daisho.core.interfaces.E_Contact_History_Type;
import com.miberex.daisho.core.interfaces.E_Contact_Languages;
import com.miberex.daisho.core.interfaces.E_Formal_Addressing_Type;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The static members do all the filling. They work on the handler that CT_Handler.getInstance
 * returns for the "Contact" area, not on an object created here.
 */
public class Contact_Codestables extends CT_Handler
{

	/**
	 * Area key handed to CT_Handler.getInstance. It is read only on the first getInstance call,
	 * while instance is still null, so changing it later does not move tables that are already
	 * registered.
	 */
	public static String CT_AREA = "Contact";

	/**
	 * The name constants below are the keys under which initialize_codestables registers each list
	 * and under which callers fetch it with getCodestable. The table under this name is filled by
	 * fill_formal_address_types with the formal and informal addressing entries.
	 */
	public static final String CONTACT_ADDRESS_TYPES = "contact_address_type"; //$NON-NLS-1$
	/**
	 * Name of the two-entry gender table. It is registered with sort false, so the handler gets
	 * MALE then FEMALE, the order in which they were added.
	 */
	public static final String CONTACT_GENDER_TYPES = "contact_gender_type"; //$NON-NLS-1$
	/**
	 * Name of the two-entry language table. Unlike gender and addressing, it is registered with
	 * sort true.
	 */
	public static final String CONTACT_LANGUAGES = "contact_languages"; //$NON-NLS-1$

	/**
	 * Name of the country table: the "---" entry plus 228 three-letter codes, with decodes taken
	 * from Messages keys.
	 */
	public static final String COUNTRY_INTERNATIONAL_CODE = "country_intl_code"; //$NON-NLS-1$
	/**
	 * Name of the second country table, keyed by the same style of three-letter codes. Its decodes
	 * are the texts that fill_phone_country_mapping scans for a "(+digits)" bracket.
	 */
	public static final String COUNTRY_TELEPHONE_CODE = "country_telephone_code"; //$NON-NLS-1$
	/**
	 * Name of the derived table. Its codes are the dialing digits pulled out of the telephone
	 * decodes, and its decodes are those telephone decodes unchanged.
	 */
	public static final String PHONE_COUNTRY_MAPPING = "phone_country_mapping"; //$NON-NLS-1$
	/**
	 * Name of the five-entry table filled from E_Contact_History_Type, registered unsorted.
	 */
	public static final String CONTACT_TYPE = "contact_type"; //$NON-NLS-1$

	/**
	 * Null until the first getInstance call and never reset afterwards. It is assigned before any
	 * table is filled, which the recursive getInstance call in fill_phone_country_mapping depends
	 * on.
	 */
	private static CT_Handler instance = null;

	/**
	 * Sentinel code that stands for no country. It is added as the first entry of both country
	 * tables, each time with its own message key.
	 */
	public static final String NO_CONTRY_DEFINED_CODE = "---"; //$NON-NLS-1$

	/**
	 * Returns the shared handler, creating and filling it on first use. The order inside matters:
	 * instance is assigned before initialize_codestables runs. The fill steps call
	 * instance.addCodestable, and fill_phone_country_mapping calls getInstance() again; because
	 * instance is already non-null, that inner call returns at once instead of starting a second
	 * initialization.
	 */
	public static CT_Handler getInstance()
	{
		// Only the first call finds null. Every later call skips the block, so the tables are
		// built once and are not rebuilt or refreshed.
		if (instance == null)
		{
			// The base class supplies the handler for this area. Its runtime class decides which
			// addCodestable and getCodestable implementations the fill steps reach.
			instance = CT_Handler.getInstance(CT_AREA);

			// Moving this call above the assignment would make every instance.addCodestable inside
			// it run on null. It would also send the nested getInstance call back into this block.
			initialize_codestables();
		}

		// After the first call, every call returns the same reference.
		return instance;
	}

	/**
	 * Private, so code outside this class cannot create an instance. Callers reach the tables only
	 * through getInstance.
	 */
	private Contact_Codestables()
	{

	}

	/**
	 * Fills and registers seven tables in a fixed order. Only the phone mapping depends on another
	 * table: it reads the telephone table back through getCodestable, so it must come after it.
	 * The third argument goes unchanged to addCodestable: false for addressing, gender and contact
	 * type, true for languages, both country tables and the mapping. What that flag does is
	 * decided in CT_Handler.
	 */
	private static void initialize_codestables()
	{
		// One variable serves every table. Each step assigns it a fresh list before filling.
		List<CT_Entry> single_list;

		// The capacity of 2 matches the two entries fill_formal_address_types adds. Every capacity
		// in this method is only a starting size; ArrayList grows when a fill adds more.
		single_list = new ArrayList<CT_Entry>(2);

		fill_formal_address_types(single_list);
		// Registered with sort false, so the handler receives FORMALLY then INFORMALLY in the
		// order they were added.
		instance.addCodestable(Contact_Codestables.CONTACT_ADDRESS_TYPES, single_list, false);

		// A new list for each table means each addCodestable call gets its own list object, not
		// one that later fills keep appending to.
		single_list = new ArrayList<CT_Entry>(2);
		fill_gender_types(single_list);
		instance.addCodestable(Contact_Codestables.CONTACT_GENDER_TYPES, single_list, false);

		single_list = new ArrayList<CT_Entry>(2);
		fill_languages(single_list);
		// Languages are the first table registered with sort true.
		instance.addCodestable(Contact_Codestables.CONTACT_LANGUAGES, single_list, true);

		// This list ends with 229 entries, "---" plus 228 codes, one more than the capacity. The
		// list grows once during the fill, which costs a copy but changes no content.
		single_list = new ArrayList<CT_Entry>(228);
		fill_country_intl_code(single_list);
		// The international country list is registered with sort true, and its insertion order is
		// not code order. Any ordering callers see comes from the handler.
		instance.addCodestable(Contact_Codestables.COUNTRY_INTERNATIONAL_CODE, single_list, true);

		// Also holds 229 entries, "---" plus 228 codes, so this list grows once as well.
		single_list = new ArrayList<CT_Entry>(228);
		fill_country_telephone_code(single_list);
		// Must be registered before the mapping step below, which fetches this table under
		// COUNTRY_TELEPHONE_CODE.
		instance.addCodestable(Contact_Codestables.COUNTRY_TELEPHONE_CODE, single_list, true);

		// The capacity of 5 equals the five history types fill_contact_type adds.
		single_list = new ArrayList<CT_Entry>(5);
		fill_contact_type(single_list);
		instance.addCodestable(Contact_Codestables.CONTACT_TYPE, single_list, false);

		// The mapping gets at most one entry per telephone entry, so at most 229. Fewer appear
		// when some decodes lack a "(+digits)" bracket; 150 is only the starting size.
		single_list = new ArrayList<CT_Entry>(150);
		fill_phone_country_mapping(single_list);
		// Registered last because its fill reads the telephone table back through
		// getInstance().getCodestable.
		instance.addCodestable(Contact_Codestables.PHONE_COUNTRY_MAPPING, single_list, true);

	}

	/**
	 * Maps the dialing code found as "(+NN)" in each telephone code decode to that decode.
	 */
	private static void fill_phone_country_mapping(List<CT_Entry> single_list)
	{

		// getInstance returns the instance assigned before initialization began, so no second
		// initialization starts. The telephone table is already registered at this point. The loop
		// walks the list getCodestable returns for it, in that list's order.
		List<CT_Entry> country_phone_list = getInstance().getCodestable(COUNTRY_TELEPHONE_CODE);
		// matches() must cover the whole decode, so the leading and trailing .* allow any text
		// around the bracket. Group 1 is one or more digits, an optional hyphen, then optional
		// digits; the possessive ++ and *+ never give digits back. Examples: "X (+49)" gives "49",
		// "X (+1-264)" gives "1-264", while "X (+ 49)" and "X (+)" do not match. Because the
		// leading .* is greedy, a decode with two such brackets yields the last one.
		Pattern p = Pattern.compile(".*\\(\\+(\\d++-?\\d*+)\\).*"); //$NON-NLS-1$

		// Every telephone entry is visited, including the "---" sentinel. The filter is whether
		// the decode matches, not the entry's code.
		for (CT_Entry entry : country_phone_list)
		{

			// Only the decode text is examined. The entry's three-letter code is not carried into
			// the mapping, so a mapping entry cannot be traced back to its country code directly.
			String decode = entry.getDecode();
			// One compiled Pattern is shared by the whole loop; a new Matcher is created for each
			// decode.
			Matcher m = p.matcher(decode);

			// Decodes without a "(+digits)" bracket are skipped without notice. The mapping can
			// therefore have fewer entries than the telephone table, and a country whose decode
			// lacks the bracket cannot be reached by dialing code.
			if (m.matches())
			{

				// The code is the captured digits and the decode is the full telephone decode, so
				// a lookup by dialing digits returns the same text the telephone table shows. If
				// two decodes carry the same digits, two entries with the same code are added;
				// nothing here merges or drops them.
				CT_Entry newEntry = new CT_Entry(m.group(1), decode);

				// Entries go in in the order the telephone list was iterated. Any reordering is
				// left to addCodestable, which receives sort true for this table.
				single_list.add(newEntry);
			}

		}

	}

	/**
	 * The codes come from E_Formal_Addressing_Type and the decodes from Messages keys .9 and .10.
	 * The table is registered unsorted, so this call order is the order the handler receives.
	 */
	private static void fill_formal_address_types(List<CT_Entry> single_list)
	{
		single_list.add(new CT_Entry(E_Formal_Addressing_Type.FORMALLY.code(), Messages.getString("Contact_Codestables.9"))); //$NON-NLS-1$
		single_list.add(new CT_Entry(E_Formal_Addressing_Type.INFORMALLY.code(), Messages.getString("Contact_Codestables.10"))); //$NON-NLS-1$
	}

	/**
	 * Codes from E_Contact_Gender_Type with decodes from keys .11 and .12. The table is unsorted,
	 * so MALE stays ahead of FEMALE.
	 */
	private static void fill_gender_types(List<CT_Entry> single_list)
	{
		single_list.add(new CT_Entry(E_Contact_Gender_Type.MALE.code(), Messages.getString("Contact_Codestables.11"))); //$NON-NLS-1$
		single_list.add(new CT_Entry(E_Contact_Gender_Type.FEMALE.code(), Messages.getString("Contact_Codestables.12"))); //$NON-NLS-1$
	}

	/**
	 * Codes from E_Contact_Languages with decodes from keys .13 and .14. The sort flag for this
	 * table is true, so the handler gets the final say on order.
	 */
	private static void fill_languages(List<CT_Entry> single_list)
	{
		single_list.add(new CT_Entry(E_Contact_Languages.ENGLISH.code(), Messages.getString("Contact_Codestables.13"))); //$NON-NLS-1$
		single_list.add(new CT_Entry(E_Contact_Languages.DEUTSCH.code(), Messages.getString("Contact_Codestables.14"))); //$NON-NLS-1$
	}

	/**
	 * Five entries with keys .15 to .19, exactly the capacity given. The table is registered
	 * unsorted, so MEETING, CALL, FAX, EMAIL, LETTER is the order the handler receives.
	 */
	private static void fill_contact_type(List<CT_Entry> single_list)
	{
		single_list.add(new CT_Entry(E_Contact_History_Type.MEETING.code(), Messages.getString("Contact_Codestables.15"))); //$NON-NLS-1$
		single_list.add(new CT_Entry(E_Contact_History_Type.CALL.code(), Messages.getString("Contact_Codestables.16"))); //$NON-NLS-1$
		single_list.add(new CT_Entry(E_Contact_History_Type.FAX.code(), Messages.getString("Contact_Codestables.17"))); //$NON-NLS-1$
		single_list.add(new CT_Entry(E_Contact_History_Type.EMAIL.code(), Messages.getString("Contact_Codestables.18"))); //$NON-NLS-1$
		single_list.add(new CT_Entry(E_Contact_History_Type.LETTER.code(), Messages.getString("Contact_Codestables.19"))); //$NON-NLS-1$
	}

	/**
	 * Adds the "---" entry and then 228 three-letter country codes, each with a decode from
	 * Messages. Most keys follow the entry's position, but three entries use keys outside that
	 * run. A new entry therefore needs a key no other line in this class uses, not just the next
	 * number in sequence.
	 */
	private static void fill_country_intl_code(List<CT_Entry> single_list)
	{
		// The sentinel takes key .21 here. In the telephone list it uses .477, so its decode can
		// differ between the two tables.
		single_list.add(new CT_Entry(NO_CONTRY_DEFINED_CODE, Messages.getString("Contact_Codestables.21"))); //$NON-NLS-1$

		// From here on, each key is .21 plus twice the entry's position: AFG at position 1 gets
		// .23 and ALB at position 2 gets .25. The rule holds until the exceptions noted further
		// down.
		single_list.add(new CT_Entry("AFG", Messages.getString("Contact_Codestables.23"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ALB", Messages.getString("Contact_Codestables.25"))); //$NON-NLS-1$

		// DZA comes before ASM, so the insertion order is not alphabetical by code, unlike the
		// telephone list.
		single_list.add(new CT_Entry("DZA", Messages.getString("Contact_Codestables.27"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ASM", Messages.getString("Contact_Codestables.29"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AND", Messages.getString("Contact_Codestables.31"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AGO", Messages.getString("Contact_Codestables.33"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AIA", Messages.getString("Contact_Codestables.35"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ATA", Messages.getString("Contact_Codestables.37"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ATG", Messages.getString("Contact_Codestables.39"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ARG", Messages.getString("Contact_Codestables.41"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ARM", Messages.getString("Contact_Codestables.43"))); //$NON-NLS-1$

		// ABW follows ARM in this list, while in the telephone list it is the first code after
		// "---".
		single_list.add(new CT_Entry("ABW", Messages.getString("Contact_Codestables.45"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AUS", Messages.getString("Contact_Codestables.47"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AUT", Messages.getString("Contact_Codestables.49"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AZE", Messages.getString("Contact_Codestables.51"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BHS", Messages.getString("Contact_Codestables.53"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BHR", Messages.getString("Contact_Codestables.55"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BGD", Messages.getString("Contact_Codestables.57"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BRB", Messages.getString("Contact_Codestables.59"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BLR", Messages.getString("Contact_Codestables.61"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BEL", Messages.getString("Contact_Codestables.63"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BLZ", Messages.getString("Contact_Codestables.65"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BEN", Messages.getString("Contact_Codestables.67"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BMU", Messages.getString("Contact_Codestables.69"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BTN", Messages.getString("Contact_Codestables.71"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BOL", Messages.getString("Contact_Codestables.73"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BWA", Messages.getString("Contact_Codestables.75"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BIH", Messages.getString("Contact_Codestables.77"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BRA", Messages.getString("Contact_Codestables.79"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BRN", Messages.getString("Contact_Codestables.81"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BGR", Messages.getString("Contact_Codestables.83"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BFA", Messages.getString("Contact_Codestables.85"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BDI", Messages.getString("Contact_Codestables.87"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KHM", Messages.getString("Contact_Codestables.89"))); //$NON-NLS-1$

		// CMR uses .8, a low key near the .9 to .19 used by the other fill methods, instead of the
		// .91 its position would give. The rule picks up again with CAN at .93.
		single_list.add(new CT_Entry("CMR", Messages.getString("Contact_Codestables.8"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CAN", Messages.getString("Contact_Codestables.93"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CPV", Messages.getString("Contact_Codestables.95"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CYM", Messages.getString("Contact_Codestables.97"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CAF", Messages.getString("Contact_Codestables.99"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TCD", Messages.getString("Contact_Codestables.101"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CHL", Messages.getString("Contact_Codestables.103"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CHN", Messages.getString("Contact_Codestables.105"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CXR", Messages.getString("Contact_Codestables.107"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CCK", Messages.getString("Contact_Codestables.109"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("COL", Messages.getString("Contact_Codestables.111"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("COK", Messages.getString("Contact_Codestables.113"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("COG", Messages.getString("Contact_Codestables.115"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("COD", Messages.getString("Contact_Codestables.117"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CIV", Messages.getString("Contact_Codestables.119"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CRI", Messages.getString("Contact_Codestables.121"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HRV", Messages.getString("Contact_Codestables.123"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CUB", Messages.getString("Contact_Codestables.125"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CYP", Messages.getString("Contact_Codestables.127"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CZE", Messages.getString("Contact_Codestables.129"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DNK", Messages.getString("Contact_Codestables.131"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DJI", Messages.getString("Contact_Codestables.133"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DMA", Messages.getString("Contact_Codestables.135"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DOM", Messages.getString("Contact_Codestables.137"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ECU", Messages.getString("Contact_Codestables.139"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("EGY", Messages.getString("Contact_Codestables.141"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SLV", Messages.getString("Contact_Codestables.143"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GNQ", Messages.getString("Contact_Codestables.145"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("EST", Messages.getString("Contact_Codestables.147"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ETH", Messages.getString("Contact_Codestables.149"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ERI", Messages.getString("Contact_Codestables.151"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FLK", Messages.getString("Contact_Codestables.153"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FRO", Messages.getString("Contact_Codestables.155"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FJI", Messages.getString("Contact_Codestables.157"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FIN", Messages.getString("Contact_Codestables.159"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FRA", Messages.getString("Contact_Codestables.161"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GUF", Messages.getString("Contact_Codestables.163"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PYF", Messages.getString("Contact_Codestables.165"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GAB", Messages.getString("Contact_Codestables.167"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GMB", Messages.getString("Contact_Codestables.169"))); //$NON-NLS-1$

		// Keys differ between the two tables for the same code: DEU has .171 here and .585 in the
		// telephone list, so its two decodes are looked up independently.
		single_list.add(new CT_Entry("DEU", Messages.getString("Contact_Codestables.171"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GHA", Messages.getString("Contact_Codestables.173"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GIB", Messages.getString("Contact_Codestables.175"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GRC", Messages.getString("Contact_Codestables.177"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GRL", Messages.getString("Contact_Codestables.179"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GRD", Messages.getString("Contact_Codestables.181"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GLP", Messages.getString("Contact_Codestables.183"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GUM", Messages.getString("Contact_Codestables.185"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GTM", Messages.getString("Contact_Codestables.187"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GGY", Messages.getString("Contact_Codestables.189"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GIN", Messages.getString("Contact_Codestables.191"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GNB", Messages.getString("Contact_Codestables.193"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GUY", Messages.getString("Contact_Codestables.195"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HTI", Messages.getString("Contact_Codestables.197"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VAT", Messages.getString("Contact_Codestables.199"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HND", Messages.getString("Contact_Codestables.201"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HKG", Messages.getString("Contact_Codestables.203"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HUN", Messages.getString("Contact_Codestables.205"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ISL", Messages.getString("Contact_Codestables.207"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IND", Messages.getString("Contact_Codestables.209"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IDN", Messages.getString("Contact_Codestables.211"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IRN", Messages.getString("Contact_Codestables.213"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IRQ", Messages.getString("Contact_Codestables.215"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IRL", Messages.getString("Contact_Codestables.217"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IMN", Messages.getString("Contact_Codestables.219"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ISR", Messages.getString("Contact_Codestables.221"))); //$NON-NLS-1$

		// ITA uses .935, one odd step past the telephone list's last key, .933. From JAM on, each
		// key is one step lower than the position rule gives: JAM at position 102 uses .223
		// instead of .225.
		single_list.add(new CT_Entry("ITA", Messages.getString("Contact_Codestables.935"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("JAM", Messages.getString("Contact_Codestables.223"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("JPN", Messages.getString("Contact_Codestables.225"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("JEY", Messages.getString("Contact_Codestables.227"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("JOR", Messages.getString("Contact_Codestables.229"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KAZ", Messages.getString("Contact_Codestables.231"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KEN", Messages.getString("Contact_Codestables.233"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KIR", Messages.getString("Contact_Codestables.235"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KOR", Messages.getString("Contact_Codestables.237"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KWT", Messages.getString("Contact_Codestables.239"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KGZ", Messages.getString("Contact_Codestables.241"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LVA", Messages.getString("Contact_Codestables.243"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LBN", Messages.getString("Contact_Codestables.245"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LSO", Messages.getString("Contact_Codestables.247"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LBR", Messages.getString("Contact_Codestables.249"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LBY", Messages.getString("Contact_Codestables.251"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LIE", Messages.getString("Contact_Codestables.253"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LTU", Messages.getString("Contact_Codestables.255"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LUX", Messages.getString("Contact_Codestables.257"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MAC", Messages.getString("Contact_Codestables.259"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MKD", Messages.getString("Contact_Codestables.261"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MDG", Messages.getString("Contact_Codestables.263"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MWI", Messages.getString("Contact_Codestables.265"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MYS", Messages.getString("Contact_Codestables.267"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MLI", Messages.getString("Contact_Codestables.269"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MDV", Messages.getString("Contact_Codestables.271"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MLT", Messages.getString("Contact_Codestables.273"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MHL", Messages.getString("Contact_Codestables.275"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MTQ", Messages.getString("Contact_Codestables.277"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MRT", Messages.getString("Contact_Codestables.279"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MUS", Messages.getString("Contact_Codestables.281"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MYT", Messages.getString("Contact_Codestables.283"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MEX", Messages.getString("Contact_Codestables.285"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FSM", Messages.getString("Contact_Codestables.287"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MDA", Messages.getString("Contact_Codestables.289"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MCO", Messages.getString("Contact_Codestables.291"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MNG", Messages.getString("Contact_Codestables.293"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MSR", Messages.getString("Contact_Codestables.295"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MAR", Messages.getString("Contact_Codestables.297"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MOZ", Messages.getString("Contact_Codestables.299"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MMR", Messages.getString("Contact_Codestables.301"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NAM", Messages.getString("Contact_Codestables.303"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NRU", Messages.getString("Contact_Codestables.305"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NPL", Messages.getString("Contact_Codestables.307"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NLD", Messages.getString("Contact_Codestables.309"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ANT", Messages.getString("Contact_Codestables.311"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NCL", Messages.getString("Contact_Codestables.313"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NZL", Messages.getString("Contact_Codestables.315"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NIC", Messages.getString("Contact_Codestables.317"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NER", Messages.getString("Contact_Codestables.319"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NGA", Messages.getString("Contact_Codestables.321"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NIU", Messages.getString("Contact_Codestables.323"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NFK", Messages.getString("Contact_Codestables.325"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MNP", Messages.getString("Contact_Codestables.327"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NOR", Messages.getString("Contact_Codestables.329"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("OMN", Messages.getString("Contact_Codestables.331"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PAK", Messages.getString("Contact_Codestables.333"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PLW", Messages.getString("Contact_Codestables.335"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PSE", Messages.getString("Contact_Codestables.337"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PAN", Messages.getString("Contact_Codestables.339"))); //$NON-NLS-1$

		// PNG uses .7 instead of .341. PRY continues the shifted rule with .343.
		single_list.add(new CT_Entry("PNG", Messages.getString("Contact_Codestables.7"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PRY", Messages.getString("Contact_Codestables.343"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PER", Messages.getString("Contact_Codestables.345"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PHL", Messages.getString("Contact_Codestables.347"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("POL", Messages.getString("Contact_Codestables.349"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PRT", Messages.getString("Contact_Codestables.351"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("QAT", Messages.getString("Contact_Codestables.353"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ROU", Messages.getString("Contact_Codestables.355"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("RUS", Messages.getString("Contact_Codestables.357"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("RWA", Messages.getString("Contact_Codestables.359"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SHN", Messages.getString("Contact_Codestables.361"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KNA", Messages.getString("Contact_Codestables.363"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LCA", Messages.getString("Contact_Codestables.365"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SPM", Messages.getString("Contact_Codestables.367"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VCT", Messages.getString("Contact_Codestables.369"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("WSM", Messages.getString("Contact_Codestables.371"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SMR", Messages.getString("Contact_Codestables.373"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("STP", Messages.getString("Contact_Codestables.375"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SAU", Messages.getString("Contact_Codestables.377"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SEN", Messages.getString("Contact_Codestables.379"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SRB", Messages.getString("Contact_Codestables.381"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SYC", Messages.getString("Contact_Codestables.383"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SLE", Messages.getString("Contact_Codestables.385"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SGP", Messages.getString("Contact_Codestables.387"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SVK", Messages.getString("Contact_Codestables.389"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SVN", Messages.getString("Contact_Codestables.391"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SLB", Messages.getString("Contact_Codestables.393"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SOM", Messages.getString("Contact_Codestables.395"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ZAF", Messages.getString("Contact_Codestables.397"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ESP", Messages.getString("Contact_Codestables.399"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LKA", Messages.getString("Contact_Codestables.401"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SDN", Messages.getString("Contact_Codestables.403"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SUR", Messages.getString("Contact_Codestables.405"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SJM", Messages.getString("Contact_Codestables.407"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SWZ", Messages.getString("Contact_Codestables.409"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SWE", Messages.getString("Contact_Codestables.411"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CHE", Messages.getString("Contact_Codestables.413"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SYR", Messages.getString("Contact_Codestables.415"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TWN", Messages.getString("Contact_Codestables.417"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TJK", Messages.getString("Contact_Codestables.419"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TZA", Messages.getString("Contact_Codestables.421"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("THA", Messages.getString("Contact_Codestables.423"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TGO", Messages.getString("Contact_Codestables.425"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TKL", Messages.getString("Contact_Codestables.427"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TON", Messages.getString("Contact_Codestables.429"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TTO", Messages.getString("Contact_Codestables.431"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TUN", Messages.getString("Contact_Codestables.433"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TUR", Messages.getString("Contact_Codestables.435"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TKM", Messages.getString("Contact_Codestables.437"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TCA", Messages.getString("Contact_Codestables.439"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TUV", Messages.getString("Contact_Codestables.441"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("UGA", Messages.getString("Contact_Codestables.443"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("UKR", Messages.getString("Contact_Codestables.445"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ARE", Messages.getString("Contact_Codestables.447"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GBR", Messages.getString("Contact_Codestables.449"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("USA", Messages.getString("Contact_Codestables.451"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("URY", Messages.getString("Contact_Codestables.453"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("UZB", Messages.getString("Contact_Codestables.455"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VUT", Messages.getString("Contact_Codestables.457"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VEN", Messages.getString("Contact_Codestables.459"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VNM", Messages.getString("Contact_Codestables.461"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VGB", Messages.getString("Contact_Codestables.463"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VIR", Messages.getString("Contact_Codestables.465"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("WLF", Messages.getString("Contact_Codestables.467"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ESH", Messages.getString("Contact_Codestables.469"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("YEM", Messages.getString("Contact_Codestables.471"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ZMB", Messages.getString("Contact_Codestables.473"))); //$NON-NLS-1$

		// The last entry, ZWE, uses .475. The telephone list starts at .477, so the two lists'
		// keys do not overlap.
		single_list.add(new CT_Entry("ZWE", Messages.getString("Contact_Codestables.475"))); //$NON-NLS-1$

	}

	/**
	 * Adds "---" and then 228 three-letter codes in alphabetical order of code. These decodes are
	 * the texts fill_phone_country_mapping scans for "(+digits)", so a decode without that bracket
	 * leaves its country out of the mapping. Keys are .477 plus twice the position, for example
	 * ABW at position 1 gets .479 and ZWE at position 228 gets .933. Five entries are exceptions
	 * and use single-digit keys.
	 */
	private static void fill_country_telephone_code(List<CT_Entry> single_list)
	{
		// The sentinel's decode here, key .477, becomes a mapping entry only if it contains a
		// "(+digits)" bracket.
		single_list.add(new CT_Entry(Contact_Codestables.NO_CONTRY_DEFINED_CODE, Messages.getString("Contact_Codestables.477"))); //$NON-NLS-1$

		// Alphabetical by code from here on, so ABW precedes AFG, unlike the international list.
		single_list.add(new CT_Entry("ABW", Messages.getString("Contact_Codestables.479"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AFG", Messages.getString("Contact_Codestables.481"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AGO", Messages.getString("Contact_Codestables.483"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AIA", Messages.getString("Contact_Codestables.485"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ALB", Messages.getString("Contact_Codestables.487"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AND", Messages.getString("Contact_Codestables.489"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ANT", Messages.getString("Contact_Codestables.491"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ARE", Messages.getString("Contact_Codestables.493"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ARG", Messages.getString("Contact_Codestables.495"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ARM", Messages.getString("Contact_Codestables.497"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ASM", Messages.getString("Contact_Codestables.499"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ATA", Messages.getString("Contact_Codestables.501"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ATG", Messages.getString("Contact_Codestables.503"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AUS", Messages.getString("Contact_Codestables.505"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AUT", Messages.getString("Contact_Codestables.507"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("AZE", Messages.getString("Contact_Codestables.509"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BDI", Messages.getString("Contact_Codestables.511"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BEL", Messages.getString("Contact_Codestables.513"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BEN", Messages.getString("Contact_Codestables.515"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BFA", Messages.getString("Contact_Codestables.517"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BGD", Messages.getString("Contact_Codestables.519"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BGR", Messages.getString("Contact_Codestables.521"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BHR", Messages.getString("Contact_Codestables.523"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BHS", Messages.getString("Contact_Codestables.525"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BIH", Messages.getString("Contact_Codestables.527"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BLR", Messages.getString("Contact_Codestables.529"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BLZ", Messages.getString("Contact_Codestables.531"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BMU", Messages.getString("Contact_Codestables.533"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BOL", Messages.getString("Contact_Codestables.535"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BRA", Messages.getString("Contact_Codestables.537"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BRB", Messages.getString("Contact_Codestables.539"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BRN", Messages.getString("Contact_Codestables.541"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BTN", Messages.getString("Contact_Codestables.543"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("BWA", Messages.getString("Contact_Codestables.545"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CAF", Messages.getString("Contact_Codestables.547"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CAN", Messages.getString("Contact_Codestables.549"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CCK", Messages.getString("Contact_Codestables.551"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CHE", Messages.getString("Contact_Codestables.553"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CHL", Messages.getString("Contact_Codestables.555"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CHN", Messages.getString("Contact_Codestables.557"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CIV", Messages.getString("Contact_Codestables.559"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CMR", Messages.getString("Contact_Codestables.561"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("COD", Messages.getString("Contact_Codestables.563"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("COG", Messages.getString("Contact_Codestables.565"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("COK", Messages.getString("Contact_Codestables.567"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("COL", Messages.getString("Contact_Codestables.569"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CPV", Messages.getString("Contact_Codestables.571"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CRI", Messages.getString("Contact_Codestables.573"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CUB", Messages.getString("Contact_Codestables.575"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CXR", Messages.getString("Contact_Codestables.577"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CYM", Messages.getString("Contact_Codestables.579"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CYP", Messages.getString("Contact_Codestables.581"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("CZE", Messages.getString("Contact_Codestables.583"))); //$NON-NLS-1$

		// DEU uses .585 here against .171 in the international list; the two tables never share a
		// key.
		single_list.add(new CT_Entry("DEU", Messages.getString("Contact_Codestables.585"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DJI", Messages.getString("Contact_Codestables.587"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DMA", Messages.getString("Contact_Codestables.589"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DNK", Messages.getString("Contact_Codestables.591"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DOM", Messages.getString("Contact_Codestables.593"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("DZA", Messages.getString("Contact_Codestables.595"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ECU", Messages.getString("Contact_Codestables.597"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("EGY", Messages.getString("Contact_Codestables.599"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ERI", Messages.getString("Contact_Codestables.601"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ESH", Messages.getString("Contact_Codestables.603"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ESP", Messages.getString("Contact_Codestables.605"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("EST", Messages.getString("Contact_Codestables.607"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ETH", Messages.getString("Contact_Codestables.609"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FIN", Messages.getString("Contact_Codestables.611"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FJI", Messages.getString("Contact_Codestables.613"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FLK", Messages.getString("Contact_Codestables.615"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FRA", Messages.getString("Contact_Codestables.617"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FRO", Messages.getString("Contact_Codestables.619"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("FSM", Messages.getString("Contact_Codestables.621"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GAB", Messages.getString("Contact_Codestables.623"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GBR", Messages.getString("Contact_Codestables.625"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GGY", Messages.getString("Contact_Codestables.627"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GHA", Messages.getString("Contact_Codestables.629"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GIB", Messages.getString("Contact_Codestables.631"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GIN", Messages.getString("Contact_Codestables.633"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GLP", Messages.getString("Contact_Codestables.635"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GMB", Messages.getString("Contact_Codestables.637"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GNB", Messages.getString("Contact_Codestables.639"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GNQ", Messages.getString("Contact_Codestables.641"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GRC", Messages.getString("Contact_Codestables.643"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GRD", Messages.getString("Contact_Codestables.645"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GRL", Messages.getString("Contact_Codestables.647"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GTM", Messages.getString("Contact_Codestables.649"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GUF", Messages.getString("Contact_Codestables.651"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GUM", Messages.getString("Contact_Codestables.653"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("GUY", Messages.getString("Contact_Codestables.655"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HKG", Messages.getString("Contact_Codestables.657"))); //$NON-NLS-1$

		// HND uses .6 instead of .659, the first of the five single-digit exceptions in this list.
		// The others are MSR .5, QAT .4, RUS .3 and SRB .2; the entries around each keep the
		// position rule.
		single_list.add(new CT_Entry("HND", Messages.getString("Contact_Codestables.6"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HRV", Messages.getString("Contact_Codestables.661"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HTI", Messages.getString("Contact_Codestables.663"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("HUN", Messages.getString("Contact_Codestables.665"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IDN", Messages.getString("Contact_Codestables.667"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IMN", Messages.getString("Contact_Codestables.669"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IND", Messages.getString("Contact_Codestables.671"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IRL", Messages.getString("Contact_Codestables.673"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IRN", Messages.getString("Contact_Codestables.675"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("IRQ", Messages.getString("Contact_Codestables.677"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ISL", Messages.getString("Contact_Codestables.679"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ISR", Messages.getString("Contact_Codestables.681"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ITA", Messages.getString("Contact_Codestables.683"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("JAM", Messages.getString("Contact_Codestables.685"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("JEY", Messages.getString("Contact_Codestables.687"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("JOR", Messages.getString("Contact_Codestables.689"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("JPN", Messages.getString("Contact_Codestables.691"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KAZ", Messages.getString("Contact_Codestables.693"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KEN", Messages.getString("Contact_Codestables.695"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KGZ", Messages.getString("Contact_Codestables.697"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KHM", Messages.getString("Contact_Codestables.699"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KIR", Messages.getString("Contact_Codestables.701"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KNA", Messages.getString("Contact_Codestables.703"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KOR", Messages.getString("Contact_Codestables.705"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("KWT", Messages.getString("Contact_Codestables.707"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LBN", Messages.getString("Contact_Codestables.709"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LBR", Messages.getString("Contact_Codestables.711"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LBY", Messages.getString("Contact_Codestables.713"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LCA", Messages.getString("Contact_Codestables.715"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LIE", Messages.getString("Contact_Codestables.717"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LKA", Messages.getString("Contact_Codestables.719"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LSO", Messages.getString("Contact_Codestables.721"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LTU", Messages.getString("Contact_Codestables.723"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LUX", Messages.getString("Contact_Codestables.725"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("LVA", Messages.getString("Contact_Codestables.727"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MAC", Messages.getString("Contact_Codestables.729"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MAR", Messages.getString("Contact_Codestables.731"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MCO", Messages.getString("Contact_Codestables.733"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MDA", Messages.getString("Contact_Codestables.735"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MDG", Messages.getString("Contact_Codestables.737"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MDV", Messages.getString("Contact_Codestables.739"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MEX", Messages.getString("Contact_Codestables.741"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MHL", Messages.getString("Contact_Codestables.743"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MKD", Messages.getString("Contact_Codestables.745"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MLI", Messages.getString("Contact_Codestables.747"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MLT", Messages.getString("Contact_Codestables.749"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MMR", Messages.getString("Contact_Codestables.751"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MNG", Messages.getString("Contact_Codestables.753"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MNP", Messages.getString("Contact_Codestables.755"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MOZ", Messages.getString("Contact_Codestables.757"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MRT", Messages.getString("Contact_Codestables.759"))); //$NON-NLS-1$

		// MSR uses .5 instead of .761. MTQ continues with .763.
		single_list.add(new CT_Entry("MSR", Messages.getString("Contact_Codestables.5"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MTQ", Messages.getString("Contact_Codestables.763"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MUS", Messages.getString("Contact_Codestables.765"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MWI", Messages.getString("Contact_Codestables.767"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MYS", Messages.getString("Contact_Codestables.769"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("MYT", Messages.getString("Contact_Codestables.771"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NAM", Messages.getString("Contact_Codestables.773"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NCL", Messages.getString("Contact_Codestables.775"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NER", Messages.getString("Contact_Codestables.777"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NFK", Messages.getString("Contact_Codestables.779"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NGA", Messages.getString("Contact_Codestables.781"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NIC", Messages.getString("Contact_Codestables.783"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NIU", Messages.getString("Contact_Codestables.785"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NLD", Messages.getString("Contact_Codestables.787"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NOR", Messages.getString("Contact_Codestables.789"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NPL", Messages.getString("Contact_Codestables.791"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NRU", Messages.getString("Contact_Codestables.793"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("NZL", Messages.getString("Contact_Codestables.795"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("OMN", Messages.getString("Contact_Codestables.797"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PAK", Messages.getString("Contact_Codestables.799"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PAN", Messages.getString("Contact_Codestables.801"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PER", Messages.getString("Contact_Codestables.803"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PHL", Messages.getString("Contact_Codestables.805"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PLW", Messages.getString("Contact_Codestables.807"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PNG", Messages.getString("Contact_Codestables.809"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("POL", Messages.getString("Contact_Codestables.811"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PRT", Messages.getString("Contact_Codestables.813"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PRY", Messages.getString("Contact_Codestables.815"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PSE", Messages.getString("Contact_Codestables.817"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("PYF", Messages.getString("Contact_Codestables.819"))); //$NON-NLS-1$

		// QAT uses .4 instead of .821. ROU continues with .823.
		single_list.add(new CT_Entry("QAT", Messages.getString("Contact_Codestables.4"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ROU", Messages.getString("Contact_Codestables.823"))); //$NON-NLS-1$

		// RUS uses .3 instead of .825. RWA continues with .827.
		single_list.add(new CT_Entry("RUS", Messages.getString("Contact_Codestables.3"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("RWA", Messages.getString("Contact_Codestables.827"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SAU", Messages.getString("Contact_Codestables.829"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SDN", Messages.getString("Contact_Codestables.831"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SEN", Messages.getString("Contact_Codestables.833"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SGP", Messages.getString("Contact_Codestables.835"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SHN", Messages.getString("Contact_Codestables.837"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SJM", Messages.getString("Contact_Codestables.839"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SLB", Messages.getString("Contact_Codestables.841"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SLE", Messages.getString("Contact_Codestables.843"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SLV", Messages.getString("Contact_Codestables.845"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SMR", Messages.getString("Contact_Codestables.847"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SOM", Messages.getString("Contact_Codestables.849"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SPM", Messages.getString("Contact_Codestables.851"))); //$NON-NLS-1$

		// SRB uses .2 instead of .853. Together with CMR's .8 and PNG's .7 in the other list,
		// every key from .2 to .8 is taken by the country entries.
		single_list.add(new CT_Entry("SRB", Messages.getString("Contact_Codestables.2"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("STP", Messages.getString("Contact_Codestables.855"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SUR", Messages.getString("Contact_Codestables.857"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SVK", Messages.getString("Contact_Codestables.859"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SVN", Messages.getString("Contact_Codestables.861"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SWE", Messages.getString("Contact_Codestables.863"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SWZ", Messages.getString("Contact_Codestables.865"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SYC", Messages.getString("Contact_Codestables.867"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("SYR", Messages.getString("Contact_Codestables.869"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TCA", Messages.getString("Contact_Codestables.871"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TCD", Messages.getString("Contact_Codestables.873"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TGO", Messages.getString("Contact_Codestables.875"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("THA", Messages.getString("Contact_Codestables.877"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TJK", Messages.getString("Contact_Codestables.879"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TKL", Messages.getString("Contact_Codestables.881"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TKM", Messages.getString("Contact_Codestables.883"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TON", Messages.getString("Contact_Codestables.885"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TTO", Messages.getString("Contact_Codestables.887"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TUN", Messages.getString("Contact_Codestables.889"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TUR", Messages.getString("Contact_Codestables.891"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TUV", Messages.getString("Contact_Codestables.893"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TWN", Messages.getString("Contact_Codestables.895"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("TZA", Messages.getString("Contact_Codestables.897"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("UGA", Messages.getString("Contact_Codestables.899"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("UKR", Messages.getString("Contact_Codestables.901"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("URY", Messages.getString("Contact_Codestables.903"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("USA", Messages.getString("Contact_Codestables.905"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("UZB", Messages.getString("Contact_Codestables.907"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VAT", Messages.getString("Contact_Codestables.909"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VCT", Messages.getString("Contact_Codestables.911"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VEN", Messages.getString("Contact_Codestables.913"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VGB", Messages.getString("Contact_Codestables.915"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VIR", Messages.getString("Contact_Codestables.917"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VNM", Messages.getString("Contact_Codestables.919"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("VUT", Messages.getString("Contact_Codestables.921"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("WLF", Messages.getString("Contact_Codestables.923"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("WSM", Messages.getString("Contact_Codestables.925"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("YEM", Messages.getString("Contact_Codestables.927"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ZAF", Messages.getString("Contact_Codestables.929"))); //$NON-NLS-1$

		single_list.add(new CT_Entry("ZMB", Messages.getString("Contact_Codestables.931"))); //$NON-NLS-1$

		// The last telephone entry, ZWE, uses .933. ITA in the international list uses .935, the
		// next odd key.
		single_list.add(new CT_Entry("ZWE", Messages.getString("Contact_Codestables.933"))); //$NON-NLS-1$
	}

	/**
	 * Passes all three arguments unchanged to CT_Handler. The fill steps call addCodestable on
	 * instance, whose runtime class comes from CT_Handler.getInstance, so this override runs only
	 * when that object is a Contact_Codestables.
	 */
	@Override
	public void addCodestable(String name_of_codestable, List<CT_Entry> ct,
			boolean sort)
	{

		// No checks are added here. A repeated table name, an empty list or the sort flag are
		// handled, if at all, by the base method.
		super.addCodestable(name_of_codestable, ct, sort);
	}

	/**
	 * Forwards to the base lookup. fill_phone_country_mapping relies on this call returning the
	 * telephone list registered just before it.
	 */
	@Override
	public List<CT_Entry> getCodestable(String name_of_codestable)
	{

		// Returns the base result as it is, including whatever the base gives for a name that was
		// never registered.
		return super.getCodestable(name_of_codestable);
	}

}
