package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Name attribute about a contact. The name is composed by several sub
 * attributes.
 * 
 * 
 */
public class DA_ContactNameType extends DA_DaishoAttrType {

	/** Attribute type containing the full name. */
	private DA_CalcType fullNameType;
	
	/** Attribute type containing the title before the name. */
	private DA_StringType titleBeforeType;
	
	/** Attribute type containing the first name. */
	private DA_StringType firstNameType;
	
	/** Attribute type containing the middle names. */
	private DA_StringType middleNameType;
	
	/** Attribute type containing the last name. */
	private DA_StringType lastNameType;
	
	/** Attribute type containing the title after name. */
	private DA_StringType titleAfterType;
	
	/**
	 * These definitions mirror the six sub-types and are built in initSQLMapping() with the same
	 * ids and names.
	 */
	private DA_AttrDef fullNameAttrDef;
	
	private DA_AttrDef titleBeforeTypeDef;
	
	private DA_AttrDef firstNameTypeDef;
	
	private DA_AttrDef middleNameTypeDef;
	
	private DA_AttrDef lastNameTypeDef;
	
	private DA_AttrDef titleAfterTypeDef;	
	
	
	
	/**
	 * Builds the full name from the name parts in the order given by the
	 * contact preferences, and follows changes of that order.
	 */
	private class FullNameConstructor implements ICalcTypeValueFunction, IPropertyChangeListener {
		/**
		 * Registers with the preference store on construction and unregisters in finalize(). Until
		 * then the store holds this listener.
		 */
		ContactsPreferenceStore prefs = ContactsPreferenceStore.getInstance();
		private String fullNamePrefsFormat = prefs.getContactNameOrder();
		
		private FullNameConstructor() {
			prefs.addPropertyChangeListener(this);
		}

		@Override
		public String calcValue(final DO_DaishoObject object) {
			String fn = "";
			if (object instanceof DO_Contact) {
				DO_Contact contact = (DO_Contact) object;
				
				// The format is split on whitespace, for example "TB FN MN LN TA". An unknown
				// token reuses the previous field value.
				StringTokenizer token = new StringTokenizer(fullNamePrefsFormat);
								
				String currField = "";
				while (token.hasMoreTokens()) {
					String currentToken = token.nextToken();
					if( currentToken.equals("TB"))
						currField = contact.getTitleBeforeName();
					if( currentToken.equals("FN"))
						currField = contact.getFirstName();
					if( currentToken.equals("MN"))
						currField = contact.getMiddleName();
					if( currentToken.equals("LN"))
						currField = contact.getLastName();
					if( currentToken.equals("TA"))
						currField = contact.getTitleAfterName();
					
					// Empty parts add no separator. For example, FN "Ann", MN "", LN "Lee" gives
					// "Ann Lee". While the result is still empty, each field replaces it.
					if(!fn.equals("")) {	
						fn += (currField.isEmpty()?"":" ") + currField;
					} else {
						fn = currField;
					}
				}
				
				return fn;
			}
			
			// Objects that are not contacts get an empty full name.
			return fn;
		}

		/**
		 * Returns an order by atatement for this attribute. The attribute will order the name based on the
		 * name prefence atttribute.
		 * 
		 * @param modifier modifier with atatement to order by e.g. ASC, DESC
		 * @return String containing the statement
		 */
		@Override
		public String getStringForOrderByStatement(final E_OrderModifier modifier) {
			// Produces one sort entry per known token, for example "x_first ASC, x_last ASC". The
			// trailing ", " is cut off.
			StringTokenizer token = new StringTokenizer(fullNamePrefsFormat);
			
			String output = "";

			while (token.hasMoreTokens()) {
				String currentToken = token.nextToken();
				if( currentToken.equals("TB"))
					output += titleBeforeType.getSQL_ColumnString() + " " + modifier.sql  + ", ";
				
				if( currentToken.equals("FN"))
					output += firstNameType.getSQL_ColumnString() + " " + modifier.sql + ", ";
				
				if( currentToken.equals("MN"))
					output += middleNameType.getSQL_ColumnString() + " " + modifier.sql + ", ";
		
				if( currentToken.equals("LN"))
					output += lastNameType.getSQL_ColumnString() + " " + modifier.sql + ", ";
				
				if( currentToken.equals("TA"))
					output += titleAfterType.getSQL_ColumnString() + " " + modifier.sql + ", ";
				
			}

			// Returns null when the format contains no known token.
			if(output.length() > 2)
				return output.substring(0, output.length() - 2);
			else
				return null;
		}
		
