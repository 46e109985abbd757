/*
 * Holds one contact dataset, meaning its name, type, default flag, company data and a residential
 * and postal address, as typed attributes fetched by ID from the inherited attribute list. It also
 * manages dependent detail records: emails, telephones, websites and Skype IDs. Each kind of
 * detail is loaded from its handler on first access into one shared list, and every read filters
 * that list again. Additions and removals are staged in separate store and delete lists, and
 * store() writes the dataset, then the staged details, then the staged deletions. Registered type
 * listeners hear of each staged change, except the listener that caused it.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.interfaces.IDatasetDetail;
import com.miberex.daisho.core.interfaces.IDependentObjectProvider;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Business Object used to store personalData data.
 * This business object represents a single contact data.
 */
public class DO_Dataset extends DO_DaishoObject implements
	IDependentObjectProvider {

    /**
     * Dataset kinds, whose code is what the DATASET_TYPE integer attribute stores.
     */
    public enum DatasetType {
	BUSINESS(1), PRIVATE(2);

	/**
	 * Any code other than 2 maps to BUSINESS, so 0, 1 or 99 all read as business.
	 */
	public static DatasetType toType(int code) {
	    switch (code) {
	    case 2:
		return DatasetType.PRIVATE;
	    default:
		return DatasetType.BUSINESS;
	    }
	}

	public final int code;

	private DatasetType(int code) {
	    this.code = code;
	}
    }

    /**
     * Kinds of detail records; PHONE, MOBILE and FAX are all DO_Telephone objects told apart by
     * their telephone type.
     */
    public enum DatasetDetailType {
	PHONE(1), MOBILE(2), FAX(3), EMAIL(4), WEBSITE(5), SKYPE_ID(6);

	/**
	 * Unknown codes fall back to PHONE, so 7 gives PHONE; a null argument throws
	 * NullPointerException when the switch unboxes it.
	 */
	public static DatasetDetailType toType(Integer code) {
	    switch (code) {
	    case 1:
		return DatasetDetailType.PHONE;
	    case 2:
		return DatasetDetailType.MOBILE;
	    case 3:
		return DatasetDetailType.FAX;
	    case 4:
		return DatasetDetailType.EMAIL;
	    case 5:
		return DatasetDetailType.WEBSITE;
	    case 6:
		return DatasetDetailType.SKYPE_ID;
	    default:
		return DatasetDetailType.PHONE;
	    }
	}

	public final int typeCode;

	private DatasetDetailType(int typeCode) {
	    this.typeCode = typeCode;
	}

    }

    // These objects must be stored with this dataset
    final List<DO_DaishoObject> depObjectsToStore = new ArrayList<DO_DaishoObject>();

    // These objects must be deleted from database
    final List<DO_DaishoObject> depObjectsToDelete = new ArrayList<DO_DaishoObject>();

    // This is list of dependent objects
    final List<DO_DaishoObject> depObjectsList = new ArrayList<DO_DaishoObject>();

    // Indicates whether the dependent objects are loaded or not
    private boolean depEmailLoaded = false;
    private boolean depWebsiteLoaded = false;
    private boolean depSkypeIdsLoaded = false;
    /**
     * One flag covers all three telephone kinds because a single handler call loads every
     * telephone of the dataset.
     */
    private boolean depPhonesLoaded = false;

    // Dataset type identifier
    private final DA_Int dataSetType;

    // Defines whether this dataset is a default one in some context
    private final DA_Boolean isDefault;

    // List of dependent objects type listeners
    private List<IObjectTypeListener> typeListeners = new LinkedList<IObjectTypeListener>();

    /**
     * Create new dataset of given name and type
     * 
     * @param name
     *            Name of the dataset to be created
     * @param type
     *            Type of the dataset to be created
     */
    public DO_Dataset(final String name, final DatasetType type) {
	// this() runs first so the attributes and default values exist; the name and type are then
	// written over them, replacing the BUSINESS default type.
	this();
	setDatasetName(name);
	setDatasetType(type);
    }

    /**
     * Create new dataset business object instance.
     */
    public DO_Dataset() {
	// The type singleton builds attrList; the two casts below must match the attribute classes
	// defined for these IDs in DO_Dataset_Type.
	super(DO_Dataset_Type.getInstance());
	dataSetType = (DA_Int) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.DATASET_TYPE.def
			.getAttrID());
	isDefault = (DA_Boolean) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.IS_DEFAULT.def
			.getAttrID());
	// Must run after both fields are assigned, since setDatasetType writes through dataSetType.
	setDefaultValues();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setDefaultValues() {
	// Both country attributes start from the same preference value; setModified(false) comes after
	// the setters so it follows every value written here.
	String defCountryCode = ContactsPreferenceStore.getInstance()
		.getDefaultCountryCode();
	setResidentialCountry(defCountryCode);
	setPostalCountry(defCountryCode);
	setDatasetType(DatasetType.BUSINESS);
	setModified(false);
    }

    /**
     * Return contact foreign key attribute
     * 
     * @return Contact foreign key
     */
    public DO_Contact getDaishoContact() {
	// getObj resolves the stored foreign key to the contact object itself.
	return (DO_Contact) ((DA_ForeignKey) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT.def
			.getAttrID())).getObj();
    }

    /**
     * Set contact foreign key
     * 
     * @param daishoContact
     *            Contact
     */
    public void setDaishoContact(final DO_Contact daishoContact) {
	final DA_ForeignKey attr = (DA_ForeignKey) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT.def
			.getAttrID());
	// The check sits before any write, so a null contact throws and leaves the stored key
	// unchanged.
	if (daishoContact == null) {
	    throw new IllegalArgumentException(
		    "dataset must belong to a contact");
	}
	// Only the contact's primary key is stored; like every setter here, the attribute's default
	// flag is then cleared.
	attr.set(daishoContact.getPrimaryKey());
	attr.setDefault(false);
    }

    public DatasetType getDatasetType() {
	// Decoding goes through toType, so any stored code other than 1 or 2 reads as BUSINESS.
	return DatasetType.toType(dataSetType.getInt());
    }

    public void setDatasetType(DatasetType type) {
	dataSetType.set(Integer.valueOf(type.code));
	dataSetType.setDefault(false);
    }

    /**
     * Because toType never yields anything besides the two constants, exactly one of isBusiness
     * and isPrivate is true.
     */
    public boolean isBusiness() {
	if (getDatasetType() == DatasetType.BUSINESS) {
	    return true;
	}
	return false;
    }

    public boolean isPrivate() {
	if (getDatasetType() == DatasetType.PRIVATE) {
	    return true;
	}
	return false;
    }

    /**
     * Get atribute containing the name of the data set
     * 
     * @return String containing the name of the data set.
     */
    public String getDatasetName() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.NAME.def.getAttrID());
	return attr.get();
    }

    /**
     * Set name of the data set
     * 
     * @param datasetName
     *            String containing the name of the data set
     */
    public void setDatasetName(final String datasetName) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.NAME.def.getAttrID());
	attr.set(datasetName);
	attr.setDefault(false);
    }

    public String getCompany() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY.def.getAttrID());
	return attr.get();
    }

    public void setCompany(final String companyName) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY.def.getAttrID());
	attr.set(companyName);
	attr.setDefault(false);
    }

    public String getPosition() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POSITION.def.getAttrID());
	return attr.get();
    }

    public void setPosition(final String newPosition) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POSITION.def.getAttrID());
	attr.set(newPosition);
	attr.setDefault(false);
    }

    public String getDepartment() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.DEPARTMENT.def
			.getAttrID());
	return attr.get();
    }

    public void setDepartment(final String newDepartment) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.DEPARTMENT.def
			.getAttrID());
	attr.set(newDepartment);
	attr.setDefault(false);
    }

    public boolean isDefault() {
	// The field named isDefault is the cached attribute, which this method of the same name reads.
	return isDefault.getBoolean();
    }

    public void setDefault(boolean isDefault) {
	// The parameter shadows the field, so the field is reached through this.
	this.isDefault.set(isDefault);
	this.isDefault.setDefault(false);
    }

    /**
     * Get address line of residential address
     * 
     * @return Residential address line
     */
    public String getResidentialAddress() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ADDRESS.def
			.getAttrID());
	return attr.get();
    }

    public void setResidentialAddress(final String newValue) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ADDRESS.def
			.getAttrID());
	attr.set(newValue);
	attr.setDefault(false);
    }

    public String getResidentialCity() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_CITY.def
			.getAttrID());
	return attr.get();
    }

    public void setResidentialCity(final String newValue) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_CITY.def
			.getAttrID());
	attr.set(newValue);
	attr.setDefault(false);
    }

    /**
     * Get Residential zipcode
     * 
     * @return Residential zipcode
     */
    public String getResidentialZipcode() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ZIP_CODE.def
			.getAttrID());
	return attr.get();
    }

    /**
     * Set Residential zipcode
     * 
     * @param newValue
     *            New Residential zipcode
     */
    public void setResidentialZipcode(final String newValue) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ZIP_CODE.def
			.getAttrID());
	attr.set(newValue);
	attr.setDefault(false);
    }

    public String getResidentialState() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_STATE.def
			.getAttrID());
	return attr.get();
    }

    public void setResidentialState(final String newValue) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_STATE.def
			.getAttrID());
	attr.set(newValue);
	attr.setDefault(false);
    }

    /**
     * 
     * @return Code of country of residential address
     */
    public String getResidentialCountry() {
	final DA_CodestableFix attr = (DA_CodestableFix) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_COUNTRY.def
			.getAttrID());
	// Returns the stored code key; getResidentialCountryDecode turns it into a country name.
	return attr.getKey();
    }

    /**
     * 
     * @return Name of country of residential address
     */
    public String getResidentialCountryDecode() {
	String key = getResidentialCountry();
	return lookupCountry(key);
    }

    public void setResidentialCountry(final String newCountryCode) {
	String code = newCountryCode;
	// A null code is replaced by "---" so the attribute always holds a key; isModified does not
	// count a country attribute holding "---" as a change.
	if (code == null) {
	    code = "---";
	}
	final DA_CodestableFix attr = (DA_CodestableFix) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.RES_COUNTRY.def
			.getAttrID());
	attr.set(code);
	attr.setDefault(false);
    }

    /**
     * Get address line of postal address
     * 
     * @return Postal address line
     */
    public String getPostalAddress() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ADDRESS.def
			.getAttrID());
	return attr.get();
    }

    /**
     * Set new postal address
     * 
     * @param newValue
     *            New postal address
     */
    public void setPostalAddress(final String newValue) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ADDRESS.def
			.getAttrID());
	attr.set(newValue);
	attr.setDefault(false);
    }

    /**
     * 
     * @return City of postal address
     */
    public String getPostalCity() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_CITY.def
			.getAttrID());
	return attr.get();
    }

    /**
     * Set new city of postal address
     * 
     * @param newValue
     *            New city of postal address
     */
    public void setPostalCity(final String newValue) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_CITY.def
			.getAttrID());
	attr.set(newValue);
	attr.setDefault(false);
    }

    /**
     * Get Postal zipcode
     * 
     * @return Postal zipcode
     */
    public String getPostalZipcode() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ZIP_CODE.def
			.getAttrID());
	return attr.get();
    }

    /**
     * Set Postal zipcode
     * 
     * @param newValue
     *            New Postal zipcode
     */
    public void setPostalZipcode(final String newValue) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ZIP_CODE.def
			.getAttrID());
	attr.set(newValue);
	attr.setDefault(false);
    }

    public String getPostalState() {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_STATE.def
			.getAttrID());
	return attr.get();
    }

    public void setPostalState(final String newValue) {
	final DA_String attr = (DA_String) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_STATE.def
			.getAttrID());
	attr.set(newValue);
	attr.setDefault(false);
    }

    /**
     * 
     * @return Code of country of postal address
     */
    public String getPostalCountry() {
	final DA_CodestableFix attr = (DA_CodestableFix) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_COUNTRY.def
			.getAttrID());
	return attr.getKey();
    }

    /**
     * 
     * @return Name of country of postal address
     */
    public String getPostalCountryDecode() {
	String key = getPostalCountry();
	return lookupCountry(key);
    }

    public void setPostalCountry(final String newCountryCode) {
	String code = newCountryCode;
	// Same null handling as the residential country: null becomes "---".
	if (code == null) {
	    code = "---";
	}
	final DA_CodestableFix attr = (DA_CodestableFix) attrList
		.get(DO_Dataset_Type.E_DaishoDatasetAttr.POS_COUNTRY.def
			.getAttrID());
	attr.set(code);
	attr.setDefault(false);
    }

    /**
     * Returns concatenated String of telephones from this dataset
     * 
     * @return Concatenated String of telephones
     */
    public String concatenateTelephones(DatasetDetailType type) {
	// Numbers are joined by newlines with no trailing separator, so two phones give "a\nb" and no
	// phones give an empty string.
	StringBuffer buffer = new StringBuffer();

	// May trigger the first telephone load from the database.
	List<DO_Telephone> telephones = getTelephones(type);

	for (int i = 0; i < telephones.size(); i++) {
	    if (i > 0) {
		buffer.append("\n");
	    }
	    DO_Telephone telephone = telephones.get(i);
	    buffer.append(telephone.getPersonalFormat());
	}

	return buffer.toString();
    }

    /**
     * Returns concatenated String of emails from this dataset
     * 
     * @return Concatenated String of emails
     */
    public String concatenateEmails() {
	StringBuffer buffer = new StringBuffer();

	List<DO_Email> emails = getEmails();

	for (int i = 0; i < emails.size(); i++) {
	    if (i > 0) {
		buffer.append("\n");
	    }
	    DO_Email email = emails.get(i);
	    buffer.append(email.getEmailAddress());
	}

	return buffer.toString();
    }

    /**
     * Returns concatenated String of websites form this dataset
     * 
     * @return Concatenated String of websites
     */
    public String concatenateWebsites() {
	StringBuffer buffer = new StringBuffer();

	List<DO_Website> websites = getWebsites();

	for (int i = 0; i < websites.size(); i++) {
	    if (i > 0) {
		// Unlike phones and emails, websites are joined by a comma and a space, e.g. "a, b".
		buffer.append(", ");
	    }
	    DO_Website website = websites.get(i);
	    buffer.append(website.getWebsiteAddress());
	}

	return buffer.toString();
    }

    /**
     * Returns list of telephone business objects belonging to this dataset.
     * Possibility to filter by type is provided.
     * 
     * @param type
     *            Type of telephone to retrieve
     * @return List of telephone business objects
     */
    public List<DO_Telephone> getTelephones(DatasetDetailType type) {
	// The unchecked conversion holds only for PHONE, MOBILE or FAX, because only those branches of
	// getDependentObjects return telephones.
	List dependentObjects = getDependentObjects(type);

	return dependentObjects;
    }

    /**
     * Returns list of email business objects of this dataset
     * 
     * @return List of email business objects
     */
    public List<DO_Email> getEmails() {
	// The EMAIL branch keeps only DO_Email instances, so the raw list holds emails only.
	List dependentObject = getDependentObjects(DatasetDetailType.EMAIL);

	return dependentObject;
    }

    /**
     * Returns list of website business objects of this dataset
     * 
     * @return List of website business objects
     */
    public List<DO_Website> getWebsites() {
	List dependentObject = getDependentObjects(DatasetDetailType.WEBSITE);

	return dependentObject;
    }

    /**
     * Returns list of Skype ID business objects of this dataset
     * 
     * @return List of Skype ID business objects
     */
    public List<DO_SkypeId> getSkypeIds() {
	List dependentObject = getDependentObjects(DatasetDetailType.SKYPE_ID);

	return dependentObject;
    }

    /**
     * Returns the first telephone of this kind flagged as default, or null if there is none or the
     * list is empty.
     */
    public DO_Telephone getDefaultTelephone(DatasetDetailType type) {
	final List<DO_Telephone> phonelist = getTelephones(type);
	for (final DO_Telephone item : phonelist) {
	    if (item.isDefault()) {
		return item;
	    }
	}
	return null;
    }

    public DO_Telephone getDefaultTelephone() {
	return getDefaultTelephone(DatasetDetailType.PHONE);
    }

    public DO_Telephone getDefaultMobile() {
	return getDefaultTelephone(DatasetDetailType.MOBILE);
    }

    public DO_Telephone getDefaultFax() {
	return getDefaultTelephone(DatasetDetailType.FAX);
    }

    /**
     * Same first-match rule as the telephones, with null when no email is flagged.
     */
    public DO_Email getDefaultEmail() {
	final List<DO_Email> list = getEmails();
	DO_Email ret = null;
	for (final DO_Email item : list) {
	    if (item.isDefault()) {
		ret = item;
		break;
	    }
	}
	return ret;
    }

    public DO_Website getDefaultWebsite() {
	final List<DO_Website> list = getWebsites();
	DO_Website ret = null;
	for (final DO_Website item : list) {
	    if (item.isDefault()) {
		ret = item;
		break;
	    }
	}
	return ret;
    }

    /**
     * Returns default Skype ID of the dataset
     * 
     * @return Default Skype ID of the dataset
     */
    public DO_SkypeId getDefaultSkypeId() {
	List<DO_SkypeId> ids = getSkypeIds();

	for (DO_SkypeId id : ids) {
	    if (id.isDefault()) {
		return id;
	    }
	}

	return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isModified() {
	// Checks in order: a modified staged detail, then any pending deletion, then this dataset's
	// own attributes; the first hit stops the search.
	boolean ret = false;

	for (final DO_DaishoObject obj : depObjectsToStore) {
	    ret = obj.isModified();
	    if (ret) {
		break;
	    }
	}

	// A non-empty delete list counts as a change even if no attribute changed.
	if (!ret && (depObjectsToDelete != null)
		&& !depObjectsToDelete.isEmpty()) {
	    ret = true;
	}

	if (!ret) {
	    final Iterator<DA_DaishoAttr> it = attrList.iterator();
	    // The loop ends at the first attribute that counts as modified.
	    while (it.hasNext() && (ret == false)) {
		final DA_DaishoAttr attr = it.next();
		if (attr.isModified()) {
		    // The two country attributes are recognised by attribute ID and get the special rule
		    // below.
		    if (attr.getAttrType().getAttrID() == DO_Dataset_Type.E_DaishoDatasetAttr.POS_COUNTRY.def
			    .getAttrID()
			    || attr.getAttrType().getAttrID() == DO_Dataset_Type.E_DaishoDatasetAttr.RES_COUNTRY.def
				    .getAttrID()) {
			// We have to operate on fixed code list:
			final DA_CodestableFix fixAttr = (DA_CodestableFix) attr;
			final String key = fixAttr.getKey();
			// A country holding "---" is ignored even when flagged, so calling
			// setPostalCountry(null) alone leaves isModified false.
			if (!key.equals("---")) { //$NON-NLS-1$
			    ret = true;
			}
		    } else {
			ret = true;
		    }
		}
	    }
	}
	return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addForStoring(final DO_DaishoObject obj,
	    final IObjectTypeListener source) {
	// Only the four detail classes are accepted; anything else throws before any list is touched.
	if (!(obj instanceof DO_Email) && !(obj instanceof DO_Telephone)
		&& !(obj instanceof DO_Website) && !(obj instanceof DO_SkypeId)) {
	    throw new RuntimeException(
		    "Invalid dependent object provided");
	}
	// created is true whenever obj was not already staged, even when the duplicate check below
	// keeps it out of the store list.
	boolean created = false;

	// An object whose values equal a different object already in the list is not staged, but it is
	// still added to the list and reported as created; e.g. a second email with the same address.
	if (!depObjectsToStore.contains(obj)) {
	    boolean valueExists = false;
	    for (DO_DaishoObject newObj : depObjectsList) {
		if (newObj != obj && obj.isSameValues(newObj)) {
		    valueExists = true;
		    break;
		}
	    }
	    if (!valueExists) {
		depObjectsToStore.add(obj);
	    }
	    created = true;
	}

	// Staging an object for storing cancels a pending deletion of the same object.
	if (depObjectsToDelete != null) {
	    depObjectsToDelete.remove(obj);
	}

	// The contains check keeps each object in the list at most once.
	if (!depObjectsList.contains(obj)) {
	    depObjectsList.add(obj);
	}

	// Each listener except source receives a one-element list with a null first argument; a null
	// source means every listener is told.
	for (IObjectTypeListener listener : typeListeners) {
	    if (listener != source) {
		ArrayList<DO_DaishoObject> list = new ArrayList<DO_DaishoObject>();
		list.add(obj);
		if (created) {
		    listener.preStore_created(null, list);
		} else {
		    listener.preStore_updated(null, list);
		}
	    }
	}
    }

    @Override
    public void deleteFromDependentObj(final DO_DaishoObject obj,
	    final IObjectTypeListener source) {
	if (!(obj instanceof DO_Email) && !(obj instanceof DO_Telephone)
		&& !(obj instanceof DO_Website) && !(obj instanceof DO_SkypeId)) {
	    throw new RuntimeException(
		    "Invalid dependent object provided");
	}

	// Only objects with a real primary key are queued for deletion; those whose key is a
	// placeholder are just dropped from the lists below.
	if (!depObjectsToDelete.contains(obj)) {
	    if (!obj.getPrimaryKey().isPlaceHolder()) {
		depObjectsToDelete.add(obj);
	    }
	}

	if (depObjectsToStore.contains(obj)) {
	    depObjectsToStore.remove(obj);
	}

	if (depObjectsList.contains(obj)) {
	    depObjectsList.remove(obj);
	}

	// Listeners are told of a deletion without being passed the object.
	for (IObjectTypeListener listener : typeListeners) {
	    if (listener != source) {
		listener.preStore_deleted(null, null);
	    }
	}
    }

    /**
     * Returns the dependent objects of the given type, loading them on first
     * access.
     * 
     * @return Dependent objects of this dataset
     */
    public List<DO_DaishoObject> getDependentObjects(DatasetDetailType type) {
	// Each kind is loaded once through its handler, guarded by its flag; after that every call
	// filters depObjectsList, which also holds staged additions and no longer holds removed
	// objects. Each call returns a new list holding the same objects.
	switch (type) {
	case PHONE:
	case MOBILE:
	case FAX:
	    // The contains check skips telephones already in the list, for instance ones staged before
	    // the first load.
	    if (!depPhonesLoaded) {
		final DH_Telephone_Handler telephoneHandler = DH_Telephone_Handler
			.getInstance();

		final List<DO_DaishoObject> phones = telephoneHandler
			.getTelephones(this);

		for (final DO_DaishoObject phone : phones) {
		    if (!depObjectsList.contains(phone)) {
			depObjectsList.add(phone);
		    }
		}

		depPhonesLoaded = true;
	    }

	    final List<DO_DaishoObject> phones = new ArrayList<DO_DaishoObject>();
	    for (final DO_DaishoObject item : depObjectsList) {
		if (item instanceof DO_Telephone) {
		    DO_Telephone phone = (DO_Telephone) item;
		    // Of all loaded telephones, only those of the requested kind are returned.
		    if (phone.getTelephoneType() == type) {
			phones.add(item);
		    }
		}
	    }

	    return phones;
	case EMAIL:
	    if (!depEmailLoaded) {
		final DH_EmailAddress_Handler emailHandler = DH_EmailAddress_Handler
			.getInstance();

		final List<DO_DaishoObject> emails = emailHandler
			.getEmails(this);

		// addAll appends every loaded email as it is, without the contains check used for
		// telephones; websites and Skype IDs below are loaded the same way.
		depObjectsList.addAll(emails);

		depEmailLoaded = true;
	    }

	    final List<DO_DaishoObject> emails = new ArrayList<DO_DaishoObject>();
	    for (final DO_DaishoObject item : depObjectsList) {
		if (item instanceof DO_Email) {
		    emails.add(item);
		}
	    }

	    return emails;
	case WEBSITE:
	    if (!depWebsiteLoaded) {
		final DH_Website_Handler websiteHandler = DH_Website_Handler
			.getInstance();

		final List<DO_DaishoObject> websites = websiteHandler
			.getWebsites(this);

		depObjectsList.addAll(websites);

		depWebsiteLoaded = true;
	    }

	    final List<DO_DaishoObject> websites = new ArrayList<DO_DaishoObject>();
	    for (final DO_DaishoObject item : depObjectsList) {
		if (item instanceof DO_Website) {
		    websites.add(item);
		}
	    }

	    return websites;
	case SKYPE_ID:
	    if (!depSkypeIdsLoaded) {
		final DH_SkypeId_Handler skypeHandler = DH_SkypeId_Handler
			.getInstance();

		final List<DO_DaishoObject> skypeIds = skypeHandler
			.getSkypeIds(this);

		depObjectsList.addAll(skypeIds);

		depSkypeIdsLoaded = true;
	    }

	    final List<DO_DaishoObject> skypeIds = new ArrayList<DO_DaishoObject>();
	    for (final DO_DaishoObject item : depObjectsList) {
		if (item instanceof DO_SkypeId) {
		    skypeIds.add(item);
		}
	    }

	    return skypeIds;
	default:
	    // All six current constants have a branch above; selectDefault treats a null list as
	    // nothing to do.
	    return null;
	}

    }

    /**
     * Clears the default flag of every detail of the given kind and stages each one it changed;
     * other kinds keep their defaults, so MOBILE leaves PHONE and FAX untouched.
     */
    public void setOtherDepObjectsNotDefault(DatasetDetailType type) {
	switch (type) {
	case PHONE:
	case MOBILE:
	case FAX:
	    List<DO_Telephone> phones = getTelephones(type);

	    for (DO_Telephone phone : phones) {
		if (phone.isDefault()) {
		    phone.setDefault(false);
		    // A null source means every registered listener is told about the update.
		    addForStoring(phone, null);
		}
	    }

	    break;
	case EMAIL:
	    List<DO_Email> emails = getEmails();

	    for (DO_Email email : emails) {
		if (email.isDefault()) {
		    email.setDefault(false);
		    addForStoring(email, null);
		}
	    }
	    break;
	case WEBSITE:
	    List<DO_Website> websites = getWebsites();

	    for (DO_Website website : websites) {
		if (website.isDefault()) {
		    website.setDefault(false);
		    addForStoring(website, null);
		}
	    }
	    break;
	case SKYPE_ID:
	    List<DO_SkypeId> skypeIds = getSkypeIds();

	    for (DO_SkypeId skypeId : skypeIds) {
		if (skypeId.isDefault()) {
		    skypeId.setDefault(false);
		    addForStoring(skypeId, null);
		}
	    }
	    break;
	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void store() throws DaishoDB_Exception {
	// The dataset itself is stored first; each staged detail is then pointed at this dataset
	// before it is stored.
	super.store();

	for (final DO_DaishoObject obj : depObjectsToStore) {
	    // object type codes: 9 email, 13 telephone, 14 website, 41 Skype ID
	    switch (obj.getObjectType().getObjType()) {
	    case 9:
		((DO_Email) obj).setDaishoDataset(this);
		break;
	    case 13:
		((DO_Telephone) obj).setDaishoDataset(this);
		break;
	    case 14:
		((DO_Website) obj).setDaishoDataset(this);
		break;
	    case 41:
		((DO_SkypeId) obj).setDaishoDataset(this);
		break;
	    }
	    // A detail whose type code matches none of the cases is stored without being relinked.
	    obj.store();
	}

	// Deletions run after all stores; if a DaishoDB_Exception is thrown before this point, both
	// lists keep their contents.
	if (depObjectsToDelete != null) {
	    for (final DO_DaishoObject obj : depObjectsToDelete) {
		obj.delete();
	    }
	    depObjectsToDelete.clear();
	}

	// Only the store list is cleared; depObjectsList keeps the details, so the dataset still shows
	// them after storing.
	depObjectsToStore.clear();
    }

    @Override
    public void addDepObjectTypeListener(IObjectTypeListener listener) {
	// A null listener is rejected with IllegalArgumentException.
	if (listener == null) {
	    throw new IllegalArgumentException();
	}

	typeListeners.add(listener);
    }

    @Override
    public void removeDepObjectTypeListener(IObjectTypeListener listener) {
	// Removing a listener that was never added changes nothing.
	typeListeners.remove(listener);
    }

    @Override
    public Object copy() {
	// A plain copy keeps every loaded detail and the position.
	return copy(false);
    }

    public Object copy(boolean eraseUnnecessaryData) {
	// Dependents added during super.copy() are dropped here, so only the fresh copies staged below
	// belong to the new dataset.
	final DO_Dataset newDataset = (DO_Dataset) super.copy();
	// clear dependant objects (added during copy() operations) and
	// create them again with clear values and primary keys
	newDataset.removeDependantObjects();
	// With eraseUnnecessaryData, the position is cleared and only websites, phones and faxes are
	// copied; e.g. a dataset with one mobile, two emails and one fax yields a copy holding just
	// the fax.
	if (eraseUnnecessaryData) {
	    newDataset.setPosition("");
	}
	if (depObjectsList != null) {

	    // Only details already loaded into depObjectsList are copied; a kind never read before is
	    // not loaded here.
	    for (DO_DaishoObject depObject : depObjectsList) {
		if (depObject instanceof DO_Website) {
		    DO_DaishoObject newObject = (DO_DaishoObject) depObject
			    .copy();
		    // Each copy is staged on the new dataset, so storing that dataset writes it.
		    newDataset.addForStoring(newObject, null);
		} else if (depObject instanceof DO_Telephone) {
		    DO_Telephone tele = (DO_Telephone) depObject;
		    if (tele.getTelephoneType() == DatasetDetailType.FAX
			    || tele.getTelephoneType() == DatasetDetailType.PHONE) {
			DO_DaishoObject newObject = (DO_DaishoObject) depObject
				.copy();
			newDataset.addForStoring(newObject, null);
		    } else if (!eraseUnnecessaryData) {
			DO_DaishoObject newObject = (DO_DaishoObject) depObject
				.copy();
			newDataset.addForStoring(newObject, null);
		    }
		} else if (!eraseUnnecessaryData) {
		    DO_DaishoObject newObject = (DO_DaishoObject) depObject
			    .copy();
		    newDataset.addForStoring(newObject, null);
		}
	    }
	}
	return newDataset;
    }

    /**
     * Removes all dependant objects previously added to dependant objects
     * list(i.e. by copy() method).
     */
    private void removeDependantObjects() {
	// The delete list is not cleared here.
	depObjectsList.clear();
	depObjectsToStore.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
	final DO_Dataset newDataset = (DO_Dataset) super.clone();
	// The clone takes over which kinds are loaded, so it does not load them again beside their clones.
	newDataset.depEmailLoaded = depEmailLoaded;
	newDataset.depWebsiteLoaded = depWebsiteLoaded;
	newDataset.depSkypeIdsLoaded = depSkypeIdsLoaded;
	newDataset.depPhonesLoaded = depPhonesLoaded;

	if (depObjectsList != null) {

	    for (DO_DaishoObject depObject : depObjectsList) {
		// Each detail currently in the list is cloned and staged on the clone with a null source.
		DO_DaishoObject newObject = (DO_DaishoObject) depObject.clone();
		newDataset.addForStoring(newObject, null);
	    }
	}
	return newDataset;
    }

    /**
     * Makes sure every kind that has details has a default, loading each kind as needed.
     */
    public void updateDefaults() {
	selectDefault(getEmails());
	selectDefault(getSkypeIds());
	selectDefault(getWebsites());
	selectDefault(getTelephones(DatasetDetailType.FAX));
	selectDefault(getTelephones(DatasetDetailType.MOBILE));
	selectDefault(getTelephones(DatasetDetailType.PHONE));
    }

    /**
     * Leaves the list alone if any detail is already default; otherwise the first becomes default
     * and is staged. E.g. three emails with none flagged means the first email becomes the
     * default.
     */
    private void selectDefault(List<? extends IDatasetDetail> details) {
	// A null or empty list means there is nothing to pick.
	if (details == null || details.isEmpty()) {
	    return;
	}

	for (IDatasetDetail detail : details) {
	    if (detail.isDefault()) {
		return;
	    }
	}

	details.get(0).setDefault(true);
	addForStoring((DO_DaishoObject) details.get(0), null);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
	// Produces "DO_Dataset: name [key]"; getSimpleName reports a subclass's own name.
	return new StringBuilder(this.getClass().getSimpleName()).append(": ")
		.append(getDatasetName()).append(" [").append(getPrimaryKey())
		.append("]").toString();
    }

    /**
     * Lookup country name according to its code
     * 
     * @param countryCode
     *            Code of the country from {@link Contact_Codestables}
     * @return The country name associated to country code
     */
    private String lookupCountry(String countryCode) {
	// Decodes the code through the country_intl_code table in the contact code-table area.
	return CT_Handler.lookupDecode(Contact_Codestables.CT_AREA,
		"country_intl_code", countryCode);
    }

}
