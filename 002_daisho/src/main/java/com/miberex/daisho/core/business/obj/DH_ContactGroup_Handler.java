/*
 * Gives each thread its own contact group handler and adds queries the generic handler lacks: a
 * group's filter definitions, a group looked up by its two-part key, and the contacts linked to a
 * group through the relationship table. Each query is built as SQL text from type metadata and run
 * on the inherited connection, and matching rows are loaded into fresh objects of the matching
 * type. Paged reads are wrapped in a contact-group page handler.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Functionality specific for the handling of contact groups.
 */
public class DH_ContactGroup_Handler extends DH_DaishoObjectHandler {
	private DO_ContactGroup_Type objType;

	private DH_ContactGroup_Handler() {
		objType = DO_ContactGroup_Type.getInstance();
	}
	
	private static ConcurrentHashMap<Long , DH_ContactGroup_Handler> instanceMap = new ConcurrentHashMap<Long , DH_ContactGroup_Handler>();
	/**
	 * @return the instance
	 */
	public static DH_ContactGroup_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();

		// Only the calling thread writes its own key, so the get-then-put cannot give one thread
		// two handlers.
		DH_ContactGroup_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_ContactGroup_Handler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}
	
	/**
	 * @return The filters owned by the specified contact group passed.
	 */
	public List<DO_DaishoObject> getFilters(DO_ContactGroup contactGroup) {
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);
		DO_FilterDef_Type filterType = DO_FilterDef_Type.getInstance();
		String query = "";
		
		// get the group primary key for use in the query
		PrimaryKey key = contactGroup.getPrimaryKey();
		// Joins node id and local id with a comma and splits them again, giving two parts in key
		// order; the second keeps a leading space, e.g. key 3/17 gives "3" and " 17", which the
		// SQL comparison accepts.
		String []groupLoid = (key.getNodeId() + ", " + key.getLocalObjId()).split(","); 
		// Split on commas, this is expected to give the node id column and then the local id
		// column, matching the order of groupLoid.
		String []filterLoid = filterType.getAttrType(DO_FilterDef_Type.E_DaishoFilterDefAttr.CONTACT_GROUP.def.getAttrID()).
		     getSQL_ColumnString().split(",");
		
		// build query
		query += " SELECT " + filterType.getAttrListforSelect();
		query += " FROM " + filterType.getSQLFullTablename();
		// With the example key the conditions read first column = 3 and second column = 17, so
		// only filter definitions that point at this group are selected.
		query += " WHERE (" + filterLoid[0] + " = " + groupLoid[0] +  ")";
		query += " AND (" + filterLoid[1] + " = " + groupLoid[1] +  ")";
		
		try {
			ResultSet rs = DBUtils.executeQuery(connection, query);
			if (rs != null) {
				// Each row becomes a new filter definition object; on SQLException the trace is
				// printed and the rows read so far are returned, so an empty list means either no
				// rows or an early failure.
				while (rs.next()) {
					DO_DaishoObject daishoContact = filterType.createNewObj();
					daishoContact.load(rs);
					ret.add(daishoContact);					
				}
			}
			// Close only when executeQuery returned a result set.
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException s) {
			s.printStackTrace();
		}
		
		return ret;	
	}
	
	/**
	 * Method returns DO_ContactGroup from database.
	 * @param nId associated node id.
	 * @param oId associated object id.
	 * @return DO_ContactGroup, or null if none is found.
	 */
	public DO_ContactGroup getGroup(String nId, String oId) {
		// Splits into the node id column and the local id column, in that order.
		String []columns = objType.getPrimaryKeyType().getSQL_ColumnString().split(",");
		
		// execute
		try {
			// build query
			long nodeId = Long.parseLong(nId.trim());
			// Both ids are trimmed and parsed to long, so only numbers reach the SQL text; input
			// like "abc" throws NumberFormatException, which is caught below, and the method
			// returns null.
			long localObjId = Long.parseLong(oId.trim());
			String query = "SELECT " + objType.getAttrListforSelect() + " FROM " + 
			               objType.getSQLFullTablename() + " WHERE " + columns[0] + " = " + nodeId + " AND " + 
			               columns[1] + " = " + localObjId;
			
			ResultSet rs = DBUtils.executeQuery(connection, query);
			// Only the first matching row is used, and the result set is closed before it is
			// returned.
			if (rs!= null && rs.next()) {
				DO_ContactGroup daishoContact = (DO_ContactGroup)objType.createNewObj();
				daishoContact.load(rs);
				rs.close();
				return daishoContact;
			}
			rs.close();					
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return null;
	}	
	
	/**
	 * @return The contacts belonging to the passed group.
	 */
	public List<DO_Contact> getContacts(DO_ContactGroup contactGroup) {
		List<DO_Contact> ret = new ArrayList<DO_Contact>(5);
		DO_ContactGroup_Contact_RelationshipType contactGroupRelType = DO_ContactGroup_Contact_RelationshipType.getInstance();
		DO_Contact_Type contactType = DO_Contact_Type.getInstance();
		AttrFilter contactGroup_contactGroupRel_joinFilter = new AttrFilter(objType.getPrimaryKeyType(), 
				contactGroupRelType.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID()));
		// Together with the previous join this links group key to the relationship's left key and
		// the relationship's right key to the contact key, so the path runs group, relationship
		// row, contact.
		AttrFilter contactGroupRel_contact_joinFilter = new AttrFilter(contactType.getPrimaryKeyType(), 
				contactGroupRelType.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID()));
		FilterExpr groupFilter =  new BLeafFilter(objType.getPrimaryKeyType(), 
				E_FilterOp.EQ, contactGroup.getPrimaryKey());
		String query = "";
		
		// Only contact columns are selected, so each joined row loads directly into a DO_Contact;
		// a group with no relationship rows gives an empty list.
		query += "SELECT " + contactType.getAttrListforSelect() + "\n";
		query += "FROM " + objType.getSQLFullTablename() + "\n";
		query += "INNER JOIN " + contactGroupRelType.getSQLFullTablename() + "\n";
		query += "ON " + contactGroup_contactGroupRel_joinFilter.getExpression() + "\n";
		query += "INNER JOIN " + contactType.getSQLFullTablename() + "\n";
		query += "ON " + contactGroupRel_contact_joinFilter.getExpression() + "\n";
		query += "WHERE " + groupFilter.getExpression();
		
		try {
			ResultSet rs = DBUtils.executeQuery(connection, query);
			if (rs != null) {
				while (rs.next()) {
					DO_Contact daishoContact = contactType.createNewObj();
					daishoContact.load(rs);
					ret.add(daishoContact);					
				}
			}
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException s) {
			s.printStackTrace();
		}
		
		return ret;	
	}
	
	@Override
	public ContactGroupPageHandler openPageHandler(DO_DaishoObjectType objType,
			FilterExpr filter, 
			IConcreteOrder order, 
			int pageSizeHint, 
			DBConnectionType connType) 
		throws DaishoDB_Exception 
	{
		// The objType parameter shadows the field, so the query and the page handler use the
		// caller's type, which need not be the contact group type.
		String query = build_query_string(objType, filter, order);
		ContactGroupPageHandler ret = 
			new ContactGroupPageHandler(new PageHandler(query, objType, pageSizeHint, connType));
		
		// Add to list of pages handlers of which it is a member.
		pageHandlers.add(ret);
		
		return ret;
	}	
}