		/**
		 * Unregisters this constructor from the contact preference store.
		 */
		@Override
		protected void finalize() throws Throwable {
			prefs.removePropertyChangeListener(this);
			super.finalize();
		}

		/**
		 * When the preferences store for contact changes this is monitored here. The format order for
		 * the full name is stored in a variable.
		 * 
		 * @param event info about what preference that has been changed.
		 */
		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			// Only the name order preference matters. Later calls to calcValue and the order-by
			// method use the new order.
			if (event.getProperty().equals("contact.name.order")) {
				fullNamePrefsFormat = ContactsPreferenceStore.getInstance().getContactNameOrder();		
			}
		}
	}
	
	
	/**
	 * Checks if is can be compared to the specified type.
	 * 
	 * @param o
	 *            what to compare to
	 * 
	 * @return true, if is can be compared to
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#canBeComparedTo(java.lang.Object)
	 */
	@Override
	public boolean canBeComparedTo(final Object o) {
		// The name accepts no comparison value, which matches the absence of filter support.
		return false;
	}

	/**
	 * Instantiates a new daisho name type.
	 * 
	 * @param objType
	 *            the object type this attribute belongs to
	 * @param attrID
	 *            the id of the attribute type
	 * @param name
	 *            the internal name
	 * @param desc
	 *            the semantic description
	 * @param prefs
	 *            not used.
	 */
	public DA_ContactNameType(final DO_DaishoObjectType objType,
			final int attrID, final String name,
			final String desc, final String prefs) {

		super(objType);

		// These fields must be set before initSQLMapping(), which needs attrID and internalName.
		attrTypeID = E_DA_AttrType.CONTACT_NAME;
		this.attrID = attrID;
		internalName = name;
		semanticDesc = desc;
		visibility = E_DataVisibility.INHERITED;
		initSQLMapping();
	}

	/**
	 * Creates the instance of a contact name attribute.
	 * 
	 * @param object
	 *            the object that this attribute shall belong to
	 * 
	 * @return the created attribute
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#createInstance(com.miberex.daisho.core.business.obj.DO_DaishoObject)
	 */
	@Override
	public DA_DaishoAttr createInstance(final DO_DaishoObject object) {
		return new DA_ContactName(object, this);
	}

	/**
	 * Filtering is not supported by the name attribute type.
	 * 
	 * @param opr
	 *            the opr
	 * @param compValue
	 *            the comp value
	 * 
	 * @return always null
	 * 
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#getFilterExpr(com.miberex.daisho.core.attributes.filter.E_FilterOp,
	 *      java.lang.Object)
	 */
	@Override
	public String getFilterExpr(final E_FilterOp opr,
			final Object compValue) {
		return null;
	}

	/**
	 * Inits the SQL mapping for name attribute type. This will create sub
	 * attributes which map to the parts that together constructs a name.
	 */
	@Override
	protected void initSQLMapping() {
		// Multiply by 1000 to get room for contained attrID counter
		int newAttrID = attrID * 1000;
		
		newAttrID++;
 		// A single constructor, and therefore a single preference listener, is shared by the calc
 		// type and its definition.
 		FullNameConstructor fullNameConstructor = new FullNameConstructor();
 		fullNameType = new DA_CalcType(objType, newAttrID,
				getFullNameSQL_name(),
				"Contacts full name, as the user wants to view it",
				fullNameConstructor);
 		fullNameAttrDef = new DA_AttrDef(E_DA_AttrType.CALC, newAttrID,
				getFullNameSQL_name(),
				"Contacts full name, as the user wants to view it",
				fullNameConstructor);

		newAttrID++;
 		titleBeforeType = new DA_StringType(objType, newAttrID,
				getTitleBeforeNameSQL_name(),
				"Title before contacts name.. Dr,Mr,...", "", 50);
 		titleBeforeTypeDef = new DA_AttrDef(E_DA_AttrType.STRING,
				newAttrID,
				getTitleBeforeNameSQL_name(),
				"Title before contacts name.. Dr,Mr,...", "", 50);
		
 		newAttrID++;
 		firstNameType = new DA_StringType(objType, newAttrID,
				getFirstNameSQL_name(),
				"First name", "", 50);
 		firstNameTypeDef = new DA_AttrDef(E_DA_AttrType.STRING,
				newAttrID,
				getFirstNameSQL_name(),
				"First name", "", 50);
		
 		newAttrID++;
 		middleNameType = new DA_StringType(objType, newAttrID,
				getMiddleNameTypeSQL_name(),
				"Middle names", "", 128);
 		middleNameTypeDef = new DA_AttrDef(E_DA_AttrType.STRING,
				newAttrID,
				getMiddleNameTypeSQL_name(),
				"Middle names", "", 128);
		
 		newAttrID++;
 		lastNameType = new DA_StringType(objType, newAttrID,
				getLastNameSQL_name(),
				"Last name", "", 50);
 		lastNameTypeDef = new DA_AttrDef(E_DA_AttrType.STRING,
				newAttrID,
				getLastNameSQL_name(),
				"Last name", "", 50);
		
 		newAttrID++;
 		titleAfterType = new DA_StringType(objType, newAttrID,
				getTitleAfterNameSQL_name(),
				"Title after name", "", 50);
 		titleAfterTypeDef = new DA_AttrDef(E_DA_AttrType.STRING,
				newAttrID,
				getTitleAfterNameSQL_name(),
				"Title after name", "", 50);
		
 		// Only the five string parts contribute table columns. The calculated full name has none.
 		partTableDesc.addAll(titleBeforeType.partTableDesc.getColumns());
 		partTableDesc.addAll(firstNameType.partTableDesc.getColumns());
 		partTableDesc.addAll(middleNameType.partTableDesc.getColumns());
 		partTableDesc.addAll(lastNameType.partTableDesc.getColumns());
 		partTableDesc.addAll(titleAfterType.partTableDesc.getColumns());
	}
	
	/**
	 * Gets the SQL column name for the full name attribute.
	 * 
	 * @return the SQL column name
	 */
	private String getFullNameSQL_name() {
		// Gives the SQL name "<internalName>_full". The other suffixes below follow the same
		// scheme.
		return internalName + "_full";
	}
	
	/**
	 * Gets the SQL column name for the title before name attribute.
	 * 
	 * @return the SQL column name
	 */
	private String getTitleBeforeNameSQL_name() {
		return internalName + "_titlebefore";
	}
	
	/**
	 * Gets the SQL column name for the first name attribute.
	 * 
	 * @return the SQL column name
	 */
	private String getFirstNameSQL_name() {
		return internalName + "_first";
	}
	
	/**
	 * Gets the SQL column name for the middle names attribute.
	 * 
	 * @return the SQL column name
	 */
	private String getMiddleNameTypeSQL_name() {
		return internalName + "_middle";
	}
	
	/**
	 * Gets the SQL column name for the last name attribute.
	 * 
	 * @return the SQL column name
	 */
	private String getLastNameSQL_name() {
		return internalName + "_last";
	}
	
	/**
	 * Gets the SQL column name for the title after name attribute.
	 * 
	 * @return the SQL column name
	 */
	private String getTitleAfterNameSQL_name() {
		return internalName + "_titleafter";
	}	

	/**
	 * Gets the attribute type for the full name.
	 * 
	 * @return the full name attribute type
	 */
	public DA_CalcType getFullNameType() {
		return fullNameType;
	}

	/**
	 * Gets the attribute type for the title before name.
	 * 
	 * @return the title before name attribute type
	 */
	public DA_StringType getTitleBeforeType() {
		return titleBeforeType;
	}

	/**
	 * Gets the attribute type for the first name.
	 * 
	 * @return the first name attribute type
	 */
	public DA_StringType getFirstNameType() {
		return firstNameType;
	}

	/**
	 * Gets the attribute type for the middle names.
	 * 
	 * @return the middle name attribute type
	 */
	public DA_StringType getMiddleNameType() {
		return middleNameType;
	}

	/**
	 * Gets the attribute type for the last name.
	 * 
	 * @return the last name attribute type
	 */
	public DA_StringType getLastNameType() {
		return lastNameType;
	}

	/**
	 * Gets the attribute type for the title after name.
	 * 
	 * @return the title after name attribute type
	 */
	public DA_StringType getTitleAfterType() {
		return titleAfterType;
	}	
	
	/**
	 * Get a list of all attributes that constitute the compound attribute of the name. Also returns
	 * the attribute type for the full name, since this attribute type should be named in the sql statement
	 * that retrieves the data from DB.
	 * 
	 * @return List of all attribute types constituting name attribute, including full name
	 */
	@Override
	public List<DA_DaishoAttrType> getCompoundAttrTypes() {
		// The full name comes first so that it is named in the retrieving statement together with
		// the part columns.
		List<DA_DaishoAttrType> ret = new ArrayList<DA_DaishoAttrType>(6);
		ret.add(fullNameType);
		ret.add(titleBeforeType);
		ret.add(firstNameType);
		ret.add(middleNameType);
		ret.add(lastNameType);
		ret.add(titleAfterType);
		return ret;
	}
	
	/**
	 * The name is made up of several sub attributes, so it is a compound attribute type.
	 * @return true since the name is made up of compound attributes. 
	 */
	@Override
	public boolean isCompoundAttr() {
		return true;
	}
	
	/**
	 * Return the attribute definition for the full name.
	 * 
	 * @return attribute definition
	 */
	public DA_AttrDef getFullNameAttrDef() {
		return fullNameAttrDef;
	}
	
	/**
	 * Return the attribute definition for the title before  name.
	 * 
	 * @return attribute definition
	 */
	public DA_AttrDef getTitleBeforeAttrDef() {
		return titleBeforeTypeDef;
	}

	/**
	 * Return the attribute definition for the first name.
	 * 
	 * @return attribute definition
	 */
	public DA_AttrDef getFirstNameAttrDef() {
		return firstNameTypeDef;
	}

	/**
	 * Return the attribute definition for the middle name(s).
	 * 
	 * @return attribute definition
	 */
	public DA_AttrDef getMiddleNameAttrDef() {
		return middleNameTypeDef;
	}

	/**
	 * Return the attribute definition for the last name.
	 * 
	 * @return attribute definition
	 */
	public DA_AttrDef getLastNameAttrDef() {
		return lastNameTypeDef;
	}

	/**
	 * Return the attribute definition for the title after name.
	 * 
	 * @return attribute definition
	 */
	public DA_AttrDef getTitleAfterAttrDef() {
		return titleAfterTypeDef;
	}	
	
	/**
	 * Prepared statement filtering is not supported by the name attribute type.
	 * 
	 * @param opr
	 *            operator to use
	 * 
	 * @return always null
	 */
	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		// Always returns null, whatever operator is passed.
		return null;
	}
}
