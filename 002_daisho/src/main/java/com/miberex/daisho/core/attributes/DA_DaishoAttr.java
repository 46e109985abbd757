package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.utils.DaishoFixedListIntern;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.daisho.sync.xml.Value;

import java.lang.ref.WeakReference;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/** 
 * This is the abstract base class which represents a single Daisho attribute.
 * It holds(at least) a reference to its type, the owning object and the
 * actual value.
 */

public abstract class DA_DaishoAttr {

	protected DA_DaishoAttrType attrType;			//!< the type of the attribute
	/**
	 * Held weakly, so an attribute does not keep its owning object reachable; getDO_DaishoObject
	 * can return null once the owner is collected.
	 */
	private WeakReference<DO_DaishoObject> object_ref; //!< link to the objects we belong to
	/**
	 * True when the attribute carries only its default value; subclasses and callers set it
	 * through setDefault.
	 */
	protected boolean bDefault = false; //!< is attr has only default value and nothing else?

	/**
	 * some components of a single Daisho attribute can combined/collapsed
	 * by an attribute class. Therefore one needs to know, which (parts of a )
	 * components is referred to by the user.
	 *
	 */
	public enum E_DaishoAttrComp {
		DATE,
		TIME,
		KEY,
		VALUE,
		FROM_DATE,
		TO_DATE
	};

	/**
	 * The owner must be non-null (checked only with assertions enabled); attrType is left for the
	 * subclass constructor to assign.
	 */
	public DA_DaishoAttr(DO_DaishoObject obj) {
		assert obj != null;
		this.object_ref = new WeakReference<DO_DaishoObject>(obj);
		this.modified = false;
		this.partOfCompundAttr = false;
	}
	
	/**
	 * Use this to set a completely new XML representation of the attribute.
	 * The default implementation of this method does nothing.
	 * @param node the new XML representation of the attribute
	 */
	protected void setXML(Node node){
	}
	
	/**
	 * Return the attribute type of this attribute
	 * @return the attribute type
	 */
	public DA_DaishoAttrType getAttrType(){
		return this.attrType;
	}


	/**
	 * returns the string representation of a particular component of this attr
	 * see subclasses for specializations
	 *  
	 * @param compType the component type, see enum for details
	 */
	abstract public String getComponentValue(E_DaishoAttrComp compType);
	
	/** get the string repesentation of this attribute
	 * @return the string representation of this attribute
	 */
	abstract public String get();

	/**
	 * return the enum encoding of the attribute type/kind, 
	 * to be derived from Attributeclass 
	 */
	public E_DA_AttrType getE_Type() {
		return attrType.getAttrTypeID();
	}
		
	/** return the attribute type reference for this attr
	 * @return the attribute type reference for this attr
	 */
	public DA_DaishoAttrType getType() {
		return attrType;
	}

	public boolean isDefault(){
		return bDefault;
	}
	
	protected boolean modified;

	public boolean isModified() {
		return(modified);
	}
	
	/**
	 * add all Attrs that are representing the extra Attr.
	 * parts that need to be created/can be accessed through *this* attribute
	 */
	public void addInternalAttributes(DaishoFixedListIntern<DA_DaishoAttr> attrList){};

	/**
	 * release the link to the Daisho-object this attribute belongs to 
	 */
	public void detach() {
		// After detach, getDO_DaishoObject always returns null, even while the owner is still
		// alive.
		this.object_ref = null;
	}

	/**
	 * retrieve the value from teh result set
	 * @param resultSet this query result is represented by the resultSet
	 * @throws SQLException
	 */
	public abstract void retrieveValue(ResultSet resultSet) throws SQLException;

	/**
	 * retrieve the value(s) not corresponding to a single table row, but 
	 * from a different table. Typically used for attributes that have a BLOB
	 * value to load from a different location
	 *   
	 * @throws SQLException
	 */
	public abstract void retrieveValueDeep() throws SQLException ;

	/**
	 * Binds this attribute's value(s) starting at parameter index lastIndex and returns the next
	 * free index, so several attributes can fill one statement in sequence.
	 */
	public abstract int storeValue(PreparedStatement updatePStmnt, int lastIndex) throws SQLException;

	/**
	 * return the DaishoObject this attribute belongs to
	 * @return the DaishoObject this attribute belongs to
	 */
	public DO_DaishoObject getDO_DaishoObject() {
		// Null here means detached; a non-null reference can still yield null if the owner was
		// collected.
		if (this.object_ref != null)
			return this.object_ref.get();
		else
			return null;
	}
	
	/**
	 * get an exact copy of this attribute, just the owner needs to be replaced
	 * @param obj the owner of the cloned attribute
	 * @return the cloned attribute
	 */
	public abstract DA_DaishoAttr cloneAttr(DO_DaishoObject obj);


	/**
	 * Fill a representation in a sync XML file. The basic implementation
	 * will assume, that the attribute is represented using a single value.
	 * If this doesn't match your desired format,
	 * override this method (e.g. if you want a Date stored as ISO date and not
	 * as long).
	 * 
	 * @param attr
	 *            a representation in an xml doc. corresponding to this attr.
	 *            (already created, empty, only to be filled!)
	 */
	public void serialize(Attribute attr) {
		// Id and name come from the type, so attrType must already be set before serializing.
		attr.setId(this.getAttrType().getAttrID());
		attr.setName(this.getAttrType().getInternalName());
		ObjectFactory factory = new ObjectFactory();
		Value value = factory.createValue();
		// The whole attribute goes out as one string from get(); subclasses with other formats
		// override this method.
		value.setString(this.get());
		attr.setValue(value);

	}

	/**
	 * set the modified flag of the attribute
	 * 
	 * @param modified
	 *            true means modified
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	private boolean partOfCompundAttr = false;
	
	public void setPartOfCompundAttr(boolean in) {
		this.partOfCompundAttr= in;
	}
	
	public boolean isPartOfCompundAttr(){
		return(this.partOfCompundAttr);
	}

	/**
	 * Returns a fresh empty list on each call, so callers may modify it without affecting this
	 * attribute.
	 */
	public List<DA_DaishoAttr> getCompoundAttrList(){
		return(new ArrayList<DA_DaishoAttr>());
	}
	
	/**
	 * Set the default value flag.
	 * @param def true: attribute holds only a default value
	 */
	public void setDefault(boolean def){
		this.bDefault =def;
	}

	public String toString(){
		// Fails with a NullPointerException if attrType has not been assigned yet.
		return(this.getClass().getSimpleName()+": " + this.getType().getInternalName() + " [" + this.get() +"]" );
	}
	
	/**
	 * in certain scenarios, it is neccessary to backup the attributs value, but
	 * continue to be reference by controls etc.
	 * 
	 */
	public abstract void backupCurrentValues();
	/**
	 * Undoes backupCurrentValues, putting back the object that was in use when the backup was
	 * taken.
	 */
	public abstract void restoreValuesFromBackup();
}
