/*
 * Base class for handlers of relationship records, each of which links a left object to a right
 * object through the foreign-key attributes FK_LEFT and FK_RIGHT. Subclasses supply the
 * relationship record type and the RelationshipDef. getAllFromSide uses that def with the
 * Relationship_Registry to find the object type on one side, runs a join query on the inherited
 * connection and loads each row into a relationship and object pair. The other methods filter on
 * one or both foreign keys and hand the filter to the inherited getAll and deleteAll.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.relations.Relationship_Registry;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract  class DH_RelationshipHandler extends DH_DaishoObjectHandler
{
	/**
	 * Maps a side to the relationship attribute that holds the key of the object on that side:
	 * LEFT gives FK_LEFT and RIGHT gives FK_RIGHT.
	 */
	public DA_DaishoAttrType getFKAttrFromSide(E_RelationshipPart side)
	{
		switch(side)
		{
			case LEFT:
				return getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID());
			case RIGHT:
				return getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID());
		}
		// Reached only by an enum constant other than LEFT or RIGHT; a null side already fails in
		// the switch with a NullPointerException.
		throw new IllegalArgumentException();
	}
	
	@Override
	abstract public DO_RelationshipType getType();
	/**
	 * The registry looks up the object type on each side by this definition's id.
	 */
	protected abstract RelationshipDef getRelation();
	
	/**
	 * Returns the objects on the given side that are linked to the object with this key on the
	 * opposite side, each paired with its relationship record. For example, side RIGHT and key K
	 * joins the relationship table to the right type's table on FK_RIGHT equal to the right type's
	 * primary key, and keeps rows where FK_LEFT equals K and the caller's filter also holds.
	 */
	public List<Pair<DO_Relationship,DO_DaishoObject>> getAllFromSide(E_RelationshipPart side, PrimaryKey key, FilterExpr filter, IConcreteOrder order) throws SQLException
	{
		Relationship_Registry rr = Relationship_Registry.getInstance();
		DO_DaishoObjectType sideType= rr.getPart(getRelation().id, side);
		String attrList1 = this.getType().getAttrListforSelect();
		String attrList2 = sideType.getAttrListforSelect();
		// The comma is added only when both select lists are non-empty, so an empty list on either
		// side leaves no dangling comma.
		String query = "SELECT "+attrList1+((attrList1.equals( "")||attrList2.equals( "")) ? "" : ", ") + attrList2+ " FROM "+this.getType().getSQLFullTablename()
						+" INNER JOIN " + sideType.getSQLFullTablename()
						+" ON " + new AttrFilter(getFKAttrFromSide(side),sideType.getPrimaryKeyType()).getExpression()
						+ " WHERE "	+ new FilterComposition(new BLeafFilter(getFKAttrFromSide(E_RelationshipPart.invert(side)), E_FilterOp.EQ, key), E_LogOp.AND, filter).getExpression();
		// Without an order the rows come back in whatever order the database returns them.
		if(order != null)
		{
			query += " ORDER BY " +order.getExpression();
		}
		ResultSet rs = null;
		try
		{
			rs=  DBUtils.executeQuery(connection,query);
			// The fetch size only sets the starting capacity, and the list grows as rows are
			// added.
			List<Pair<DO_Relationship,DO_DaishoObject>> retList = new ArrayList<Pair<DO_Relationship,DO_DaishoObject>> (rs.getFetchSize());
			while(rs.next())
			{
				// Both objects load from the same row, so the select list must hold the columns of
				// both types.
				DO_Relationship daishoRelationship= this.getType().createNewObj();
				daishoRelationship.load(rs);
				DO_DaishoObject daishoObject = sideType.createNewObj();
				daishoObject.load(rs);
				retList.add(new Pair(daishoRelationship,daishoObject));
			}
			return retList;
		}catch (SQLException e)
		{
			e.printStackTrace();
			// The SQLException is rethrown wrapped. The finally block still closes the result set,
			// and that close can itself throw the SQLException the method declares.
			throw new DaishoDB_Exception(e);
		}finally
		{
			if(rs != null)
			{
				rs.close();
			}
		}
		
	}
	/**
	 * Finds the relationship record for exactly this left and right pair. It returns null when
	 * there is none, the record when there is one, and throws when more than one record links the
	 * same pair.
	 */
	public DO_Relationship getOne(PrimaryKey leftKey,PrimaryKey rightKey) throws DaishoDB_Exception
	{
		List<DO_DaishoObject> list = this.getAll(this.getType(),new FilterComposition(new BLeafFilter(getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID()), E_FilterOp.EQ, leftKey), E_LogOp.AND, new BLeafFilter(getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID()), E_FilterOp.EQ, rightKey)));
		if(list.size() == 1)
		{
			return list.toArray(new DO_Relationship[1])[0];
		}else if(list.size() == 0 )
		{
			return null;
		}else
		{
			throw new DaishoDB_Exception("received multiple relationship objects belong to one pair of objects!");
			
		}
		
	}
	/**
	 * Get all relationship that link to this key on left side
	 * @param leftKey
	 * @return
	 * @throws DaishoDB_Exception
	 */
	public List<DO_DaishoObject> getRelationshipsToLeftKey(PrimaryKey leftKey)throws DaishoDB_Exception
	{
		// Only FK_LEFT is matched, so every record from this left object is returned whatever its
		// right side is.
		FilterExpr leftKeyFilter =new BLeafFilter(getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID()), E_FilterOp.EQ, leftKey); 
		return getAll(getType(),leftKeyFilter);
	}
	/**
	 * Get all relationship that link to this key on right side
	 * @param rightKey
	 * @return
	 * @throws DaishoDB_Exception 
	 */
	public List<DO_DaishoObject> getRelationshipsToRightKey(PrimaryKey rightKey) throws DaishoDB_Exception
	{
		// Only FK_RIGHT is matched, so every record to this right object is returned whatever its
		// left side is.
		FilterExpr rightKeyFilter =new BLeafFilter(getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID()), E_FilterOp.EQ, rightKey); 
		return getAll(getType(),rightKeyFilter);
	}
	/**
	 * Delete the relation that exists for pair left - right
	 * @param left
	 * @param right
	 * @throws DaishoDB_Exception 
	 */
	public void deleteRelation(DO_DaishoObject left,DO_DaishoObject right) throws DaishoDB_Exception
	{
		// Both foreign keys must match, so only records that link this exact pair are deleted.
		FilterExpr filter =new FilterComposition(new BLeafFilter(getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID()), E_FilterOp.EQ, left.getPrimaryKey()),
											 E_LogOp.AND, new BLeafFilter(getType().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID()), E_FilterOp.EQ, right.getPrimaryKey())); 
		this.deleteAll(getType(), filter, null);
	}
}
