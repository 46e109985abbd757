/*
 * Holds a composite primary key of node id and local object id as a mutable PrimaryKey. It reads
 * and binds both parts using the column names cached from its DA_KeyType, and keeps a second
 * PrimaryKey as a backup.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DA_Key extends DA_DaishoAttr {

	/**
	 * Both keys start as (-1, -1) and are updated in place, never replaced.
	 */
	private final PrimaryKey value = new PrimaryKey(-1, -1);
	private final PrimaryKey backUpValue = new PrimaryKey(-1,-1);

	private final String nodeIDName;
	private final String localObjIDName;
	
	public DA_Key(DO_DaishoObject container, DA_DaishoAttrType attrType) {
		super(container);
		this.attrType = attrType;
		
		// Store the names
		this.nodeIDName = ((DA_KeyType)this.attrType).getNodeID_Name();
		this.localObjIDName = ((DA_KeyType)this.attrType).getObjID_Name();
	}

	public String get() {
		return value.toString();
	}

	public String getComponentValue(E_DaishoAttrComp component) {
		return this.get();
	}

	/**
	 * Returns the live object, so changes made through it bypass the modified flag.
	 */
	public PrimaryKey getKey() { 
		return this.value;
	}
	
	public void retrieveValue(ResultSet dbResult) throws SQLException {
		this.value.setNodeId(dbResult.getLong(this.nodeIDName));
		this.value.setLocalObjId(dbResult.getLong(this.localObjIDName));
		
		this.modified = false;
	}

	public void retrieveValueDeep() throws SQLException {
	}
	
	public int storeValue(PreparedStatement sqlStatement, int position) throws SQLException {
	    // Binds node id, then local object id, at consecutive positions; for example, position 3
	    // fills 3 and 4 and returns 5.
	    sqlStatement.setLong(position++, this.value.getNodeId());
	    sqlStatement.setLong(position++, this.value.getLocalObjId());
	    modified = false;
	    return position;
	}

	public void set(PrimaryKey newValue) {
		
		if(this.value == null) {
			if(!newValue.equals(DO_DaishoObject.getPlaceholderKey())) {
				modified = true;
			}
			
			this.value.setNodeId(newValue.getNodeId());
			this.value.setLocalObjId(newValue.getLocalObjId());
		} else if(!this.value.equals(newValue)){
			this.value.setNodeId(newValue.getNodeId());
			this.value.setLocalObjId(newValue.getLocalObjId());
			this.modified = true;
		}
	}
	
	public DA_DaishoAttr cloneAttr(DO_DaishoObject duesiCloneContainer) {
		DA_Key clone = new DA_Key(duesiCloneContainer, this.attrType);
		clone.set(new PrimaryKey(this.value.getNodeId(), this.value.getLocalObjId()));
		// The clone starts at (-1, -1), so the set above marks it modified unless the source holds
		// that key; this restores the source's flag.
		clone.setModified(this.isModified());
		
		return clone;
	}
	
	public void backupCurrentValues() {
		if(this.value != null) {
			// Copy the current IDs into the backup key
			this.backUpValue.setNodeId(this.value.getNodeId());
			this.backUpValue.setLocalObjId(this.value.getLocalObjId());
			
			this.value.setNodeId(this.backUpValue.getNodeId());
			this.value.setLocalObjId(this.backUpValue.getLocalObjId());
		}
	}

	public void restoreValuesFromBackup() {
		// The backup object always exists, so restoring before any backup resets the key to (-1,
		// -1).
		if(this.backUpValue != null) {

			this.value.setNodeId(this.backUpValue.getNodeId());
			this.value.setLocalObjId(this.backUpValue.getLocalObjId());
		}
	}
	
}
