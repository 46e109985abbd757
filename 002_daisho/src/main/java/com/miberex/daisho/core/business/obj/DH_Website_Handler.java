/*
 * Loads website records for the Daisho model, either all websites of a dataset or those whose
 * address matches a string under a chosen operator. Each result row is loaded into a new object
 * from the website type. Handlers are kept one per thread. The dataset statement is prepared once
 * and reused, while the address statement is closed and rebuilt on every call.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_Website_Handler extends DH_DaishoObjectHandler {

	private static final Logger log = Logger.getLogger(DH_Website_Handler.class);
	private DO_Website_Type objType;

	private DH_Website_Handler(){
		objType = DO_Website_Type.getInstance();
	}

	/**
	 * Thread ID to handler; the prepared statements on each handler are used only by the thread
	 * that owns it.
	 */
	private static ConcurrentHashMap<Long, DH_Website_Handler> instanceMap = new ConcurrentHashMap<Long, DH_Website_Handler>();

	public static DH_Website_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();

		DH_Website_Handler instance = instanceMap.get(threadID);
		if( instance== null ){
			instance = new DH_Website_Handler();
			instanceMap.put(threadID,instance);
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}


	private PreparedStatement psGetWebsites = null;

	/**
	 * Prepared on the first call and rebound afterwards. A SQLException is logged and yields the
	 * rows collected so far, usually none.
	 */
	public List<DO_DaishoObject> getWebsites(DO_Dataset dataset){
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);

		try {
			if(psGetWebsites == null){

				FilterExpr filter = new BLeafFilter(objType.getAttrType(DO_Website_Type.E_DaishoWebsiteAttr.DATASET.def.getAttrID()), E_FilterOp.EQ);
				String query = new StringBuilder().append("SELECT ").append(objType.getAttrListforSelect()).append(" FROM ").append(objType.getSQLFullTablename()).append(" WHERE ").append(filter.getExpression()).toString();

				if(psGetWebsites == null)
					psGetWebsites = this.connection.prepareStatement(query);
			}
			int i = 1;
			// The dataset key filter takes node ID, then local object ID, in that placeholder
			// order.
			psGetWebsites.setLong(i++, dataset.getPrimaryKey().getNodeId());
			psGetWebsites.setLong(i++, dataset.getPrimaryKey().getLocalObjId());

			ResultSet rs = psGetWebsites.executeQuery();
			if(rs != null){
				while(rs.next()){
					DO_DaishoObject daishoObject = objType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}
			}
			rs.close();
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
		}

		return ret;
	}

	private PreparedStatement psGetWebsitesFromName = null;

	/**
	 * The operator changes the SQL text, so the previous statement is closed, and a failure to
	 * close is only logged, before a new one is prepared. Errors return an empty or partial list.
	 */
	public List<DO_DaishoObject> getWebsites(String site, E_FilterOp op){
		if(psGetWebsitesFromName != null){
			try {
				psGetWebsitesFromName.close();
			} catch (SQLException s) {
				log.error(s.getMessage());
			}
		}
		psGetWebsitesFromName = null;	
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);

		try {
			// LIKE and NOT_LIKE get wildcards on both sides, so "example" becomes "%example%" and
			// matches any address containing it. Other operators compare the string exactly as
			// given.
			if(op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE)
				site = new StringBuilder().append("%").append(site).append("%").toString();

			FilterExpr filter = new BLeafFilter(objType.getAttrType(DO_Website_Type.E_DaishoWebsiteAttr.WEBSITE_ADDRESS.def.getAttrID()), op);
			String query = new StringBuilder().append("SELECT ").append(objType.getAttrListforSelect()).append(" FROM ").append(objType.getSQLFullTablename()).append(" WHERE ").append(filter.getExpression()).toString();


			psGetWebsitesFromName = this.connection.prepareStatement(query);
			psGetWebsitesFromName.setString(1, site);

			ResultSet rs = psGetWebsitesFromName.executeQuery();
			if(rs != null){
				while(rs.next()){
					DO_DaishoObject daishoObject = objType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}
			}
			rs.close();
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
		}

		return ret;
	}

}
