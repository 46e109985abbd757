/*
 * Models the rows of a column mapping, each pairing a Daisho field with a CSV column name. A
 * MappingColumnsItem holds a localized display label, a CSV column name that starts empty, and an
 * E_DaishoColumnsCsv constant for the field. getDaishoEmptyMapping builds a fresh list of 46 such
 * rows in a fixed order, with labels taken from this package's Messages under keys
 * MappingColumnsItem.1 to MappingColumnsItem.46. Callers then fill in the CSV names through
 * setCsvColumnName.
 */
package com.miberex.daisho.sync.csv.utils;

import java.util.ArrayList;

/**
 * One mapping row: the label and the CSV name can change, but the E_DaishoColumnsCsv constant is
 * fixed at construction and has no setter.
 */
public class MappingColumnsItem {

	/**
	 * Display label taken from the bundle; it reads "!key!" when the key is missing.
	 */
	private String daishoColumnName;
	/**
	 * Starts as the empty string rather than null; setCsvColumnName stores whatever it is given,
	 * null included.
	 */
	private String csvColumnName;
	private E_DaishoColumnsCsv eDaishoColumnsCsv;
	
	/**
	 * The CSV name always starts empty; only the label and the constant come from the caller.
	 */
	public MappingColumnsItem(String daishoColumnName, E_DaishoColumnsCsv eDaishoColumnsCsv) {
		this.daishoColumnName = daishoColumnName;
		this.csvColumnName = "";
		this.eDaishoColumnsCsv = eDaishoColumnsCsv;
	}
	
	public String getCsvColumnName() {
		return this.csvColumnName;
	}
	
	public E_DaishoColumnsCsv getEDaishoColumnsCsv() {
		return this.eDaishoColumnsCsv;
	}

	/**
	 * No validation or trimming; the value is kept exactly as passed.
	 */
	public void setCsvColumnName(String csvColumnName) {
		this.csvColumnName = csvColumnName;
	}

	public String getDaishoColumnName() {
		return daishoColumnName;
	}

	public void setDaishoColumnName(String daishoColumnName) {
		this.daishoColumnName = daishoColumnName;
	}
	
