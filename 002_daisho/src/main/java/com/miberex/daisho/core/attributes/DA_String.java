package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Node;

public class DA_String extends DA_DaishoAttr {
	private String value;
	private String backupValue;
	
	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		return value;
	}

	@Override
	public String get() {
		return value;
	}
	
	public void set( String newValue) {
		//we avoid the myriad of setting the value to null and always use empty string
		if ( newValue == null ) {
			newValue = "";
		}
			
		//clip the string length appropriately
		int length =  ((DA_StringType)attrType).getLength();
		newValue = newValue.substring( 0 , Math.min( length, newValue.length() ) );
		
		// The modified flag is only raised, never cleared here; setting the same value again
		// leaves it unchanged.
		if ( !newValue.equals(value)) {
			modified = true;
		}
		
		value = newValue;
	}

	@Override
	protected void setXML(Node node) {
		set(node.getNodeValue());
	}
	
	public DA_String( DO_DaishoObject object, DA_DaishoAttrType type) {
		super(object);
		this.attrType = type;
		value = "";
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		// A database NULL is read back as an empty string, following the empty-string rule of set.
		value = rs.getString( attrType.getSQL_ColumNames().get(0) );
		if ( value == null ) {
			value = "";
		}
		this.modified = false;
	}

	@Override
	public int storeValue(PreparedStatement ps, int index)
			throws SQLException {
		ps.setString( index++ , value );
		this.modified = false;
		return index;
	}

	@Override
	public void retrieveValueDeep() throws SQLException {
	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		DA_String ret = (DA_String) attrType.createInstance( object);
		if (value == null ) {
			value = "";
		}
		String newValue = new String (value);
		ret.set( newValue ) ;
		// The clone copies the source's modified state, overriding whatever set just decided.
		ret.setModified(this.isModified());
		return ret;
	}

	@Override
	public void backupCurrentValues() {
		if (value != null) {
			backupValue = value;
			// The backup keeps the original reference while value becomes a fresh copy, so
			// restoring swaps the backup object back in.
			value = new String( backupValue );
		}
	}

	@Override
	public void restoreValuesFromBackup() {
		//It assumes that backupCurrentValues has been called before,
		//so backupCurrentValues and restoreValuesFromBackup have to be called in matching pairs
		value = backupValue;
	}

}
