/*
 * Base class for persisted objects whose values live in an attribute list built by their object
 * type and indexed by attribute id. A few system attributes (owner user id, primary key, local
 * type, update counter, modified time) are cached as fields after construction, load and clone,
 * and most system getters and setters go through those fields. The isNew flag together with the
 * placeholder key decides whether store inserts or updates, and how equals compares objects.
 * store, delete and load move attribute values to and from the database. serialize copies them
 * into an XML sync object, and toURI builds a daisho URI from the key.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Key;
import com.miberex.daisho.core.attributes.DA_Long;
import com.miberex.daisho.core.attributes.DA_PersonID;
import com.miberex.daisho.core.attributes.DaishoAccessControlRights;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.interfaces.IAttributeDefinition;
import com.miberex.daisho.core.interfaces.IDaishoFixedList;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.ObjectInfo;
import com.miberex.daisho.sync.xml.ObjectType;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Logger;

public abstract class DO_DaishoObject {
	public static final String URI_SCHEME = "daisho";
	
	/** used for a new <code>Primary_ID</code>, that is not set yet */
	static final public long UNDEF_ID_LONG = (long) -1;

	/** used for a new <code>Primary_ID</code>, that is not set yet */
	static final public int UNDEF_ID = -1;

	/**
	 * Comparing a key against this placeholder is how the class tells that no real primary key has
	 * been assigned yet.
	 */
	public static PrimaryKey getPlaceholderKey() {
		return PrimaryKey.PLACE_HOLDER;
	}

	/**
	 * Attribute id of the primary key, used both as its index in attrList and to pick the
	 * attribute type for the delete filter.
	 */
	public static final int PRIMARY_KEY_ID = DO_DaishoObjectType.E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID();

	private static Logger log = Logger.getLogger(DO_DaishoObject.class);

	/**
	 * Indexed by attribute id; the list reference is final, but clone replaces its elements
	 * through setAttr.
	 */
	protected final IDaishoFixedList<DA_DaishoAttr> attrList;
	protected DO_DaishoObjectType objectType;

	private DaishoAccessControlRights accessControl;

	/**
	 * Combined with the placeholder-key check in isNew(); store uses it to choose insert or
	 * update.
	 */
	private boolean isNew;

	// getter for frequently used attributes
	protected DA_PersonID personID;
	/**
	 * Taken from the key attribute by cache_sys_attributes; setPrimaryKey changes its node and
	 * local id fields instead of replacing the reference.
	 */
	protected PrimaryKey primaryKey;
	protected DA_Long localObjectType;
	protected DA_Long updateCtr;
	protected DA_Long timestamp;

	/**
	 * Order matters: the attribute list must exist before the system fields are cached, and the
	 * fields must be cached before setSysDefaultValues writes through them. Subclass
	 * setDefaultValues is not called here, so each subclass calls it itself.
	 */
	public DO_DaishoObject(DO_DaishoObjectType objectType) {
		this.objectType = objectType;
		this.attrList = objectType.createAttrList(this);
		this.cache_sys_attributes();
		setSysDefaultValues();
		this.isNew = true;
	}

	@Override
	protected void finalize() throws Throwable {
		objectType = null;
		for (DA_DaishoAttr a : attrList){
			a.detach();
		}
		super.finalize();

	}

	@Override
	public boolean equals(Object obj) {
		// New objects are equal only to themselves; stored objects are equal when node id and
		// local id match. A non-DO_DaishoObject argument fails the cast and yields false.
		try {
			if (obj == null) {
				return false;
			} else if (isNew()) {
				if (obj == this) {
					return true;
				} else {
					return false;
				}
			} else if (((DO_DaishoObject) obj).getLocalObjID() == this.getLocalObjID() &&
					((DO_DaishoObject) obj).getNodeID() == this.getNodeID()) {
				return true;
			} else {
				return false;
			}
		} catch (ClassCastException ce) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Combines the same two ids that equals compares, e.g. node 2 and local id 5 give 2*31+5 =
		// 67, truncated to int.
		return (int) ((getNodeID() * 31) + getLocalObjID()); // TODO: improve hash function
	}

	public PrimaryKey getPrimaryKey() {
		return primaryKey;
	}

	public Integer getUserid() {
		return personID.getInt();
	}

	public void setUserid(Integer userid) {
		personID.set(userid);
	}

	public long getLocalObjID() {
		return primaryKey.getLocalObjId();
	}

	public long getLocalObjType() {
		return localObjectType.getLong();
	}

	public long getUpdateCtr() {
		return updateCtr.getLong();
	}

	public void setUpdateCtr() {
		// Takes a fresh version number from DB_Utils and writes it into the update counter
		// attribute.
		final long updateCtr = DB_Utils.getNextUpdateVersionNumber();
		this.updateCtr.set(updateCtr);
	}

	public long getNodeID() {
		return primaryKey.getNodeId();
	}

	public void setPrimaryKey(PrimaryKey key) {
		setPrimaryKey(key, true);
	}

	/**
	 * Copies the ids into the cached key. The one-argument overload passes true, so setting a key
	 * marks the object new unless the caller says otherwise.
	 */
	public void setPrimaryKey(PrimaryKey key, boolean isNew) {
		primaryKey.setNodeId(key.getNodeId());
		primaryKey.setLocalObjId(key.getLocalObjId());
		this.isNew = isNew;
	}

	/**
	 * True as soon as any attribute reports a modification; the scan stops at the first one.
	 */
	public boolean isModified() {
		boolean ret = false;
		for (DA_DaishoAttr attr : attrList) {
			if (attr.isModified()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public void setModified(boolean value) {
		for (DA_DaishoAttr attr : attrList) {
			attr.setModified(value);
		}
	}

	/**
	 * The timestamp attribute holds epoch milliseconds, which both getters convert.
	 */
	public GregorianCalendar getModifiedTimestamp() {
		GregorianCalendar time = new GregorianCalendar();
		time.setTimeInMillis(timestamp.getLong());
		return time;
	}

	public Timestamp getTimestamp() {
		long millis = timestamp.getLong();
		return new Timestamp(millis);
	}

	public void setModifiedTimestamp(GregorianCalendar time) {
		timestamp.set(time.getTimeInMillis());
	}

	public void setModifiedTimestampNow() {
		setModifiedTimestamp(new GregorianCalendar());
	}

	protected void setLocalObjType(long localObjType){
		localObjectType.set(localObjType);
	}

	/**
	 * Stores the attributes in the Database.
	 * 
	 * If this is a new object (primary key not set), then the PK will be set also.
	 * 
	 * @throws DaishoDB_Exception
	 */
	protected void store() throws DaishoDB_Exception {
		store(null);
	}

	/**
	 * Counter and timestamp are set first so that the attribute binding below writes them with the
	 * row.
	 */
	protected void store(DBConnectionType connType) throws DaishoDB_Exception {
		setUpdateCtr();
		setModifiedTimestampNow();
		Connection connection = DaishoDB.getInstance().getConnection(connType);
		// Captured before any key change, because setPrimaryKey resets isNew and the catch block
		// needs the original state.
		final boolean wasNew = isNew();
		boolean keyAssigned = false;
		try {
			PreparedStatement ps;
			if (wasNew) {
				// A key is allocated only if none was given; keyAssigned records this so the
				// failure path can undo it.
				if (getPrimaryKey().equals(getPlaceholderKey())) {
					// The obj id has not been set on this object yet.
					Long objID = DB_Utils.getnewObjID();
					Long nodeID = DB_Utils.getLocalNodeID();
					setPrimaryKey(new PrimaryKey(nodeID, objID));
					keyAssigned = true;
				}
				ps = objectType.getInsertPS(getClass(), connection);
			} else {
				ps = objectType.getUpdatePS(getClass(), connection);
			}

			// JDBC parameters start at 1. Each attribute binds its own parameters and returns the
			// next free index, so an attribute may use more than one parameter.
			int index = 1;
			for (DA_DaishoAttr attr : attrList) {
				index = attr.storeValue(ps, index);
			}

			// For updates the node id and local id come after all attribute values, e.g. if the
			// attributes fill parameters 1 to 7, node id goes to 8 and local id to 9.
			if (!wasNew) {
				ps.setLong(index++, getPrimaryKey().getNodeId());
				ps.setLong(index++, getPrimaryKey().getLocalObjId());
			}
			ps.executeUpdate();
			// Only reached after a successful executeUpdate, so a failed insert leaves the object
			// new.
			isNew = false;
		} catch (SQLIntegrityConstraintViolationException ex) {
			// On a duplicate-key insert the next available object id is refreshed. If this call
			// allocated the key, it is reset to the placeholder so a retry allocates a new one.
			// This catch must come before the general SQLException catch because it is a subclass.
			if (wasNew) {
				// Assure/update the next available key data
				DB_Utils.updateMaxObjectID(objectType);
				if (keyAssigned) {
					setPrimaryKey(getPlaceholderKey());
				}
			}
			throw new DaishoDB_Exception(ex);

		} catch (SQLException ex) {
			// Other SQL errors are logged and rethrown with only the message.
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw new DaishoDB_Exception(ex.getMessage());
		}
	}

	private String getPrimaryKeyClause() {
		// Builds the WHERE text from an equality filter on the primary key attribute type and this
		// object's key.
		final BLeafFilter primaryKeyFilter = new BLeafFilter(objectType.getAttrType(PRIMARY_KEY_ID), E_FilterOp.EQ, getPrimaryKey());
		return primaryKeyFilter.getExpression();
	}

	protected void delete() throws DaishoDB_Exception {
		Connection connection = DaishoDB.getInstance().getConnection();

		String prepCommand = "";
		// A new object has no row yet, so deleting it does nothing.
		if (!isNew()) {
			prepCommand = "delete from " + objectType.getSQLFullTablename();
			prepCommand += " WHERE ";

			prepCommand += getPrimaryKeyClause();

			PreparedStatement ps;
			try {
				ps = connection.prepareStatement(prepCommand);
				ps.executeUpdate();
				ps.close();
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				throw new DaishoDB_Exception(ex.getMessage());
			}
		}
	}

	/**
	 * Each attribute reads its own value from the current row of rs. The first SQL error aborts,
	 * leaving earlier attributes already updated. The system fields are re-cached afterwards so
	 * they follow the loaded attributes.
	 */
	protected synchronized void load(ResultSet rs) throws DaishoDB_Exception {
		for (DA_DaishoAttr attr : attrList) {
			try {
				attr.retrieveValue(rs);
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				throw new DaishoDB_Exception(ex.getMessage());
			}
		}
		this.cache_sys_attributes();
		isNew = false;
	}

	/**
	 * Initialises some convenience getters for attributes that are used by the
	 * system.
	 * 
	 * Those attributes are constant, and are present in all objects in Daisho.
	 * Therefore their position is stored here for more efficient access.
	 */
	private void cache_sys_attributes() {
		// The casts rely on the type placing these attribute kinds at these ids.
		personID = (DA_PersonID) attrList
				.get(DO_DaishoObjectType.E_DaishoObjectAttr.USER_ID.def.getAttrID());
		primaryKey = ((DA_Key) attrList.get(DO_DaishoObjectType.E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID())).getKey();
		localObjectType = (DA_Long) attrList
				.get(DO_DaishoObjectType.E_DaishoObjectAttr.LOCAL_OBJ_TYPE.def.getAttrID());
		updateCtr = (DA_Long) attrList
				.get(DO_DaishoObjectType.E_DaishoObjectAttr.UPDATE_CTR.def.getAttrID());
		timestamp = (DA_Long) attrList
				.get(DO_DaishoObjectType.E_DaishoObjectAttr.TIMESTAMP_MODIFIED.def.getAttrID());
	}

	/**
	 * Load all attributes from the data base which are kept as foreign keys.
	 * Therefore we have to establish connections to other tables.
	 * 
	 * @param rs
	 * @throws DaishoDB_Exception
	 */
	protected void loadDeep(ResultSet rs) throws DaishoDB_Exception {
		// Each attribute resolves its foreign-key values itself through retrieveValueDeep; the
		// first SQL error aborts the loop.
		for (DA_DaishoAttr attr : attrList) {
			try {
				attr.retrieveValueDeep();
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				throw new DaishoDB_Exception(ex.getMessage());
			}
		}
		this.cache_sys_attributes();
		isNew = false;
	}

	public boolean isNew() {
		// An object counts as new if the flag is set or its key is still the placeholder.
		return (isNew || primaryKey.equals(getPlaceholderKey())) ? true : false;
	}

	public DO_DaishoObjectType getObjectType() {
		return objectType;
	}

	/**
	 * Relies on the fields cached in the constructor. setPrimaryKey with the placeholder also sets
	 * isNew to true.
	 */
	private void setSysDefaultValues() {
		this.setUserid(UNDEF_ID);
		this.setPrimaryKey(getPlaceholderKey());
		this.setLocalObjType(objectType.objType);
	}

	protected abstract void setDefaultValues();

	@Override
	public String toString() {
		return "DO_DaishoObject, PRIMARY_ID: " + this.getPrimaryKey().toString() +
				", type: " + this.objectType.toString();
	}

	/**
	 * Attribute ids are direct indexes into attrList.
	 */
	public DA_DaishoAttr getAttr(int id) {
		return attrList.get(id);
	}

	public DA_DaishoAttr getAttr(DA_AttrDef def) {
		return this.getAttr(def.getAttrID());
	}

	public DA_DaishoAttr getAttr(IAttributeDefinition def) {
		return this.getAttr(def.getDef());
	}

	protected void setAttr(int id, DA_DaishoAttr attr){
		attrList.set(id, attr);
	}

	/**
	 * Creates a new object with same values of attributes as the current object,
	 * except:
	 * <ul>
	 * <li>primary key, which is undefined
	 * </ul>
	 * 
	 * @return <code>Object</code>, which has to be casted to the specific object
	 *         type.
	 */
	public Object copy() {
		// The clone gets the placeholder key and isNew = true, so storing it inserts a new row
		// with a freshly allocated key.
		try {
			DO_DaishoObject object = (DO_DaishoObject) this.clone();
			// Check if we have to reset more system Attributes
			object.setPrimaryKey(getPlaceholderKey());
			object.isNew = true; // TODO: this should be in setPrimaryKey
			return object;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Starts from a fresh object of the same type and copies isNew. Each attribute is then
		// replaced by a clone bound to ret.
		DO_DaishoObject ret = getObjectType().createNewObj();
		ret.isNew = isNew;
		for (DA_DaishoAttr attr : attrList) {
			int id = attr.getAttrType().getAttrID();
			// Parts of a compound attribute are not cloned on their own. Once the compound
			// attribute is cloned, its parts are taken from the clone's compound list and stored
			// at their own ids, so list entries and compound parts are the same instances.
			if (!attr.isPartOfCompundAttr()) {
				ret.setAttr(id, attr.cloneAttr(ret));
			}
			if (attr.getAttrType().isCompoundAttr()) {
				List<DA_DaishoAttr> attrListCompound = ret.getAttr(id)
						.getCompoundAttrList();
				for (DA_DaishoAttr partOfCompoundAttr : attrListCompound) {
					ret.setAttr(partOfCompoundAttr.getAttrType().getAttrID(),
							partOfCompoundAttr);
				}
			}
		}
		// Needed because the attributes were replaced; otherwise the cached fields would still
		// point at the attributes ret was created with.
		ret.cache_sys_attributes();
		return ret;
	}

	public void serialize(com.miberex.daisho.sync.xml.Object object) {
		// Adds one XML attribute per list entry, in list order, then fills ObjectInfo with type
		// id, table name, node and local id, update counter as version, owner id and modified
		// time.
		ObjectFactory factory = new ObjectFactory();
		// Objects in XML are composed of attributes.
		List<Attribute> attributes = object.getAttribute();
		for (DA_DaishoAttr attr : attrList) {
			Attribute attribute = factory.createAttribute();
			attr.serialize(attribute);
			attributes.add(attribute);
		}

		// Object information is kept in a different part.
		ObjectInfo info = factory.createObjectInfo();
		ObjectType type = factory.createObjectType();
		type.setId(getObjectType().objType);
		type.setName(getObjectType().getSQLTableName());
		info.setObjectType(type);
		info.setLocalObjectId(getLocalObjID());
		info.setNodeID(getNodeID());
		info.setObjectVersion(getUpdateCtr());
		info.setOwnerID(getUserid());
		try {
			// If no DatatypeFactory is available, the error is logged and last-modified is left
			// unset instead of failing serialization.
			GregorianCalendar modified = getModifiedTimestamp();
			if (modified != null) {
				DatatypeFactory xmlFactory = DatatypeFactory.newInstance();
				XMLGregorianCalendar xmlModified = xmlFactory
						.newXMLGregorianCalendar(modified);
				info.setLastModified(xmlModified);
			}
		} catch (DatatypeConfigurationException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		object.setObjectInfo(info);
	}

	public void linkToParent(DO_DaishoObject parent) {
		// Override this function, if it is necessary to link the objects
	}

	/**
	 * Checks if two objects are of the same type and have all the same
	 * non-system attribute values.
	 * 
	 * @param obj
	 * @return
	 */
	public boolean isEqualDeep(DO_DaishoObject obj) {
		// Skips system attributes and stops at the first attribute whose values differ, where one
		// value is null and the other is not, or the values are not equal by equals. Only ids
		// present in this object's list are checked.
		assert this.getClass().equals(obj.getClass());
		// start evaluation
		boolean ret = true;

		for (DA_DaishoAttr attr : attrList) {
			int attrID = attr.getAttrType().getAttrID();
			// ommit system attributes
			if (attr.getAttrType().isBSystemAttr()) {
				continue;
			}
			// is the attribute defined for both objects?
			if ((attr == null) ^ (obj.getAttr(attrID) == null)) {
				ret = false;
				break;
			}
			if ((attr.get() == null) ^ (obj.getAttr(attrID).get() == null)) {
				ret = false;
				break;
			}
			if (attr.get() != null && !attr.get().equals(obj.getAttr(attrID).get())) {
				ret = false;
				break;
			}
		}

		return ret;
	}

	/**
	 * Creates objects for typ <code>objectType</code>
	 * 
	 * @param objectType
	 * @return
	 */
	static public DO_DaishoObject createDaishoObject(String objectType) {
		// Maps a type name to its type singleton and creates a fresh object. CONTACT_FLAT, GOAL,
		// PROJECT, USER_DEF and any unknown name return null. EXTERNAL_SYSTEM_OUTLOOK uses the
		// same type as EXTERNAL_SYSTEM.
		if (DO_DaishoObjectType.E_DaishoObjType.ACTION.toString().equals(objectType)) {
			return DO_Action_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.ATTR_MAPPING.toString().equals(objectType)) {
			return DO_AttrMapping_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.BUDGET.toString().equals(objectType)) {
			return DO_Budget_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.CONTACT.toString().equals(objectType)) {
			return DO_Contact_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.CONTACTS_HISTORY.toString().equals(objectType)) {
			return DO_ContactsHistory_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.CONTACT_FLAT.toString().equals(objectType)) {
			return null;
		} else if (DO_DaishoObjectType.E_DaishoObjType.CONTEXT.toString().equals(objectType)) {
			return DO_ContextType.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.DATASET.toString().equals(objectType)) {
			return DO_Dataset_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.DBOWNER.toString().equals(objectType)) {
			return DO_Database_Owner_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.EMAIL.toString().equals(objectType)) {
			return DO_Email_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.EXTERNAL_SYSTEM.toString().equals(objectType)) {
			return DO_ExternalSystem_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.toString().equals(
				objectType)) {
			return DO_ExternalSystem_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.GOAL.toString().equals(objectType)) {
			return null;
		} else if (DO_DaishoObjectType.E_DaishoObjType.LANGUAGE.toString().equals(objectType)) {
			return DO_Language_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.OBJ_MAPPING_EXTERNAL.toString()
				.equals(objectType)) {
			return DO_ObjMappingExternal_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.PRESENCE.toString().equals(objectType)) {
			return DO_Presence_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.PRESENCE_DAY.toString().equals(objectType)) {
			return DO_DayPresence_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.PROJECT.toString().equals(objectType)) {
			return null;
		} else if (DO_DaishoObjectType.E_DaishoObjType.TELEPHONE.toString().equals(objectType)) {
			return DO_Telephone_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.TIMESLOT.toString().equals(objectType)) {
			return DO_TimeslotType.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.USER_DEF.toString().equals(objectType)) {
			return null;
		} else if (DO_DaishoObjectType.E_DaishoObjType.WEBSITE.toString().equals(objectType)) {
			return DO_Website_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.CODETABLE_VAR.toString().equals(objectType)) {
			return DO_CodeTableVar_Type.getInstance().createNewObj();
		} else if (DO_DaishoObjectType.E_DaishoObjType.CONTACT_GROUP.toString().equals(objectType)) {
			return DO_ContactGroup_Type.getInstance().createNewObj();
		}

		return null;
	}

	public void setAccessControlPattern(int accessControlPattern) {
		// The rights object is created lazily on the first pattern set.
		if (accessControl == null) {
			accessControl = new DaishoAccessControlRights();
		}
		accessControl.setAccessPattern(accessControlPattern);
	}

	public Integer getAccessControlPattern() {
		// Without a rights object the NO_PERMISSION value is reported.
		if (accessControl == null) {
			return DaishoAccessControlRights.E_DaishoAccessControlPermissions.NO_PERMISSION.get();
		} else {
			return accessControl.getAccessRights();
		}
	}

	public void setAccessControlPattern(DaishoAccessControlRights accessControlRights) {
		this.accessControl = accessControlRights;
	}

	public boolean hasAccessControl() {
		return accessControl != null;
	}

	public String getCompareString() {
		return "";
	}

	/**
	 * Creates an URI for a {@link DO_DaishoObject}.
	 */
	public URI toURI() throws URISyntaxException {
		// daisho://nodeID/objectTypeID#localObjectID
		String authority = String.valueOf(getNodeID());
		String path = "/" + getObjectType().getObjType();
		String fragment = String.valueOf(getLocalObjID());
		return new URI(URI_SCHEME, authority, path, null, fragment);
	}

	/**
	 * Each attribute saves its current values so restoreAttributes can put them back.
	 */
	public void backupAttributes() {
		for (DA_DaishoAttr attr : this.attrList) {
			attr.backupCurrentValues();
		}
	}

	public void restoreAttributes() {
		for (DA_DaishoAttr attr : this.attrList) {
			attr.restoreValuesFromBackup();
		}
	}

	public boolean isSameValues(DO_DaishoObject newObj) {
		return false;
	}

}
