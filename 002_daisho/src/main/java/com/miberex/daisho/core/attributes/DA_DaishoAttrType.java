package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DBTableDescriptor;
import com.miberex.tools.DB.DaishoDataTypes.DaishoDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Attribute Type reflects an attribute type ID stored in a DB and their
 * corresponding object type. An attribute cannot exist without a Type ID.
 *  
 */

public abstract class DA_DaishoAttrType implements Orderable, Indexable {

	protected DBTableDescriptor partTableDesc;				//!< sql description of attribute
	protected List<String> 		sqlColumnNames; 	//!< use only internally !!
	protected ArrayList<String> 	sqlColumnTypes; //!< use only internally !!
	protected E_DA_AttrType		attrTypeID;		//!< uniquely define a attr type 
	protected final	DO_DaishoObjectType 	objType; //!< reference to the type of object to which the attr. type belongs
	protected int				attrID; 		//!< the ID for the data-base per Daisho object
	protected String			internalName; 	//!< internally used, self explanatory + unique name to be used
	protected String				listColumnName; //!< Name to be shown above columnn in List View (if none: internal name used)
	protected String				semanticDesc; 	//!< describes the meaning of the attribute, reasonable for non computer types
	protected boolean				multipleValues; //!< if true, this attribute supports multiple values --> deprecated ?
	protected String				dbOptions; 		//!< additional attr. for create table (e.g. NOT NULL)
	protected E_DataVisibility	 	visibility; 	//!< is the data visible to the user or not (for hidden data, create special view
	protected boolean			bSystemAttr;	//!< some special attributes cannot be parsed with normal daish tools option parsing/string conversion mechanism.

	protected DA_DaishoAttrType(DO_DaishoObjectType objType) {
		super();
		this.objType = objType;
		// The descriptor uses the owning object type's schema and table; objType must therefore be
		// non-null.
		this.partTableDesc = new DBTableDescriptor(objType.getSQLSchema(), objType.getSQLTableName());
		// Empty rather than null, so callers can append options without a null check.
		this.dbOptions = "";
		// Empty means unset; getListColumnName then falls back to internalName.
		this.listColumnName="";
	}

	public abstract DA_DaishoAttr createInstance(DO_DaishoObject obj);
	
	/** return the SQL column names for use in INSERT and other query usage  */
	public final List<String> getSQL_ColumNames() {
		// Built lazily once and cached; columns added to partTableDesc afterwards are not picked
		// up.
		if (this.sqlColumnNames == null) {
			this.sqlColumnNames = new ArrayList<String>();
			for (DaishoDataType ddt : this.partTableDesc.getColumns()) {
				this.sqlColumnNames.add(ddt.getName());
			}
		}
		return this.sqlColumnNames;
	}
	
	public final List<String> getSQL_ColumnTypes(){
		// Cached like the column names, in the same order as partTableDesc.getColumns().
		if (this.sqlColumnTypes == null) {
			this.sqlColumnTypes = new ArrayList<String>();
			for (DaishoDataType ddt : this.partTableDesc.getColumns()) {
				this.sqlColumnTypes.add(ddt.getType());
			}
		}
		return this.sqlColumnTypes;
	}

	
	/** return the tabel definition of sql used by the attribute */
	public DBTableDescriptor getSQLAttrDefinition() {
		return partTableDesc;
	}

	protected abstract void initSQLMapping();

	public int getAttrID() {
		return attrID;
	}


	public String getSQL_dbOptions() {
		return dbOptions;
	}



	public E_DA_AttrType getAttrTypeID() {
		return attrTypeID;
	}


	public String getInternalName() {
		return internalName;
	}


	/** supports multiple values ? */
	@Deprecated
	public boolean isMultipleValues() {
		return multipleValues;
	}


	public DO_DaishoObjectType getObjType() {
		return objType;
	}


	public String getSemanticDesc() {
		return semanticDesc;
	}

	
	public E_DataVisibility getVisibility() {
		return visibility;
	}

	public abstract boolean canBeComparedTo(Object obj);
	/**
	 * returns a string for a sql filter statement on this attribute with the
	 * given op and value
	 * 
	 * @param op
	 * @param value
	 */
	public abstract String getFilterExpr(E_FilterOp op, Object value);

	public abstract String getPrepStatementFilterExpr(E_FilterOp op);
	