	/**
	 * Each call returns a new list of new items, so editing the CSV names of one mapping never
	 * affects another.
	 */
	public static ArrayList<MappingColumnsItem> getDaishoEmptyMapping() {
		// The initial capacity matches the 46 rows added below, so the list never has to grow
		// while it is filled.
		ArrayList<MappingColumnsItem> mapping = new ArrayList<MappingColumnsItem>(46);
		// Rows 1 to 10 use CONTACT_ constants, from the name parts through salutation, greetings,
		// birthday and notes.
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.1"), E_DaishoColumnsCsv.CONTACT_TITLE_BEFORE_NAME)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.2"), E_DaishoColumnsCsv.CONTACT_FIRST_NAME)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.3"), E_DaishoColumnsCsv.CONTACT_MIDDLE_NAME)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.4"), E_DaishoColumnsCsv.CONTACT_LAST_NAME)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.5"), E_DaishoColumnsCsv.CONTACT_TITLE_AFTER_NAME)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.6"), E_DaishoColumnsCsv.CONTACT_SALUTATION)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.7"), E_DaishoColumnsCsv.CONTACT_GREETING_LETTERS)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.8"), E_DaishoColumnsCsv.CONTACT_GREETING_EMAILS)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.9"), E_DaishoColumnsCsv.CONTACT_BIRTHDAY)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.10"), E_DaishoColumnsCsv.CONTACT_NOTES)); //$NON-NLS-1$
		
		// Rows 11 to 13: business company, position and department.
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.11"), E_DaishoColumnsCsv.BUSINESS_DATASET_COMPANY)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.12"), E_DaishoColumnsCsv.BUSINESS_DATASET_POSITION)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.13"), E_DaishoColumnsCsv.BUSINESS_DATASET_DEPARTMENT)); //$NON-NLS-1$
		
		// Rows 14 to 18: business residential address, city, zip code, state and country.
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.14"), E_DaishoColumnsCsv.BUSINESS_DATASET_RESIDENTIAL_ADDRESS)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.15"), E_DaishoColumnsCsv.BUSINESS_DATASET_RESIDENTIAL_CITY)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.16"), E_DaishoColumnsCsv.BUSINESS_DATASET_RESIDENTIAL_ZIPCODE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.17"), E_DaishoColumnsCsv.BUSINESS_DATASET_RESIDENTIAL_STATE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.18"), E_DaishoColumnsCsv.BUSINESS_DATASET_RESIDENTIAL_COUNTRY)); //$NON-NLS-1$
		
		// Rows 19 to 23: the same five fields for the business postal address.
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.19"), E_DaishoColumnsCsv.BUSINESS_DATASET_POSTAL_ADDRESS)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.20"), E_DaishoColumnsCsv.BUSINESS_DATASET_POSTAL_CITY)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.21"), E_DaishoColumnsCsv.BUSINESS_DATASET_POSTAL_ZIPCODE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.22"), E_DaishoColumnsCsv.BUSINESS_DATASET_POSTAL_STATE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.23"), E_DaishoColumnsCsv.BUSINESS_DATASET_POSTAL_COUNTRY)); //$NON-NLS-1$
		
		// Rows 24 to 28: business telephone, mobile, fax, email and website.
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.24"), E_DaishoColumnsCsv.BUSINESS_DATASET_TELEPHONE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.25"), E_DaishoColumnsCsv.BUSINESS_DATASET_MOBILE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.26"), E_DaishoColumnsCsv.BUSINESS_DATASET_FAX)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.27"), E_DaishoColumnsCsv.BUSINESS_DATASET_EMAIL)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.28"), E_DaishoColumnsCsv.BUSINESS_DATASET_WEBSITE)); //$NON-NLS-1$
		
		// Rows 29 to 46 repeat the business block in the same order for the private dataset, so
		// row n+18 is the private counterpart of business row n; for example, company is row 11
		// and row 29, and website is row 28 and row 46.
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.29"), E_DaishoColumnsCsv.PRIVATE_DATASET_COMPANY)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.30"), E_DaishoColumnsCsv.PRIVATE_DATASET_POSITION)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.31"), E_DaishoColumnsCsv.PRIVATE_DATASET_DEPARTMENT)); //$NON-NLS-1$
		
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.32"), E_DaishoColumnsCsv.PRIVATE_DATASET_RESIDENTIAL_ADDRESS)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.33"), E_DaishoColumnsCsv.PRIVATE_DATASET_RESIDENTIAL_CITY)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.34"), E_DaishoColumnsCsv.PRIVATE_DATASET_RESIDENTIAL_ZIPCODE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.35"), E_DaishoColumnsCsv.PRIVATE_DATASET_RESIDENTIAL_STATE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.36"), E_DaishoColumnsCsv.PRIVATE_DATASET_RESIDENTIAL_COUNTRY)); //$NON-NLS-1$
		
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.37"), E_DaishoColumnsCsv.PRIVATE_DATASET_POSTAL_ADDRESS)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.38"), E_DaishoColumnsCsv.PRIVATE_DATASET_POSTAL_CITY)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.39"), E_DaishoColumnsCsv.PRIVATE_DATASET_POSTAL_ZIPCODE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.40"), E_DaishoColumnsCsv.PRIVATE_DATASET_POSTAL_STATE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.41"), E_DaishoColumnsCsv.PRIVATE_DATASET_POSTAL_COUNTRY)); //$NON-NLS-1$
		
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.42"), E_DaishoColumnsCsv.PRIVATE_DATASET_TELEPHONE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.43"), E_DaishoColumnsCsv.PRIVATE_DATASET_MOBILE)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.44"), E_DaishoColumnsCsv.PRIVATE_DATASET_FAX)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.45"), E_DaishoColumnsCsv.PRIVATE_DATASET_EMAIL)); //$NON-NLS-1$
		mapping.add(new MappingColumnsItem(Messages.getString("MappingColumnsItem.46"), E_DaishoColumnsCsv.PRIVATE_DATASET_WEBSITE)); //$NON-NLS-1$

		// The list keeps the order of the adds, so index i holds key MappingColumnsItem.(i+1);
		// index 0 is key 1 and index 45 is key 46.
		return mapping;
	}

}
