/*
 * Fills a BIRT scripted data set with one row per contact, for a detailed contact report. `open`
 * takes an iterator over the inherited `objects` list, and each `fetch` call takes the next
 * contact from it. `fetch` blanks the row and then fills label columns with localized captions and
 * data columns from the contact. The data comes from the contact's default business and private
 * datasets, its career codes and its contact history. A separate per-class cursor map lets
 * `getNextContact` walk the same list by index, and `afterClose` resets that map.
 */
package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.prefs.Core_Preferences;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

/**
 * Report handler that binds the contact business handler and contact type through the superclass
 * constructor. It then serves contacts to BIRT row by row.
 */
public class DRH_ContactDetails extends GenericReportHandler {
	private static final Logger log = Logger.getLogger(DRH_ContactDetails.class);
	
	/**
	 * Written into every row through the inherited `setTitle`, so each row carries the report
	 * title.
	 */
	public static final String TITLE = "My Contacts (Detailed)";

	
	/**
	 * Each lbl_ constant is the name of a data-set column that receives a localized caption.
	 * Columns are set by name, so each string must match a column in the report's data set.
	 */
	private static final String lbl_full_name = "lbl_full_name";
	private static final String lbl_company = "lbl_company";
	
	/**
	 * Captions for the professional block, which is filled from the contact's default business
	 * dataset.
	 */
	private static final String lbl_pro_title = "lbl_pro_title";
	private static final String lbl_pro_position = "lbl_pro_position";
	private static final String lbl_pro_dept = "lbl_pro_dept";
	private static final String lbl_pro_tel= "lbl_pro_tel";
	private static final String lbl_pro_mob = "lbl_pro_mob";
	private static final String lbl_pro_fax = "lbl_pro_fax";
	private static final String lbl_pro_email = "lbl_pro_email";
	private static final String lbl_pro_web = "lbl_pro_web";
	
	/**
	 * Section captions for the professional residential and postal address blocks.
	 */
	private static final String lbl_pro_res_title = "lbl_pro_res_title";
	private static final String lbl_pro_post_title = "lbl_pro_post_title";

	/**
	 * Captions for the private block, which mirrors the professional one but is filled from the
	 * default private dataset.
	 */
	private static final String lbl_pri_title = "lbl_pri_title";
	private static final String lbl_pri_position = "lbl_pri_position";
	private static final String lbl_pri_dept = "lbl_pri_dept";
	private static final String lbl_pri_tel= "lbl_pri_tel";
	private static final String lbl_pri_mob = "lbl_pri_mob";
	private static final String lbl_pri_fax = "lbl_pri_fax";
	private static final String lbl_pri_email = "lbl_pri_email";
	private static final String lbl_pri_web = "lbl_pri_web";
	
	/**
	 * Section captions for the private residential and postal address blocks.
	 */
	private static final String lbl_pri_res_title = "lbl_pri_res_title";
	private static final String lbl_pri_post_title = "lbl_pri_post_title";
	
	/**
	 * Captions for the career block, whose values come from code table entries on the contact.
	 */
	private static final String lbl_career_details = "lbl_career_details";
	private static final String lbl_industry = "lbl_industry";
	private static final String lbl_level = "lbl_level";
	private static final String lbl_area_of_work = "lbl_area_of_work";
	
	/**
	 * Captions for the contact history block.
	 */
	private static final String lbl_contact_history = "lbl_contact_history";
	private static final String lbl_where_first_met = "lbl_where_first_met";
	private static final String lbl_when_first_met = "lbl_when_first_met";
	private static final String lbl_comments = "lbl_comments";
	private static final String lbl_last_contact = "lbl_last_contact";
	private static final String lbl_next_contact = "lbl_next_contact";
	
	// Data columns

	private static final String data_name = "data_name";
	/**
	 * Data columns that receive contact values. Any column not written for a contact keeps the
	 * empty string set at the start of `fetch`.
	 */
	private static final String data_name_preffered = "data_name_preffered";
	private static final String data_company = "data_company";