	/** returns a colomn string for a select statement to get the attribute
	 * content from a database. This is in principle same as getSQL_ColumNames, but it 
	 * integrates all sql column name into one string with "," between them: 
	 * "testColumn, test2Column". 
	 * @return a column string for a select statement to get the attribute
	 * content from a database.
	 */
	public String getSQL_ColumnString() {
		String result = "";
		List<String> sql_columNames = this.getSQL_ColumNames();
		for (String entry : sql_columNames) {
			// Identity comparison with the literal works here because result is set to that same
			// literal before the loop; a column named "" would still be treated as the first
			// entry.
			if (result == "") {
				result = entry;
			} else {
				result = result + ", " + entry;
			}
		}

		// Two columns a and b give "a, b"; no columns give "".
		return result;
	}

	/**
	 * Flag denoting the attribute is a system/technical attribute not (well?)
	 * parsed/printable with normal methods; needs special handling... 
	 * @return true, if that is the case;
	 */
	public boolean isBSystemAttr() {
		return bSystemAttr;
	}

	/**
	 * set the state of this being a system attribute
	 * @param bSystemAttr
	 */
	public void setBSystemAttr(boolean bSystemAttr) {
		this.bSystemAttr = bSystemAttr;
	}

	
	/** returns a representing "place holder/wildcard" string for a prepared statement 
	 * based on the number of columns of the attribute
	 *    
	 * @return place holder/wildcard string
	 */
	public String getSQL_WildcardString(){
		// One placeholder per column, so three columns give "?, ?, ?", matching
		// getSQL_ColumnString in count and order.
		int num_of_entries = this.partTableDesc.getColumns().size();
		String result = "";
		for (int i =0; i<num_of_entries; i++) {
			if (i==0) {
				result ="?";
			}else {
				result = result + ", ?";
			}
		}
		return result;
	}
	
	
	/** returns the column names of the attribute, each followed by the
	 * place holder '?', for use in an UPDATE prepared statement
	 *  
	 * @return string to be used in pr.stmnt with wildcards in right order
	 */
	public String getSQL_UpdateString_w_Wildcard(){
		String result ="";
		List<String> sql_columNames = this.getSQL_ColumNames();
		for (String entry: sql_columNames) {
			// Same identity check against the literal as in getSQL_ColumnString.
			if (result =="") {
				result = entry+"= ?";
			}else {
				result = result+ " , "+entry+"= ?";
			}
		}
		// Columns a and b give "a= ? , b= ?"; the parameter order follows getSQL_ColumNames.
		return result;
	}

	// sorting and indexing related methods from orderable/indexable interfaces
	public String getStringForOrderByStatement(E_OrderModifier orderModifier) {
		// Assumes exactly one column; with assertions disabled, only the first column is used for
		// ordering.
		assert(this.getSQL_ColumNames().size() ==1);	//TODO: redefine in sub-clases with multiple columns
		return (this.getSQL_ColumNames().get(0)+ " "+orderModifier.sql);
	}

	public String getIndexString(E_OrderModifier direction) {
		return getSQL_ColumnString();
	}
	
	/**
	 * Return the label used for this attribute column in the object list view.
	 * If nothing is set (setListColumnName), the class- and therefore 
	 * definition-wide internal name is returned.
	 * @return The label used for this attribute column
	 */
	public String getListColumnName(){
		// A null listColumnName is returned as null, not replaced by internalName.
		if("".equals(this.listColumnName)) {
			return this.internalName;
		}
		else {
			return (this.listColumnName);
		}
	}
	
	/**
	 * overwrite the standard list column name for this object attribute 
	 * @param newListColumnName the new name
	 */
	public void setListColumnName(String newListColumnName) {
		this.listColumnName =newListColumnName;
	}
	
	/** compares two attributes by their string representation; to be overridden in derived classes */
	public int compare(DA_DaishoAttr dAttr1, DA_DaishoAttr dAttr2){
		// With assertions disabled, this falls back to comparing the string forms from get().
		assert(false): "Should not be called here: override in derived class";
		return(dAttr1.get().compareTo(dAttr2.get()));
	}
	
	/** some attributes are a composition of simple attribute types, with this method one can inquire, if this is the case
	 * @return false default, needs to be done overridden in template
	 */
	public boolean isCompoundAttr(){
		return false;
	}
	
	public List<DA_DaishoAttrType> getCompoundAttrTypes(){
		// Matches isCompoundAttr returning false: a plain type has no parts.
		return(new ArrayList<DA_DaishoAttrType>(0));
	}
}
