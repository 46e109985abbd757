package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.relations.Relationship_Registry;
import com.miberex.daisho.sync.xml.Attribute;
import com.miberex.daisho.sync.xml.ObjectFactory;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Note: 	This list is retrieved "lazily" meaning that objects in this list aren't loaded from the database
 * 			at construction time, but each time the list is accessed.
 */
public class DA_RelatedList extends DA_DaishoAttr
{
	/**
	 * Logger shared by every instance.
	 */
	private static Logger logger = Logger.getLogger(DA_RelatedList.class);
	
	private final RelationshipDef relationship;
	/**
	 * Starts as an empty list and is replaced by each fetch, so references handed out earlier go
	 * stale.
	 */
	private List<DO_DaishoObject> objects;
	
	
	public DA_RelatedList(DO_DaishoObject object,DA_DaishoAttrType attrType, RelationshipDef relationship)
	{
		super(object);
		this.attrType = attrType;
		objects = new LinkedList<DO_DaishoObject>();
		this.relationship = relationship;
		this.modified = false;
	}

	@Override
	public String get()
	{
		return "rel list";
	}
	
	public List<DO_DaishoObject> getObjects()
	{ // retrieves the list freshly from the database, unfiltered and unordered
	  return getObjects((FilterExpr)null, (IConcreteOrder)null);
	}
	
	public List<DO_DaishoObject> getObjects(FilterExpr filter)
	{
		return getObjects(filter,null);
	}
	
	public List<DO_DaishoObject> getObjects(IConcreteOrder order)
	{
		return getObjects(null,order);
	}
	
	/**
	 * When the fetch fails, an error is logged and rethrown as an unchecked exception.
	 */
	public List<DO_DaishoObject> getObjects(FilterExpr filter, IConcreteOrder order)
	{
		try
		{
			retrieveValueDeep(filter,order);
		}
		catch (SQLException e)
		{
			logger.error("Error during JIT-retrieving of a RelatedList!");
			throw new RuntimeException(e);
		}
		
		return objects;
	}
	
	/**
	 * Returns the objects of the last retrieval without querying the database again.
	 */
	public List<DO_DaishoObject> getLastRetreivedObjects()
	{
		return objects;
	}
	
	
	@Override
	public String getComponentValue(E_DaishoAttrComp component)
	{
		return get();
	}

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
	 * The N-side objects whose foreign key equals this owner's primary key are selected; a caller
	 * filter is ANDed on and cannot widen that.
	 */
	public void retrieveValueDeep(FilterExpr filter, IConcreteOrder order) throws SQLException
	{
		assert getDO_DaishoObject() != null;
		
		DO_DaishoObjectType foreignType = Relationship_Registry.getInstance().getPart(relationship.id, E_RelationshipPart.N);
		
		DA_ForeignKeyType foreignKeyField = foreignType.getForeignKeyType(relationship);
		
		FilterExpr appliedFilter = new BLeafFilter(foreignType.getAttrType(foreignKeyField.getAttrID()),E_FilterOp.EQ, getDO_DaishoObject().getPrimaryKey());
		
		if (filter != null)
			appliedFilter = new FilterComposition(appliedFilter,E_LogOp.AND,filter);
		
		objects = foreignType.getHandler().getAll(foreignType, appliedFilter, order);
	}
	
	/**
	 * The new object is not linked to the owner or stored; the caller must set the foreign key and
	 * save it.
	 */
	public DO_DaishoObject createRelatedObject()
	{
		DO_DaishoObjectType foreignType = Relationship_Registry.getInstance().getPart(relationship.id, E_RelationshipPart.N);
		return foreignType.createNewObj();		
	}
	
	@Override
	public int storeValue(PreparedStatement ps, int index) throws SQLException
	{
		return index;
	}
	
	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object)
	{
		return new DA_RelatedList(object, attrType, relationship);
	}
	
	@Override
	public void backupCurrentValues()
	{
		// backup doesn't make sense for a related list,
		// so this is a no operation

	}

	@Override
	public void restoreValuesFromBackup()
	{
		// also a no operation, see above
	}

	/**
	 * Deletes all DO_DaishoObjects from the DB, which are referenced on the N-side of the 1:N-relationship of this DA_RelatedList. If given, they are also filtered by the given filter expression.
	 * @param filter expression to filter for in the DB, can be null
	 * @param source who originated the operation, will be passed to the triggers called (optional, can be null)
	 * @return How many rows have been deleted
	 * @throws DaishoDB_Exception when can't be deleted (unique require, references etc)
	 */
	public int deleteReferencedObjects(FilterExpr filter, IObjectTypeListener source) throws DaishoDB_Exception
	{
		assert getDO_DaishoObject() != null;
		
		DO_DaishoObjectType foreignType = Relationship_Registry.getInstance().getPart(relationship.id, E_RelationshipPart.N);
		
		DA_ForeignKeyType foreignKeyField = foreignType.getForeignKeyType(relationship);
		
		FilterExpr appliedFilter = new BLeafFilter(foreignType.getAttrType(foreignKeyField.getAttrID()),E_FilterOp.EQ, getDO_DaishoObject().getPrimaryKey());
		logger.debug(appliedFilter.getExpression());
		if (filter != null)
			appliedFilter = new FilterComposition(appliedFilter,E_LogOp.AND,filter);
		
		return foreignType.getHandler().delete(foreignType, appliedFilter, source);
	}


	@Override
	public void serialize(Attribute attribute) {
		attribute.setId(this.getAttrType().getAttrID());
		attribute.setName(this.getAttrType().getInternalName());

		ObjectFactory factory = new ObjectFactory();
		List<com.miberex.daisho.sync.xml.Object> objectList = attribute.getObject();

		// Serializing always fetches fresh from the database.
		List<DO_DaishoObject> daishoObjects = this.getObjects();
		for (DO_DaishoObject daishoObject : daishoObjects) {
			com.miberex.daisho.sync.xml.Object object = factory.createObject();
			daishoObject.serialize(object);
			objectList.add(object);
		}
	}

}
