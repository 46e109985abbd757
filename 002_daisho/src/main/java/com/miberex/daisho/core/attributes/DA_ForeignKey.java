package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.E_RelationshipType;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.relations.Relationship_Registry;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.Value;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * DA_ForeignKey is used for storing the id of object having (one -> N)
 * relationship with the current object.
 * Provides lazy methods to retrieve the object itself.
 */
public class DA_ForeignKey extends DA_DaishoAttr {

	private static final Logger log = Logger.getLogger(DA_ForeignKey.class);
	private DO_DaishoObject value = null;
	private final RelationshipDef relationship;
	protected PrimaryKey foreignKey;
	private DO_DaishoObjectType foreignType;
	private boolean loadedDeep;
	private DO_DaishoObject backUpValue;
	
	public DA_ForeignKey(DO_DaishoObject object, DA_DaishoAttrType type, RelationshipDef relationship) {
		super(object);
		attrType = type;
		this.loadedDeep = false;
		assert(relationship != null);
		this.relationship = relationship;
		this.foreignKey = null;
	}

	@Override
	public String get() {
		if (value == null) {
			return "";
		} else {
			return value.toString();
		}
	}
	
	public PrimaryKey getKey() {
		if (foreignKey == null) {
			// With no key set, the placeholder key is returned instead of null.
			return DO_DaishoObject.getPlaceholderKey();
		} else {
			return foreignKey;
		}
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		// TODO: to be swap with a high-level function
		return null;
	}

	/**
	 * Returns the referenced object, loading it if needed.
	 * @return the referenced object, or null if no key is set
	 */
	public DO_DaishoObject getObj() {

		retrieveValueDeep();
		return value;
	}
	
	public DO_DaishoObject getObjRefresh() {
		loadedDeep = false;
		retrieveValueDeep();
		return value;		
	}
	public boolean isLoadedDeep() {
		return loadedDeep;
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		
		
		Long nodeID = rs.getLong(attrType.getSQL_ColumNames().get(0));
		// wasNull must be read right after each getLong, because it reflects only the last column
		// read.
		boolean nodeWasNull = rs.wasNull();
		
		Long objID = rs.getLong(attrType.getSQL_ColumNames().get(1));
		// A key is built when either part is non-null; a null part then reads as 0.
		if (nodeWasNull && rs.wasNull()) {
			//both keys are null
			foreignKey = null;
		} else {
			foreignKey = new PrimaryKey(nodeID, objID);
		}

		modified = false;
	}

	// Hmmm, what happens in the case of cyclic JOIN?
	@Override
	public void retrieveValueDeep() {
		// should be loaded just by reference
		// TODO: add method for retrieving it with its children
		if (foreignKey == null) {
			value = null;
			return;
		}
		if (!loadedDeep) {
			// The referenced type is the ONE_TO_ONE_LEFT part for one-to-one relations and the ONE
			// part otherwise.
			if (relationship.relType == E_RelationshipType.ONE_TO_ONE) {
				this.foreignType = Relationship_Registry.getInstance().getPart(
						relationship.id, E_RelationshipPart.ONE_TO_ONE_LEFT);
			} else {
				this.foreignType = Relationship_Registry.getInstance().getPart(
						relationship.id, E_RelationshipPart.ONE);
			}
		
			try {
				// Placeholder keys give a null value and loadedDeep stays false, so every call
				// repeats this check.
				if (!hasValue()) {
					this.value = null;
				} else {
					this.value = foreignType.getHandler().getOne(foreignKey);
					loadedDeep = true;
				}
			} catch (DaishoDB_Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public int storeValue(PreparedStatement ps, int index) throws SQLException {
		if (foreignKey == null) {
			ps.setNull(index++, Types.BIGINT);
			ps.setNull(index++, Types.BIGINT);
		} else {
			// Placeholder keys are stored as NULL, like a missing key.
			if (foreignKey.equals(DO_DaishoObject.getPlaceholderKey())) {
				// placeholder objects keys should not be stored 
				ps.setNull(index++, Types.BIGINT);
				ps.setNull(index++, Types.BIGINT);
			} else {
				ps.setLong(index++, foreignKey.getNodeId());
				ps.setLong(index++, foreignKey.getLocalObjId());
			}
		}
	    modified = false;
		return index;
	}
	
	public void set(PrimaryKey key) {
		// The first key set never marks the attribute modified for a null or placeholder key;
		// clearing an existing key to null is marked.
		if (key == null || foreignKey == null) {
			if (key == null && this.foreignKey != null)
				this.modified = true;
			this.foreignKey = key;
			this.loadedDeep = false;
			if (key != null && !key.equals(DO_DaishoObject.getPlaceholderKey()))
				this.modified = true;
		} else {
			// Setting an equal key keeps the loaded object and the modified flag unchanged.
			if (!key.equals(this.foreignKey)) {
				this.foreignKey = key;
				this.loadedDeep = false;
				this.modified = true;
			}
		}
	}
	
	/**
	 * Does the foreign key exists locally.
	 * Does _not_ check if it is valid key -- exists in the REFERENCED table
	 * 
	 * @return false if the key is null or the placeholder key, true otherwise
	 */
	public boolean hasValue() {
		if (this.foreignKey == null) {
			return false;
		} else {
			// Compares the two parts rather than calling equals, so it does not depend on
			// PrimaryKey.equals.
			if (this.foreignKey.getNodeId() == DO_DaishoObject.getPlaceholderKey().getNodeId() &&
					this.foreignKey.getLocalObjId() == DO_DaishoObject.getPlaceholderKey().getLocalObjId())
				return false;
			else return true;
		}
	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		
		DA_ForeignKey ret = new DA_ForeignKey(object, this.attrType, this.relationship);
		if (this.value != null) {
			// Refreshes this attribute's own key from the loaded object before copying it, so this
			// method changes the source too.
			this.foreignKey = this.value.getPrimaryKey();
			ret.set(this.foreignKey);
		} else {
			// foreignKey was not loaded from DB or set by a call to
			// set method
			if (this.foreignKey != null) {
				ret.set(this.foreignKey);
			}
		}
		// The copy starts unmodified even when its key differs from the stored one.
		ret.setModified(false);
		return ret;
	}

	@Override
	public void serialize(Attribute attribute) {
		attribute.setId(getAttrType().getAttrID());
		attribute.setName(getAttrType().getInternalName());
		
		ObjectFactory objectFactory = new ObjectFactory();
		Value value = objectFactory.createValue();
		if(foreignKey != null) {
			// No key gives an empty Value, not a missing one.
			value.setString(foreignKey.toString());
		}
		attribute.setValue(value);
	}
	
	 @Override
	public void backupCurrentValues() {
		if (value != null) {
			backUpValue = value;
			try {
				// The live value becomes a clone, so changes after the backup touch the clone and
				// restore puts back the original.
				value = (DO_DaishoObject)backUpValue.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void restoreValuesFromBackup() {
		// The backup is not cleared, so a later restore without a new backup returns to the same
		// object.
		if (backUpValue != null) {
			value = backUpValue;
		}
		
	}
}
