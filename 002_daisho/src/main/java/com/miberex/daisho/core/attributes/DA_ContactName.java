package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.utils.DaishoFixedListIntern;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Daisho Attribute name of a contact. The name attribute is composed by a
 * several sub attributes and its main purpose is to abstract out the fact that we
 * have several name attributes. In reality the contact only have its different
 * name parts (title before...) The name attribute main attribute is of calculated type 
 * and constructs a string based on the name parts.
 * 
 * To make things simpler when dealing with the database of the SQL we also map the
 * name parts as sql attributes to the created table, and uses those as the stored
 * values and calculate out the visual representation of the name when needed.
 */
public class DA_ContactName extends DA_DaishoAttr {
	/**
	 * The full name is calculated from the five parts and is never stored on its own.
	 */
	private DA_Calc fullName;
	
	private DA_String titleBefore;
	private DA_String firstName;
	private DA_String middleName;
	private DA_String lastName;
	private DA_String titleAfter;
	int[] tokenArray;
	/**
	 * All the part setters below raise this flag.
	 */
	public boolean modified = false;
	boolean storeInAttrOk;
	
	/**
	 * Constructor of the name attribute.
	 * It will instantiate all its sub attribute parts.
	 * 
	 * @param object
	 * @param type
	 */
	public DA_ContactName(final DO_DaishoObject object, final DA_ContactNameType type) {
		super(object);
		attrType = type;
		
		fullName = new DA_Calc(object, type.getFullNameType());
		titleBefore = new DA_String(object, type.getTitleBeforeType());
		// Each part is flagged as belonging to a compound attribute.
		titleBefore.setPartOfCompundAttr(true);
		firstName = new DA_String(object, type.getFirstNameType());
		firstName.setPartOfCompundAttr(true);
		middleName = new DA_String(object, type.getMiddleNameType());
		middleName.setPartOfCompundAttr(true);
		lastName = new DA_String(object, type.getLastNameType());
		lastName.setPartOfCompundAttr(true);
		titleAfter = new DA_String(object, type.getTitleAfterType());
		titleAfter.setPartOfCompundAttr(true);
	
		// A new name counts as unmodified, even though the parts have been created.
		modified = false;
	}

	/**
	 * Get list of all attributes that form this compound attributes.
	 * The sub attributes are:
	 * <UL>
	 *  <LI>title before name</LI>
	 *  <LI>first name</LI>
	 *  <LI>middle name</LI>
	 *  <LI>last name</LI>
	 *  <LI>title after name</LI>
	 * </UL>
	 * 
	 * @return list of sub attributes. Not the full name but its sub attributes.
	 */
	@Override
	public List<DA_DaishoAttr> getCompoundAttrList() {
		// Parts are listed in title, first, middle, last, title-after order. The full name is not
		// included.
		List<DA_DaishoAttr> compoundAttrList = new ArrayList<DA_DaishoAttr>(5);
		compoundAttrList.add(titleBefore);
		compoundAttrList.add(firstName);
		compoundAttrList.add(middleName);
		compoundAttrList.add(lastName);
		compoundAttrList.add(titleAfter);
		return compoundAttrList;
	}
	
	/**
	 * Return a string representation of the data held by this attribute type.
	 * In this case it is the fullName that is perfect since it is calculated
	 * from the name parts.
	 * 
	 * @return the string value of the name attribute
	 */
	@Override
	public String get() {
		return getFullName().get();
	}
	
