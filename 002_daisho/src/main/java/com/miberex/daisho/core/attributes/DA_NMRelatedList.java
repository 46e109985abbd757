package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DH_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_RelationshipType;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.relations.Relationship_Registry;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Attribute for the objects joined to the owner through an N:M relationship object; nothing is
 * stored in the owner's own table, and pairs are fetched fresh on every read.
 */
public class DA_NMRelatedList extends DA_DaishoAttr
{
	
	private static Relationship_Registry rr = Relationship_Registry.getInstance();
	
	private final RelationshipDef relationship;
	private final E_RelationshipPart relSide;
	/**
	 * Holds the pairs from the last fetch; it stays null until the first fetch.
	 */
	private List<Pair<DO_Relationship, DO_DaishoObject>> objectRelationPairs;
	
	
	/* package private */
	DA_NMRelatedList(DO_DaishoObject object, DA_DaishoAttrType attrType, RelationshipDef relationship,  E_RelationshipPart relSide)
	{
		super(object);
		this.attrType = attrType;
		this.relationship = relationship;
		this.relSide = relSide;
		this.modified = false;
	}

	
	/**
	 * Triggers a database query just to build the text.
	 */
	@Override
	public String get()
	{
		return getObjectsInRelation().toString();
	}
	
	
	/**
	 * A SQL failure is printed and rethrown as an unchecked exception.
	 */
	public List<Pair<DO_Relationship, DO_DaishoObject>> getObjectsInRelation(FilterExpr filter, IConcreteOrder order)
	{
		try
		{
			retrieveValueDeep(filter,order);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return objectRelationPairs;
	}
	
	public List<Pair<DO_Relationship, DO_DaishoObject>> getObjectsInRelation()
	{
		return getObjectsInRelation(null);
	}
	
	public List<Pair<DO_Relationship, DO_DaishoObject>> getObjectsInRelation(FilterExpr filter)
	{
		return getObjectsInRelation(filter,null);
	}
	
	
	@Override
	public String getComponentValue(E_DaishoAttrComp component)
	{
		return get();
	}

	/**
	 * Nothing to read here, since this attribute has no column of its own.
	 */
	@Override
	public void retrieveValue(ResultSet rs) throws SQLException
	{}
	
	@Override
	public void retrieveValueDeep() throws SQLException
	{
		retrieveValueDeep(null);
	}
	
	public void retrieveValueDeep(FilterExpr filter) throws SQLException
	{
		retrieveValueDeep(filter,null);
	}
		
	/**
	 * The handler of the relationship object type is asked for all pairs seen from the other side,
	 * keyed by this object's primary key.
	 */
	public void retrieveValueDeep(FilterExpr filter, IConcreteOrder order) throws SQLException
	{
		// we need to ask the appropriate relationship-object-handler
		DO_DaishoObjectType type = rr.getPart(relationship.id, E_RelationshipPart.REL_OBJECT_TYPE);		
		DH_RelationshipHandler relHandler = (DH_RelationshipHandler)type.getHandler();

		objectRelationPairs = relHandler.getAllFromSide(E_RelationshipPart.invert(relSide),getDO_DaishoObject().getPrimaryKey(),filter,order);
	}

	/**
	 * Writes no parameter and returns the index unchanged, since there is no column for it.
	 */
	@Override
	public int storeValue(PreparedStatement ps, int index) throws SQLException
	{
		return index;
	}

	/**
	 * Creates a new relation object and inserts it into the database, thus effectively creating a relation between the two objects.
	 * 
	 * @see #storeRelation(DO_DaishoObject, DO_Relationship, boolean) for details.
	 * 
	 * @param otherObject object one would like to add to the relation
	 * @param notify whether the registered object listeners should be notified on the store operation
	 * @throws DaishoDB_Exception if store of the new relation fails
	 */
	public void storeRelation(DO_DaishoObject otherObject, boolean notify) throws DaishoDB_Exception
	{				
		// Makes a new, empty relationship object and passes it to the checking overload.
		storeRelation(otherObject, ((DO_RelationshipType)rr.getPart(relationship.id, E_RelationshipPart.REL_OBJECT_TYPE)).createNewObj(),notify);
	}
	
	/**
	 * Stores a new relationship entry into the database connecting this object and the object given as parameter, thus effectively creating a relation between the two objects.
	 * 
	 * The given relationObj has to be of the relationship-object type of this relation, and otherObject of the type
	 * on the other side of the relation; otherwise an IllegalArgumentException is thrown.
	 * 
	 * The primary-keys of the given dao-objects have to set correctly/saved before this operation.
	 * 
	 * The optional backreference (if specified in the daishodatatype of the relationObject) is not updated.
	 * 
	 * @param otherObject object one would like to add to the relation
	 * @param relationObj object containing the actual relationship data, type has to match the relationship-type of the relation
	 * @param notify whether the registered object listeners should be notified on the store operation
	 * 
	 * @throws DaishoDB_Exception when DB operation fails
	 */
	public void storeRelation(DO_DaishoObject otherObject, DO_Relationship relationObj, boolean notify) throws DaishoDB_Exception
	{
		// Object types are compared by identity, so both must be the exact instances the registry
		// holds for this relationship.
		if ((otherObject.getObjectType() == rr.getPart(relationship.id, E_RelationshipPart.invert(relSide))) &&
			(relationObj.getObjectType() == rr.getPart(relationship.id, E_RelationshipPart.REL_OBJECT_TYPE)))
		{
			// The left key must always hold the LEFT object, so the keys are swapped when this
			// attribute sits on the right side.
			if (relSide == E_RelationshipPart.LEFT)
				storeRelation(getDO_DaishoObject().getPrimaryKey(),otherObject.getPrimaryKey(),relationObj,notify);
			else
				storeRelation(otherObject.getPrimaryKey(),getDO_DaishoObject().getPrimaryKey(),relationObj,notify);
		}
		else
			throw new IllegalArgumentException();
	}
	
	
	/**
	 * The caller must set up the keys already; this only writes them into the relation object and
	 * stores it.
	 */
	private void storeRelation(PrimaryKey leftKey, PrimaryKey rightKey, DO_Relationship relationObj, boolean notify) throws DaishoDB_Exception
	{				
		relationObj.setKeyLeft(leftKey);
		relationObj.setKeyRight(rightKey);
		
		if (notify)
			rr.getPart(relationship.id, E_RelationshipPart.REL_OBJECT_TYPE).getHandler().store(relationObj, null);
		else
			rr.getPart(relationship.id, E_RelationshipPart.REL_OBJECT_TYPE).getHandler().store_dont_notify(relationObj);
	}
	
	/**
	 * Deletes the relationship entry from the database that connects this object and the object given as parameter.
	 * @param otherObject object to delete the relationship to
	 * @return true if relationship has been deleted successfully
	 */
	public boolean deleteRelation(DO_DaishoObject otherObject)
	{		
		if (otherObject.getObjectType() != rr.getPart(relationship.id, E_RelationshipPart.invert(relSide)))
			throw new IllegalArgumentException();
		
		if (relSide == E_RelationshipPart.LEFT)
			return deleteRelation(getDO_DaishoObject().getPrimaryKey(),otherObject.getPrimaryKey());
		else
			return deleteRelation(otherObject.getPrimaryKey(),getDO_DaishoObject().getPrimaryKey());
	}
		
	
	/**
	 * Returns false when no relation joins the two keys or when the lookup or delete fails;
	 * failures are only printed.
	 */
	private boolean deleteRelation(PrimaryKey leftKey, PrimaryKey rightKey)
	{
				
		try
		{
			// first get the relation
			DO_Relationship rel = ((DO_RelationshipType)(rr.getPart(relationship.id, E_RelationshipPart.REL_OBJECT_TYPE))).getHandler().getOne(leftKey,rightKey);
			
			if (rel == null)
				return false;
			else
			{
				rel.getObjectType().getHandler().delete(rel, null);
				return true;
			}
			
		}
		catch (DaishoDB_Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * The clone starts empty, as the pairs are fetched again on demand.
	 */
	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object)
	{
		return new DA_NMRelatedList(object, attrType, relationship, relSide);
	}
	
	@Override
	public void backupCurrentValues()
	{ // nothing to do here
	}

	@Override
	public void restoreValuesFromBackup()
	{ // nothing to do here
	}


	/**
	 * Only the related objects go into the output; the relationship objects and their data are
	 * left out.
	 */
	@Override
	public void serialize(Attribute attribute) {
		attribute.setId(this.getAttrType().getAttrID());
		attribute.setName(this.getAttrType().getInternalName());

		ObjectFactory factory = new ObjectFactory();
		List<com.miberex.daisho.sync.xml.Object> objectList = attribute.getObject();

		List<Pair<DO_Relationship, DO_DaishoObject>> pairs = this.getObjectsInRelation();
		for (Pair<DO_Relationship, DO_DaishoObject> pair : pairs) {
			com.miberex.daisho.sync.xml.Object object = factory.createObject();
			DO_DaishoObject daishoObject = pair.getE2();
			daishoObject.serialize(object);
			objectList.add(object);
		}
	}

}