	/**
	 * Professional general fields. Each is written only when the business dataset returns a
	 * non-null, non-empty value.
	 */
	private static final String data_pro_position = "data_pro_position";
	private static final String data_pro_dept = "data_pro_dept";
	private static final String data_pro_tel = "data_pro_tel";
	private static final String data_pro_mob = "data_pro_mob";
	private static final String data_pro_fax = "data_pro_fax";
	private static final String data_pro_email = "data_pro_email";
	private static final String data_pro_web = "data_pro_web";

	/**
	 * Professional residential address parts. The country column is filled only if at least one of
	 * the other four parts exists.
	 */
	private static final String data_pro_res_street = "data_pro_res_street";
	private static final String data_pro_res_city = "data_pro_res_city";
	private static final String data_pro_res_zip = "data_pro_res_zip";
	private static final String data_pro_res_state = "data_pro_res_state";
	private static final String data_pro_res_country = "data_pro_res_country";
	
	/**
	 * Professional postal address parts, with the same country rule as the residential block.
	 */
	private static final String data_pro_post_street = "data_pro_post_street";
	private static final String data_pro_post_city = "data_pro_post_city";
	private static final String data_pro_post_zip = "data_pro_post_zip";
	private static final String data_pro_post_state = "data_pro_post_state";
	private static final String data_pro_post_country = "data_pro_post_country";

	/**
	 * Private general fields, filled from the default private dataset.
	 */
	private static final String data_pri_position = "data_pri_position";
	private static final String data_pri_dept = "data_pri_dept";
	private static final String data_pri_tel = "data_pri_tel";
	private static final String data_pri_mob = "data_pri_mob";
	private static final String data_pri_fax = "data_pri_fax";
	private static final String data_pri_email = "data_pri_email";
	private static final String data_pri_web = "data_pri_web";

	/**
	 * Private residential address parts. Country is shown only alongside at least one other part.
	 */
	private static final String data_pri_res_street = "data_pri_res_street";
	private static final String data_pri_res_city = "data_pri_res_city";
	private static final String data_pri_res_zip = "data_pri_res_zip";
	private static final String data_pri_res_state = "data_pri_res_state";
	private static final String data_pri_res_country = "data_pri_res_country";
	
	/**
	 * Private postal address parts, following the same country rule.
	 */
	private static final String data_pri_post_street = "data_pri_post_street";
	private static final String data_pri_post_city = "data_pri_post_city";
	private static final String data_pri_post_zip = "data_pri_post_zip";
	private static final String data_pri_post_state = "data_pri_post_state";
	private static final String data_pri_post_country = "data_pri_post_country";
		
	/**
	 * Descriptions of the industry, level and area-of-work code table entries.
	 */
	private static final String data_industry = "data_industry";
	private static final String data_level = "data_level";
	private static final String data_area_of_work = "data_area_of_work";	
	
	/**
	 * History fields. When-first-met is written as formatted text, while the last and next contact
	 * dates are written as `Date` objects.
	 */
	private static final String data_where_first_met = "data_where_first_met";
	private static final String data_when_first_met = "data_when_first_met";
	private static final String	data_comment = "data_comment";
	private static final String data_last_contact = "data_last_contact";
	private static final String data_next_contact = "data_next_contact";
	
	/**
	 * Cursor used by `fetch`. It is recreated in `open` and advanced once per returned row,
	 * independently of `objectIndexMap`.
	 */
	private Iterator<DO_DaishoObject> iterator;

	// Singleton instance
	private static DRH_ContactDetails instance = null;

	/**
	 * Returns the most recently constructed handler. The result is null until the constructor has
	 * run at least once.
	 */
	public static DRH_ContactDetails getInstance() {
		return instance;
	}
	
	/**
	 * Passes the contact handler and contact type singletons to the superclass. It also records
	 * this object as the shared instance.
	 */
	public DRH_ContactDetails() {
		super(DH_Contact_Handler.getInstance(), DO_Contact_Type.getInstance());
		// The static field is assigned through `this`, so each new handler replaces the one
		// returned by `getInstance`.
		this.instance = this;
		log.debug("Creating DRH_ContactDetails");
	}