	/**
	 * Components are not supported by the name attribute.
	 */
	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		// Always returns null, whatever component is asked for.
		return null;
	}

	/**
	 * Takes a ResultSet and retrieves all name parts.
	 * 
	 * @param rs
	 *            the result set containing the data
	 * 
	 * @throws SQLException
	 *             if the retrieval of the values fails
	 */
	@Override
	public void retrieveValue(final ResultSet rs) throws SQLException {
		// The full name is read first, followed by each part from its own column.
		fullName.retrieveValue(rs);
		
		titleBefore.retrieveValue(rs);
		firstName.retrieveValue(rs);
		middleName.retrieveValue(rs);
		lastName.retrieveValue(rs);
		titleAfter.retrieveValue(rs);
		
		modified = false;
	}

	/**
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#retrieveValueDeep()
	 */
	@Override
	public void retrieveValueDeep() throws SQLException {
		
	}

	/**
	 * Stores nothing itself; only clears the modified flag.
	 *
	 * @param ps
	 *            the prepared statement containing the data to be stored
	 * @param index
	 *            the index in the prepared statement
	 * 
	 * @return the index of last column in prepared statement
	 * 
	 * @throws SQLException
	 *             if the prepared statement encounters a problem
	 * 
	 */
	@Override
	public int storeValue(final PreparedStatement ps, int index)
			throws SQLException {
		// Writes no columns and leaves the index unchanged. The five parts are stored through
		// their own attributes.
		modified = false;
		
		return index;
	}
	
	/**
	 * Get method for fullname.
	 * 
	 * @return the full name attribute
	 */
	public DA_Calc getFullName() {
		return fullName;
	}

	/**
	 * The value can't be set. 
	 * @param value the new fullname value
	 */
	public void setFullName(final String value) {
	}

	/**
	 * Get method for title before attribute.
	 * 
	 * @return string attribute for title before
	 */
	public DA_String getTitleBeforeName() {
		return titleBefore;
	}

	/**
	 * Set method for title before attribute.
	 * Method will cause contact to recalc name and fullname next time.
	 * If can only be set if the value differs from old value.
	 * 
	 * @param value the new value of title before name string attribute
	 */
	public void setTitleBeforeName(final String value) {
		// Only a differing value is written and raises modified. The same applies to the other
		// part setters.
		if (!titleBefore.equals(value)) {
			titleBefore.set(value);
			modified = true;
		}
	}

	/**
	 * Get method for first name attribute.
	 * 
	 * @return string attribute for first name
	 */
	public DA_String getFirstName() {
		return firstName;
	}

	/**
	 * Set method for first name attribute.
	 * Method will cause contact to recalc name and fullname next time.
	 * If can only be set if the value differs from old value.
	 * 
	 * @param value the new value of first name string attribute
	 */
	public void setFirstName(final String value) {
		if (!firstName.equals(value)) {
			firstName.set(value);
			modified = true;
		}
	}

	/**
	 * Get method for middle name attribute.
	 * 
	 * @return middle name string attribute
	 */
	public DA_String getMiddleName() {
		return middleName;
	}

	/**
	 * Set method for middle name attribute.
	 * Method will cause contact to recalc name and fullname next time.
	 * If can only be set if the value differs from old value.
	 * 
	 * @param value the new value of middle name string attribute
	 */
	public void setMiddleName(final String value) {
		if (!middleName.equals(value)) {
			middleName.set(value);
			modified = true;
		}
	}

	/**
	 * Get method for last name attribute.
	 * 
	 * @return string attribute for last name
	 */
	public DA_String getLastName() {
		return lastName;
	}

	/**
	 * Set method for last name attribute.
	 * Method will cause contact to recalc name and fullname next time.
	 * If can only be set if the value differs from old value.
	 * 
	 * @param value the new value of last name string attribute
	 */
	public void setLastName(final String value) {
		if (!lastName.equals(value)) {
			lastName.set(value);
			modified = true;
		}
	}

	/**
	 * Get method for title after name attribute.
	 * 
	 * @return string attribute for title after name
	 */
	public DA_String getTitleAfterName() {
		return titleAfter;
	}

	/**
	 * Set method for title after name attribute.
	 * Method will cause contact to recalc name and fullname next time.
	 * If can only be set if the value differs from old value.
	 * 
	 * @param value the new value of title after name string attribute
	 */
	public void setTitleAfterName(final String value) {
		if (!titleAfter.equals(value)) {
			titleAfter.set(value);
			modified = true;
		}
	}

	/**
	 * Clone this attribute.
	 * 
	 * @param object
	 *            the object that the clone shall belong to
	 * 
	 * @return the cloned object
	 */
	@Override
	public DA_DaishoAttr cloneAttr(final DO_DaishoObject object) {
		// The clone creates its own parts from the shared type, so no part objects are shared with
		// this instance.
		DA_ContactName ret = new DA_ContactName(object, (DA_ContactNameType)attrType);
		
		// Set all values of all parts.
		ret.setTitleBeforeName(getTitleBeforeName().get());
		// Each setter may raise modified on the clone. The flags are overwritten below to mirror
		// the source.
		ret.setFirstName(getFirstName().get());
		ret.setMiddleName(getMiddleName().get());
		ret.setLastName(getLastName().get());
		ret.setTitleAfterName(getTitleAfterName().get());

		// Copy the modified flags of this attribute and its parts.
		ret.setModified(isModified());
		
		// Part flags are copied one by one, because the setters above could leave them set
		// differently.
		ret.titleBefore.setModified(titleBefore.isModified());
		ret.firstName.setModified(firstName.isModified());
		ret.middleName.setModified(middleName.isModified());
		ret.lastName.setModified(lastName.isModified());
		ret.titleAfter.setModified(titleAfter.isModified());

		return ret;
	}

	/**
	 * Add all internal attributes to list, this attribute uses. This is meant for the attribute visitors that needs to add
	 * all attributes.
	 * @param attrList the list to add the attribute to. 
	 */
	@Override
	public void addInternalAttributes(final DaishoFixedListIntern<DA_DaishoAttr> attrList) {
		// Each internal attribute is registered under its own sub id, derived from this type's id
		// times 1000 plus a small offset.
		attrList.add(fullName.getAttrType().getAttrID(), fullName);
		attrList.add(titleBefore.getAttrType().getAttrID(), titleBefore);
		attrList.add(firstName.getAttrType().getAttrID(), firstName);
		attrList.add(middleName.getAttrType().getAttrID(), middleName);
		attrList.add(lastName.getAttrType().getAttrID(), lastName);
		attrList.add(titleAfter.getAttrType().getAttrID(), titleAfter);	
	}
	
	/**
	 * This methods shall be implemented by the attributes that are modified
	 * during calculation. These attributes shall keep backup copies so they can
	 * be restored.
	 * 
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#backupCurrentValues()
	 */
	@Override
	public void backupCurrentValues() {
		// The full name is not backed up because it is recalculated from the parts.
		titleBefore.backupCurrentValues();
		firstName.backupCurrentValues();
		middleName.backupCurrentValues();
		lastName.backupCurrentValues();
		titleAfter.backupCurrentValues();
	}
	
	/**
	 * This methods shall be implemented by the attributes that are modified
	 * during calculation. These attributes shall keep backup copies so they can
	 * be restored.
	 * 
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#restoreValuesFromBackup()
	 */
	@Override
	public void restoreValuesFromBackup() {
		// Only the five parts are restored, which also brings back the derived full name.
		titleBefore.restoreValuesFromBackup();
		firstName.restoreValuesFromBackup();
		middleName.restoreValuesFromBackup();
		lastName.restoreValuesFromBackup();
		titleAfter.restoreValuesFromBackup();
	}
}
