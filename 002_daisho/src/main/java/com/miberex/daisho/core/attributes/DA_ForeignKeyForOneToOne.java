package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.relations.RelationshipDef;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Placeholder attribute for a 1:1 relationship that neither reads nor writes
 * its content in the DB.<br/>
 * The referenced object is not loaded by this attribute.
 * @see DA_ForeignKey
 */
public class DA_ForeignKeyForOneToOne extends DA_ForeignKey {

	/**
	 * Holds the referenced object. This object is null per default.
	 */
	private DO_DaishoObject value = null;
	private RelationshipDef relationship;
	
	public DA_ForeignKeyForOneToOne(DO_DaishoObject container,
			DA_DaishoAttrType attrType, RelationshipDef relDef) {
		super(container, attrType, relDef);

		this.attrType = attrType;
		assert(relDef != null);
		this.relationship = relDef;
		
		// The placeholder key stands in for the referenced key, since no key columns exist for
		// this attribute.
		foreignKey = DO_DaishoObject.getPlaceholderKey();		
	}

	@Override
	public void retrieveValue(ResultSet dbResult) throws SQLException {
		// Nothing is read from the result set
	}

	@Override
	public int storeValue(PreparedStatement sqlStatement, int position) throws SQLException {
		// Nothing is written to the statement
		return position;	
	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject duesiCloneContainer) {
		// We clone the relation but not the retrieved values.
		DA_ForeignKeyForOneToOne clone = 
			new DA_ForeignKeyForOneToOne(duesiCloneContainer, this.attrType, this.relationship);
		// The clone copies the key but leaves its referenced object null.
		clone.set(this.getKey());
		return clone;
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		// No component has a value, so every component yields null.
		return null;
	}

	@Override
	public void retrieveValueDeep() {
	}

	public DO_DaishoObject getObj() {
		return value;
	}

	/**
	 * Always empty, because this attribute holds no key text of its own.
	 */
	public String get() {
		return "";
	}
	
	public DO_DaishoObject getObjRefresh() {
		return value;
	}

}