	/**
	 * The iterator is taken after `super.open`, so it walks whatever `objects` holds once that
	 * call returns.
	 */
	public void open(IDataSetInstance dataSetInstance) {
		super.open(dataSetInstance);
		iterator = this.objects.iterator();
	}

	/**
	 * Per-class read position into `objects`, keyed by the caller's `Class`. A class with no entry
	 * starts at index 0.
	 */
	private HashMap<Class<?>, Integer> objectIndexMap = new HashMap<Class<?>, Integer>();


	/**
	 * Advances the cursor for `clazz` and returns the contact at the new position. For example,
	 * the first call with class A stores 0 and returns element 0, and the second returns element
	 * 1. A first call with class B returns element 0 again. The index is stored before the lookup,
	 * so past the end it keeps growing while null is returned. Null is also returned when
	 * `objects` is null.
	 */
	public DO_Contact getNextContact(Class<?> clazz) {
		try
		{
			Integer index = 0;
			if (objectIndexMap.containsKey(clazz))
			{
				index = objectIndexMap.get(clazz);
				index++;
			}
			objectIndexMap.put(clazz, index);

			return (DO_Contact) objects.get(index);
		}
		catch (IndexOutOfBoundsException | NullPointerException e)
		{
			return null;
		}
	}

	
	/**
	 * Clears every per-class cursor so the next run of `getNextContact` starts each class again at
	 * index 0. The row iterator is reset separately in `open`.
	 */
	@Override
	public void afterClose(IReportContext reportContext) {
		objectIndexMap.clear();
	}

