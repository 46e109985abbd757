/*
 * Holds the code of a codestable entry as key, with its decoded text as value, and stores only the
 * key in one column. set and retrieveValue both resolve the value through the owning
 * DA_CodestableFixType's lookup table. get returns the key. retrieveValue trims the fixed-width
 * column and turns an unknown code into empty key and value. The backup pair saves and restores
 * key and value without touching the modified flag.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Codestable attribute that holds key and value for the current entry of the codestable.
 */
public class DA_CodestableFix extends DA_DaishoAttr {
	private String value;
	private String key;
	private String backupKey;
	private String backupValue;

	@Override
	public String get() {
		if (key != null)
			return this.key;
		else
			return "";
	}

	public String getValue() {
		return this.value;
	}

	public String getKey() {
		return this.key;
	}

	public void set(String key) {
		// When either side is null: the value is always looked up, but only a non-empty key sets
		// modified. set(null) leaves a null key and the value NO_SUCH_VALUE.
		if (key==null || this.key==null ) {
			if (key!=null && !key.equals("")) this.modified=true;
			this.key = key;
			value=((DA_CodestableFixType)this.attrType).lookup(key);
		}
		else if (!this.key.equals(key)){
			this.key = key;
			value=((DA_CodestableFixType)this.attrType).lookup(key);
			this.modified=true;
		}
	}

	public DA_CodestableFix(DO_DaishoObject object) {
		super(object);
		this.key = "";
		this.value = "";
	}

	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		String ret = null;
		// Any component other than VALUE or KEY yields null.
		if (component == E_DaishoAttrComp.VALUE) {
			ret = this.value;
		} else if (component == E_DaishoAttrComp.KEY) {
			ret = this.key;
		}
		return ret;

	}

	public DA_CodestableFix(DO_DaishoObject object, DA_CodestableFixType type) {
		super(object);
		this.attrType = type;
		this.value = "";
		this.key = "";
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		String res = rs.getString(attrType.getSQL_ColumNames().get(0));
		if (res != null) {
			// Trimming removes fixed-width padding, so a code stored shorter than the column still
			// matches the table.
			String temp = res.trim();
			String tempValue = ((DA_CodestableFixType) attrType).lookup(temp);
			// A code missing from the table is shown as empty rather than as the sentinel text.
			if (tempValue.equals(DA_CodestableFixType.NO_SUCH_VALUE)) {
				this.key = "";
				this.value = "";
			} else {
				this.key = temp;
				this.value = tempValue;
			}

		} else {
			this.key = "";
			this.value = "";
		}
		this.modified = false;
	}

	@Override
	public int storeValue(PreparedStatement ps, int colNo) throws SQLException {
		// Only the key is persisted; the value is always rebuilt by lookup on load.
		ps.setString(colNo++, this.key);
		this.modified = false;
		return colNo;
	}

	@Override
	public void retrieveValueDeep() throws SQLException {
		// no dereferencing

	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		DA_CodestableFix ret = (DA_CodestableFix) this.attrType
				.createInstance(object);
		if (this.key != null)
			ret.set(new String(this.key));
		ret.setModified(false);
		return ret;
	}

	@Override
	public void backupCurrentValues() {
		// A null key or value, which set(null) can leave, is backed up as null.
		this.backupKey = this.key == null ? null : new String(this.key);
		this.backupValue = this.value == null ? null : new String(this.value);
	}

	@Override
	public void restoreValuesFromBackup() {
		// The modified flag is left unchanged by the restore.
		this.key = this.backupKey;
		this.value = this.backupValue;
	}

}
