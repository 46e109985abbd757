/*
 * Loads email objects from the database, either through the inherited getAll or, for a single
 * dataset, through a prepared statement that is built on the first call and then reused.
 * build_query_string replaces the base query with a SELECT that left outer joins each email to its
 * dataset and joins that dataset to its contact, then appends an optional WHERE and ORDER BY.
 * getEmails binds the dataset's two-part primary key, node id and then local object id, and loads
 * one email object per result row.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handles all DAOs for Emails. 
 *
 */
public class DH_Email_Handler extends DH_DaishoObjectHandler{
	
	private static final Logger log = Logger.getLogger(DH_Email_Handler.class);
	
	/**
	 * The three type singletons are fetched once; build_query_string takes their attribute types
	 * and full table names to write the joins.
	 */
	private static final DO_Email_Type emailType = DO_Email_Type.getInstance();
	private static final DO_Dataset_Type datasetType = DO_Dataset_Type.getInstance();
	private static final DO_Contact_Type contactType = DO_Contact_Type.getInstance();
	
	// Singleton
	private static DH_Email_Handler instance = null;
	/**
	 * Creates the single handler on the first call and returns that same instance afterwards.
	 */
	public static DH_Email_Handler getInstance() {
		if (instance == null)
			instance = new DH_Email_Handler();
		return instance;
	}
	
	
	@Override
	public DO_DaishoObjectType getType() {
		return emailType;
	}
	
	/**
	 * getAll returns generic objects, so each one is cast to DO_Email; this assumes
	 * getAll(emailType) yields only emails. A DaishoDB_Exception is only printed and is not
	 * rethrown.
	 */
	public List<DO_Email> getAllEmails(){
		List<DO_DaishoObject> list = null;
		try {
			list = getAll(emailType);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		List<DO_Email> contactList = new ArrayList<DO_Email>(list.size());
		for (DO_DaishoObject item : list) {
			contactList.add((DO_Email)item);
		}
		return contactList;
	}
	
	
	
	/**
	 * With filter F and order O the result is "SELECT * FROM <email> LEFT OUTER JOIN <dataset> ON
	 * <emailFK=datasetPK> LEFT OUTER JOIN <contact> ON <datasetFK=contactPK> WHERE (F) ORDER BY
	 * O". Either clause is left out when its argument is null.
	 */
	@Override
	protected String build_query_string(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order){

		// build attrsTypes
		
		DA_DaishoAttrType emailDatasetFK = emailType.getAttrType(DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID());
		DA_DaishoAttrType datasetContactFK = datasetType.getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT.def.getAttrID());
		DA_DaishoAttrType datasetPK = datasetType.getAttrType(DO_DaishoObjectType.E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID());
		DA_DaishoAttrType contactPK = contactType.getAttrType(DO_DaishoObjectType.E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID());
		
		// Each AttrFilter pairs a foreign-key attribute with the primary key it points to, giving
		// the ON condition. Because the joins are outer, emails with no dataset, or datasets with
		// no contact, still appear with null columns.
		AttrFilter datasetJoinFilter = new AttrFilter(emailDatasetFK, datasetPK);
		AttrFilter contactJoinFilter = new AttrFilter(datasetContactFK, contactPK);
		
		String query = " SELECT * FROM " + emailType.getSQLFullTablename() 
						+" LEFT OUTER JOIN " + datasetType.getSQLFullTablename() +" ON " + datasetJoinFilter.getExpression()
						+" LEFT OUTER JOIN " + contactType.getSQLFullTablename() +" ON " + contactJoinFilter.getExpression();
		
		
		// add filter expression if necessary
		if (filter != null){
			// The parentheses keep the caller's filter as a single condition, even if it contains
			// OR.
			query += " WHERE (" + filter.getExpression() + ")";
		}
		// add order expression if necessary
		if (order != null){
			query += " ORDER BY " + order.getExpression();
		}		

		return query;
	}
	
	/**
	 * Shared by every call to getEmails: it is prepared once, and only its parameters change
	 * between calls.
	 */
	private PreparedStatement psGetEmails = null;	
	
	/** 
	 * Returns a list of all email belonging to a dataset.
	 * @param dataset the dataset for which we have to find all emails.
	 * @return a list of emails belonging to a particular dataset
	 */	
	public List<DO_DaishoObject> getEmails(DO_Dataset dataset){
	    // The capacity of 5 only sizes the list; it grows as rows arrive.
	    List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);
	    try{
			if (psGetEmails == null){

				//create prepared Statement
				FilterExpr filter = new BLeafFilter(emailType.getAttrType(DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID()), E_FilterOp.EQ);
				// The EQ leaf filter on the DATASET attribute supplies the WHERE placeholders. Two
				// values are bound below, so the expression must contain exactly two, in node-id
				// then local-id order.
				String query = "SELECT " + emailType.getAttrListforSelect() +
		        		" FROM " + emailType.getSQLFullTablename() +
						" WHERE " + filter.getExpression();

				if (psGetEmails == null){
					psGetEmails = daishoConnection.getConnection().prepareStatement(query);
				}
			}
						
			
			{//fill parameter
				// JDBC parameter indexes start at 1; the increment keeps the node id and the local
				// id in placeholder order.
				int i = 1;
				psGetEmails.setLong(i++, dataset.getPrimaryKey().getNodeId());
				psGetEmails.setLong(i++, dataset.getPrimaryKey().getLocalObjId());
			}			

			ResultSet rs = psGetEmails.executeQuery();
	        if (rs != null) {	
	            while (rs.next()) {
	            	// Each row gets a new email object, which reads its columns from the current
	            	// cursor position.
	            	DO_DaishoObject daishoObject = emailType.createNewObj();
	            	daishoObject.load(rs);
					ret.add(daishoObject);
	            }
	        }
			// Only reached when the query succeeded; on an SQLException the result set is left
			// open.
			rs.close();
		}catch(SQLException s)	{
		    log.error(s.getMessage());
		    s.printStackTrace(); 
		    // Rethrown unchecked, with the SQLException kept as its cause, so callers need not
		    // declare SQL errors.
		    throw new RuntimeException("Could not load emails of dataset", s);
		}	
		return ret;
	}	
}