	/**
	 * Called once per report row; returning false ends the data set. Any exception is logged and
	 * the row is kept with the columns set so far, so the contacts after a failing one are still
	 * shown.
	 */
	@Override
	public boolean fetch (IDataSetInstance dataSetInstance, IUpdatableDataSetRow row) {
		try	{  
			// Exit if there is no list
			if (objects==null) return false;
			// if there is another contact object
			if (iterator.hasNext()) {

				// extract the contact object
				DO_Contact contact = (DO_Contact) iterator.next();

				// Clear the report row
				for (int i=1; i<=row.getDataSet().getColumnMetaData().getColumnCount(); i++) {
					// BIRT column indices run from 1 to the column count inclusive. Each column is
					// set to an empty string so that anything the setters below skip is blank
					// rather than unset.
					row.setColumnValue(i, "");
				}
				
				// The setters write disjoint columns, so their order does not change the content
				// of a complete row.
				setTitle(row, TITLE);
				setNameAndCompany(contact, row);
				setProfessionalInfo(contact, row);
				setPrivateInfo(contact, row);
				setCareerDetails(contact, row);
				setContactHistory(contact, row);

				return true;
				
			} else {
				// no more data
				return false;
			}
		}
		catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return true;
		}
	}
	
	/**
	 * Builds the name column from a localized prefix, a space, the first name plus a space if it
	 * is non-empty, then the last name if it is non-null. For example, first "Ann" and last "Lee"
	 * gives prefix + " Ann Lee". An empty first name gives prefix + " Lee", and a null last name
	 * gives prefix + " Ann ".
	 */
	private void setNameAndCompany(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		row.setColumnValue(lbl_full_name, Messages.getString("DRH_ContactDetails.79")); //$NON-NLS-1$
		row.setColumnValue(lbl_company, Messages.getString("DRH_ContactDetails.80")); //$NON-NLS-1$
		
		String intro = Messages.getString("DRH_ContactDetails.121"); //$NON-NLS-1$
		String firstName = contact.getFirstName();
		String lastName = contact.getLastName();
		
		String shortName = intro + " "; //$NON-NLS-1$
		if (firstName != null && !firstName.equals("")) { //$NON-NLS-1$
			shortName += firstName + " "; //$NON-NLS-1$
		}
		if (lastName != null) {
			shortName += lastName;
		}
			
		row.setColumnValue(data_name, shortName);
		
		// The full name goes to the separate preferred-name column and only when it is non-empty.
		// The column stays blank otherwise.
		String fullName = contact.getFullName();
		if (fullName != null && !fullName.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_name_preffered, fullName);
		}
		
		// Company is optional. An empty or null value leaves the column blank.
		String company = contact.getCompany();
		if (company != null && !company.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_company, company);
		}
		
	}
	
	/**
	 * Fills the professional block: general fields first, then the residential address, then the
	 * postal address, all from the default business dataset.
	 */
	private void setProfessionalInfo(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		setProGeneralInfo(contact, row);
		setProResidentialAddress(contact, row);
		setProPostalAddress(contact, row);	
	}
	
	/**
	 * Captions are written for every contact. Each value is written only when non-null and
	 * non-empty, so a contact without business data still shows the labels.
	 */
	private void setProGeneralInfo(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		// General labels
		row.setColumnValue(lbl_pro_title, Messages.getString("DRH_ContactDetails.86")); //$NON-NLS-1$
		row.setColumnValue(lbl_pro_position, Messages.getString("DRH_ContactDetails.87")); //$NON-NLS-1$
		row.setColumnValue(lbl_pro_dept, Messages.getString("DRH_ContactDetails.88")); //$NON-NLS-1$
		row.setColumnValue(lbl_pro_tel, Messages.getString("DRH_ContactDetails.89")); //$NON-NLS-1$
		row.setColumnValue(lbl_pro_mob, Messages.getString("DRH_ContactDetails.90")); //$NON-NLS-1$
		row.setColumnValue(lbl_pro_fax, Messages.getString("DRH_ContactDetails.91")); //$NON-NLS-1$
		row.setColumnValue(lbl_pro_email, Messages.getString("DRH_ContactDetails.92")); //$NON-NLS-1$
		row.setColumnValue(lbl_pro_web, Messages.getString("DRH_ContactDetails.93")); //$NON-NLS-1$
		
		// The default business dataset is fetched again for each field rather than held in a local
		// variable.
		String position = contact.getDefaultBusinessDataset().getPosition();
		if (position != null && !position.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_position, position);
		}

		String dept = contact.getDefaultBusinessDataset().getDepartment();
		if (dept != null && !dept.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_dept, dept);
		}
		
		// Professional data
		String tel = contact.getDefaultBusinessDataset().concatenateTelephones(DO_Dataset.DatasetDetailType.PHONE).toString();
		if (tel != null && !tel.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_tel, tel);
		}

		String mob = contact.getDefaultBusinessDataset().concatenateTelephones(DO_Dataset.DatasetDetailType.MOBILE).toString();
		if (mob != null && !mob.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_mob, mob);
		}

		String fax = contact.getDefaultBusinessDataset().concatenateTelephones(DO_Dataset.DatasetDetailType.FAX).toString();
		if (fax != null && !fax.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_fax, fax);
		}

		// Emails and websites have their own concatenation methods on the dataset.
		String email = contact.getDefaultBusinessDataset().concatenateEmails();
		if (email != null && !email.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_email, email);
		}
		String web = contact.getDefaultBusinessDataset().concatenateWebsites();
		if (web != null && !web.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_web, web);
		}
	}

	/**
	 * Writes the residential section caption, then each address part that is present, tracking in
	 * `dataExists` whether any part was written.
	 */
	private void setProResidentialAddress(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		boolean dataExists = false;
		row.setColumnValue(lbl_pro_res_title, Messages.getString("DRH_ContactDetails.101")); //$NON-NLS-1$

		String street = contact.getDefaultBusinessDataset().getResidentialAddress();
		if (street != null && !street.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_res_street, street);
			dataExists = true;
		}
		
		String city = contact.getDefaultBusinessDataset().getResidentialCity();
		if (city != null && !city.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_res_city, city);
			dataExists = true;
		}
		
		String zip = contact.getDefaultBusinessDataset().getResidentialZipcode();
		if (zip != null && !zip.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_res_zip, zip);
			dataExists = true;
		}
		
		String state = contact.getDefaultBusinessDataset().getResidentialState();
		if (state != null && !state.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_res_state, state);
			dataExists = true;
		}
		
		// The country is looked up and written only when at least one of street, city, zip or
		// state exists. A dataset holding only a country leaves every residential column blank.
		if (dataExists) {		
			String country = contact.getDefaultBusinessDataset().getResidentialCountryDecode();
			if (country != null && !country.equals("")) { //$NON-NLS-1$
				row.setColumnValue(data_pro_res_country, country);
			}
		}
	}
	
	/**
	 * Postal counterpart of the residential method. It reads the postal getters of the business
	 * dataset and applies the same rule of no country without another part.
	 */
	private void setProPostalAddress(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		boolean dataExists = false;
		row.setColumnValue(lbl_pro_post_title, Messages.getString("DRH_ContactDetails.107")); //$NON-NLS-1$

		String street = contact.getDefaultBusinessDataset().getPostalAddress();
		if (street != null && !street.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_post_street, street);
			dataExists = true;
		}
		
		String city = contact.getDefaultBusinessDataset().getPostalCity();
		if (city != null && !city.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_post_city, city);
			dataExists = true;
		}
		
		String zip = contact.getDefaultBusinessDataset().getPostalZipcode();
		if (zip != null && !zip.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_post_zip, zip);
			dataExists = true;
		}
		
		String state = contact.getDefaultBusinessDataset().getPostalState();
		if (state != null && !state.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pro_post_state, state);
			dataExists = true;
		}
		
		if (dataExists) {		
			String country = contact.getDefaultBusinessDataset().getPostalCountryDecode();
			if (country != null && !country.equals("")) { //$NON-NLS-1$
				row.setColumnValue(data_pro_post_country, country);
			}
		}
	}	
	
	/**
	 * Fills the private block in the same order as the professional one, using the default private
	 * dataset.
	 */
	private void setPrivateInfo(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		setPrivGeneralInfo(contact, row);
		setPrivResidentialAddress(contact, row);
		setPrivPostalAddress(contact, row);
	}
	
	/**
	 * Writes the private captions, then each private field. Values are gated on being non-null and
	 * compared against a comparison string before they are written.
	 */
	private void setPrivGeneralInfo(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		// General labels
		boolean dataExists = false;
		row.setColumnValue(lbl_pri_title, Messages.getString("DRH_ContactDetails.113")); //$NON-NLS-1$
		row.setColumnValue(lbl_pri_position, Messages.getString("DRH_ContactDetails.114")); //$NON-NLS-1$
		row.setColumnValue(lbl_pri_dept, Messages.getString("DRH_ContactDetails.115")); //$NON-NLS-1$
		row.setColumnValue(lbl_pri_tel, Messages.getString("DRH_ContactDetails.116")); //$NON-NLS-1$
		row.setColumnValue(lbl_pri_mob, Messages.getString("DRH_ContactDetails.117")); //$NON-NLS-1$
		row.setColumnValue(lbl_pri_fax, Messages.getString("DRH_ContactDetails.118")); //$NON-NLS-1$
		row.setColumnValue(lbl_pri_email, Messages.getString("DRH_ContactDetails.119")); //$NON-NLS-1$
		row.setColumnValue(lbl_pri_web, Messages.getString("DRH_ContactDetails.120")); //$NON-NLS-1$
		
		// All private values are read from the default private dataset, fetched once per field.
		String position = contact.getDefaultPrivateDataset().getPosition();
		if (position != null && !position.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_position, position);
			dataExists = true;
		}
		
		String dept = contact.getDefaultPrivateDataset().getDepartment();
		if (dept != null && !dept.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_dept, dept);
			dataExists = true;
		}
		
		// Private data
		String tel = contact.getDefaultPrivateDataset().concatenateTelephones(DO_Dataset.DatasetDetailType.PHONE);
		if (tel != null && !tel.equals(Messages.getString("DRH_ContactDetails.78"))) { //$NON-NLS-1$
			row.setColumnValue(data_pri_tel, tel);
			dataExists = true;
		}

		// Mobile and fax use the same concatenation as the phone but with their own detail types,
		// and they are skipped when empty.
		String mob = contact.getDefaultPrivateDataset().concatenateTelephones(DO_Dataset.DatasetDetailType.MOBILE);
		if (mob != null && !mob.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_mob, mob);
			dataExists = true;
		}

		String fax = contact.getDefaultPrivateDataset().concatenateTelephones(DO_Dataset.DatasetDetailType.FAX);
		if (fax != null && !fax.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_fax, fax);
			dataExists = true;
		}

		// Emails and websites are written only when their concatenated text is non-empty.
		String email = contact.getDefaultPrivateDataset().concatenateEmails();
		if (email != null && !email.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_email, email);
			dataExists = true;
		}
		String web = contact.getDefaultPrivateDataset().concatenateWebsites();
		if (web != null && !web.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_web, web);
			dataExists = true;
		}
	}

	/**
	 * Private residential address. Country is written only when street, city, zip or state
	 * produced a value.
	 */
	private void setPrivResidentialAddress(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		boolean dataExists = false;
		row.setColumnValue(lbl_pri_res_title, Messages.getString("DRH_ContactDetails.128")); //$NON-NLS-1$

		String street = contact.getDefaultPrivateDataset().getResidentialAddress();
		if (street != null && !street.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_res_street, street);
			dataExists = true;
		}
		
		String city = contact.getDefaultPrivateDataset().getResidentialCity();
		if (city != null && !city.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_res_city, city);
			dataExists = true;
		}
		
		String zip = contact.getDefaultPrivateDataset().getResidentialZipcode();
		if (zip != null && !zip.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_res_zip, zip);
			dataExists = true;
		}
		
		String state = contact.getDefaultPrivateDataset().getResidentialState();
		if (state != null && !state.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_res_state, state);
			dataExists = true;
		}
		
		if (dataExists) {		
			String country = contact.getDefaultPrivateDataset().getResidentialCountryDecode();
			if (country != null && !country.equals("")) { //$NON-NLS-1$
				row.setColumnValue(data_pri_res_country, country);
			}
		}
	}

	/**
	 * Private postal address, built with the same pattern and country rule as the other three
	 * address blocks.
	 */
	private void setPrivPostalAddress(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		boolean dataExists = false;
		row.setColumnValue(lbl_pri_post_title, Messages.getString("DRH_ContactDetails.134")); //$NON-NLS-1$

		String street = contact.getDefaultPrivateDataset().getPostalAddress();
		if (street != null && !street.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_post_street, street);
			dataExists = true;
		}
		
		String city = contact.getDefaultPrivateDataset().getPostalCity();
		if (city != null && !city.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_post_city, city);
			dataExists = true;
		}
		
		String zip = contact.getDefaultPrivateDataset().getPostalZipcode();
		if (zip != null && !zip.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_post_zip, zip);
			dataExists = true;
		}
		
		String state = contact.getDefaultPrivateDataset().getPostalState();
		if (state != null && !state.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_pri_post_state, state);
			dataExists = true;
		}
		
		if (dataExists) {		
			String country = contact.getDefaultPrivateDataset().getPostalCountryDecode();
			if (country != null && !country.equals("")) { //$NON-NLS-1$
				row.setColumnValue(data_pri_post_country, country);
			}
		}
	}	
	
	/**
	 * Writes the career captions and then up to three descriptions. Each code table entry may be
	 * null, and its description may be null or empty. Either case leaves the matching data column
	 * blank.
	 */
	private void setCareerDetails(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		row.setColumnValue(lbl_career_details, Messages.getString("DRH_ContactDetails.140")); //$NON-NLS-1$
		row.setColumnValue(lbl_industry, Messages.getString("DRH_ContactDetails.141")); //$NON-NLS-1$
		row.setColumnValue(lbl_level, Messages.getString("DRH_ContactDetails.142")); //$NON-NLS-1$
		row.setColumnValue(lbl_area_of_work, Messages.getString("DRH_ContactDetails.143")); //$NON-NLS-1$
		
		// Industry, level and area of work are each handled by the same null-guarded two-step
		// lookup.
		DO_CodeTableVar industryVar = contact.getIndustry();
		if (industryVar != null) {
			String industry = industryVar.getDescription();
			if (industry != null && !industry.equals("")) { //$NON-NLS-1$
				row.setColumnValue(data_industry, industry);
			}
		}
		
		DO_CodeTableVar levelVar = contact.getLevel();
		if (levelVar != null) {
			String level = levelVar.getDescription();
			if (level != null && !level.equals("")) { //$NON-NLS-1$
				row.setColumnValue(data_level, level);
			}
		}
		
		DO_CodeTableVar areaOrWorkVar = contact.getAreaOfWork();
		if (areaOrWorkVar != null) {
			String areaOfWork = areaOrWorkVar.getDescription();
			if (areaOfWork != null && !areaOfWork.equals("")) { //$NON-NLS-1$
				row.setColumnValue(data_area_of_work, areaOfWork);
			}
		}
	}
	
	/**
	 * Writes the history captions, then where and when first met, the comment, and the last and
	 * next contact dates.
	 */
	private void setContactHistory(DO_Contact contact, IUpdatableDataSetRow row) throws ScriptException {
		row.setColumnValue(lbl_contact_history, Messages.getString("DRH_ContactDetails.147")); //$NON-NLS-1$
		row.setColumnValue(lbl_where_first_met, Messages.getString("DRH_ContactDetails.148")); //$NON-NLS-1$
		row.setColumnValue(lbl_when_first_met, Messages.getString("DRH_ContactDetails.149")); //$NON-NLS-1$
		row.setColumnValue(lbl_comments, Messages.getString("DRH_ContactDetails.150")); //$NON-NLS-1$
		row.setColumnValue(lbl_last_contact, Messages.getString("DRH_ContactDetails.151")); //$NON-NLS-1$
		row.setColumnValue(lbl_next_contact, Messages.getString("DRH_ContactDetails.152")); //$NON-NLS-1$

		String whereFirstMet = contact.getWhereFirstMet();
		if (whereFirstMet != null && !whereFirstMet.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_where_first_met, whereFirstMet);
		}
		
		java.util.Date whenFirstMet = contact.getWhenFirstMet();
		// The date is formatted with `String.format`, using the pattern from the core preferences.
		// The text is written only when the date itself is non-null.
		String strWhenFirstMet = String.format(Core_Preferences.getInstance().getDatePrintFormat(), whenFirstMet);
		if (whenFirstMet != null) {
			row.setColumnValue(data_when_first_met, strWhenFirstMet);
		}
		
		// The comment is copied as is when it is non-empty.
		String comment = contact.getComment();
		if (comment != null && !comment.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_comment, comment);
		}
		
		// The database owner's own contact is the reference point for the last and next contact
		// dates.
		DO_Contact databaseOwner = DH_Database_Owner_Handler.getInstance().getDBOwner().getContact();

		// For the owner's own row both date columns stay blank. For every other contact, the dates
		// are looked up against the owner.
		if (!contact.equals(databaseOwner)) {
			// A null calendar means no such date, and the column then keeps its empty string.
			GregorianCalendar lastContact = contact.getLastContactDate(databaseOwner);
			if (lastContact != null) {
				java.util.Date lastContactDate = lastContact.getTime();
				// The value is stored as a `java.util.Date` taken from the calendar, not as
				// formatted text, so any formatting of this column happens outside this method.
				row.setColumnValue(data_last_contact, lastContactDate);
			}

			// The next contact date follows the same rule: it is written only when the calendar
			// returned for the owner is non-null.
			GregorianCalendar nextContact = contact.getNextContactDate(databaseOwner);
			if (nextContact != null) {
				java.util.Date nextContactDate = nextContact.getTime();
				row.setColumnValue(data_next_contact, nextContactDate);
			}
		}
	}
	
}
