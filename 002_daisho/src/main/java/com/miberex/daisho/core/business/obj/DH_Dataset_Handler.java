/*
 * Queries datasets that belong to a contact, optionally narrowed by dataset type, and finds
 * contacts that own datasets matching a caller-supplied filter. Each thread gets its own handler
 * through getInstance, and with it its own prepared statements. These are built on the base class
 * connection and reused on later calls. Every query turns each result row into a fresh object via
 * createNewObj and load. An SQLException is logged and rethrown as a DBRuntimeException.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetType;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type.E_DaishoDatasetAttr;
import com.miberex.tools.DB.DBRuntimeException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_Dataset_Handler extends DH_DaishoObjectHandler {
	private DO_Dataset_Type objType = DO_Dataset_Type.getInstance();
	
	private static final Logger log = Logger.getLogger(DH_Dataset_Handler.class);
	
	/**
	 * multi threading helper structures - begin
	 */
	private static ConcurrentHashMap<Long,DH_Dataset_Handler> instanceMap = new ConcurrentHashMap<Long,DH_Dataset_Handler>();
	public static DH_Dataset_Handler getInstance() {
		DH_Dataset_Handler instance = null;
		Long threadID = Long.valueOf(Thread.currentThread().getId());
		instance = instanceMap.get(threadID);
		if (instance==null) {
			instance = new DH_Dataset_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	/**
	 * multi threading helper structures - end
	 */
	
	private PreparedStatement psGetDataSetsWithContactAndType = null;
	/**
	 * The first two statements are built once and stay open for the handler's lifetime. The third
	 * is rebuilt on each call because its SQL embeds the caller's filter.
	 */
	private PreparedStatement psGetDataSetsWithContact = null;
	private PreparedStatement psGetDataSetsFromString = null;
	private DH_Dataset_Handler() {
		
	}
	
	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}
	
	public List<DO_DaishoObject> getDataSets(DO_Contact contact, DatasetType type) {
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);				

		try {
			if(psGetDataSetsWithContactAndType == null){
				// These leaf filters carry no values, so their expressions hold placeholders that
				// are bound below on each call.
				DA_DaishoAttrType datasetType = this.objType.getAttrType(E_DaishoDatasetAttr.DATASET_TYPE);
				DA_DaishoAttrType contactType = this.objType.getAttrType(E_DaishoDatasetAttr.CONTACT);
				
				FilterExpr typeFilter = new BLeafFilter(datasetType, E_FilterOp.EQ);
				FilterExpr contactFilter = new BLeafFilter(contactType, E_FilterOp.EQ);
				
				// Contact comes first in the composition, which fixes the parameter order: the
				// contact's two key parts, then the type code.
				FilterExpr filter = new FilterComposition(contactFilter, E_LogOp.AND, typeFilter);
							
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ");
				sb.append(objType.getAttrListforSelect());
				sb.append(" FROM ");
				sb.append(objType.getSQLFullTablename());
				sb.append(" WHERE ");
				sb.append(filter.getExpression());

				String query = sb.toString();
				
				if(psGetDataSetsWithContactAndType==null)
					psGetDataSetsWithContactAndType = this.connection.prepareStatement(query);				
			}
			// Parameters are bound in expression order: node id, local object id, then type.code.
			// For example, a contact with key (3, 42) and a type with code 2 binds 3, 42, 2.
			int i = 1;
			psGetDataSetsWithContactAndType.setLong(i++, contact.getPrimaryKey().getNodeId());
			psGetDataSetsWithContactAndType.setLong(i++, contact.getPrimaryKey().getLocalObjId());
			psGetDataSetsWithContactAndType.setInt(i++, type.code);

			ResultSet rs =  psGetDataSetsWithContactAndType.executeQuery();
			
			if (rs != null) {
				DO_DaishoObject daishoObject = null;
				while (rs.next()) {
					daishoObject = this.objType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}			
			}
			// The result set is closed, but the statement is kept open for reuse by the next call.
			rs.close();		

		} catch (SQLException s) {
			log.error(s.getMessage(),s);
			// The SQLException is wrapped in an unchecked exception, so callers need no throws
			// clause, but no partial list is returned.
			throw new DBRuntimeException(s);				
		}
		return ret;		
	}
	
	public List<DO_Dataset> getDataSets(DO_Contact contact) {
		List<DO_Dataset> ret = new ArrayList<DO_Dataset>(5);				

		try {
			// Same shape as the two-argument query above, but filtered by contact only, so just
			// the two key parts are bound.
			if(psGetDataSetsWithContact == null){
				DA_DaishoAttrType contactType = this.objType.getAttrType(E_DaishoDatasetAttr.CONTACT);
				
				FilterExpr contactFilter = new BLeafFilter(contactType, E_FilterOp.EQ);
				
				FilterExpr filter = contactFilter;
							
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ");
				sb.append(objType.getAttrListforSelect());
				sb.append(" FROM ");
				sb.append(objType.getSQLFullTablename());
				sb.append(" WHERE ");
				sb.append(filter.getExpression());

				String query = sb.toString();
				
				if(psGetDataSetsWithContact==null)
					psGetDataSetsWithContact = this.connection.prepareStatement(query);				
			}
			int i = 1;
			psGetDataSetsWithContact.setLong(i++, contact.getPrimaryKey().getNodeId());
			psGetDataSetsWithContact.setLong(i++, contact.getPrimaryKey().getLocalObjId());

			ResultSet rs =  psGetDataSetsWithContact.executeQuery();
			
			if (rs != null) {
				DO_DaishoObject daishoObject = null;
				while (rs.next()) {
					daishoObject = this.objType.createNewObj();
					daishoObject.load(rs);
					// Each row is built by the dataset type, so it is cast to DO_Dataset for the
					// typed list.
					ret.add((DO_Dataset)daishoObject);
				}			
			}
			rs.close();		

		} catch (SQLException s) {
			log.error(s.getMessage(),s);
			throw new DBRuntimeException(s);				
		}
		return ret;		
	}
	
	/**
	 * Returns contacts, not datasets. A contact is returned only if one matching dataset refers
	 * to both its node id and its local id.
	 */
	public List<DO_DaishoObject> getDataSets(FilterExpr typeFilter) {
		DO_Contact_Type conType = DO_Contact_Type.getInstance();
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);

		// selects the contacts whose primary key columns appear in the datasets matching the filter
		try {
			String query = "";
			query = "SELECT " + conType.getAttrListforSelect() + " FROM " + conType.getSQLFullTablename();
			query += " WHERE EXISTS (";
			query += " SELECT 1";
			query += " FROM " + objType.getSQLFullTablename() + " WHERE (" + typeFilter.getExpression() + ")";
			// The correlation equates CONTACT's first and second columns with the contact table's
			// first and second primary key columns, so both parts of the key must match.
			query += " AND " + objType.getAttrType(E_DaishoDatasetAttr.CONTACT.def.getAttrID()).getSQL_ColumNames().get(0);
			query += " = " + conType.getSQLFullTablename() + "." + conType.getPrimaryKeyType().getSQL_ColumNames().get(0);
			query += " AND " + objType.getAttrType(E_DaishoDatasetAttr.CONTACT.def.getAttrID()).getSQL_ColumNames().get(1);
			query += " = " + conType.getSQLFullTablename() + "." + conType.getPrimaryKeyType().getSQL_ColumNames().get(1);
			query += " )";
			// A new statement is prepared on every call and replaces the field; the previous one
			// is closed first.
			if (psGetDataSetsFromString != null)
				psGetDataSetsFromString.close();
			psGetDataSetsFromString = this.connection.prepareStatement(query);
			log.debug(query);
			// No parameters are bound, so the caller's filter expression must carry its values
			// literally rather than as placeholders.
			ResultSet rs =  psGetDataSetsFromString.executeQuery();
			if (rs != null) {
				DO_DaishoObject daishoObject = null;
				while (rs.next()) {
					daishoObject = conType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}			
			}
			rs.close();		

		} catch (SQLException s) {
			log.error(s.getMessage(),s);
			throw new DBRuntimeException(s);				
		}
		return ret;		
	}
}
