/*
 * Loads telephone records for the Daisho object model and returns each row as a fresh object built
 * by the telephone type. Rows can be looked up by owning dataset, by dataset plus telephone type,
 * or by a phone number split into country code, city code and local number. Each thread gets its
 * own handler from getInstance, and every prepared statement is held on that handler. The dataset
 * and dataset-plus-type statements are prepared on first use and then reused. The number lookup is
 * rebuilt on each call because its comparison operator can change.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_Telephone_Handler extends DH_DaishoObjectHandler {

	/**
	 * Shared by all handler instances; it supplies the select list, the table name, the attribute
	 * types used in filters, and the empty objects that rows are loaded into.
	 */
	private static DO_Telephone_Type objType = DO_Telephone_Type.getInstance();
	private static final Logger log = Logger.getLogger(DH_Telephone_Handler.class);


	private DH_Telephone_Handler(){}


	/**
	 * Resolved once when the class loads, so getPhones does not look the attributes up again on
	 * every call.
	 */
	private static final DA_DaishoAttrType PHONE_DATASET_KEY = DO_Telephone_Type.getInstance().getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID());
	private static final DA_DaishoAttrType PHONE_TYPE_ATTR = objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_TYPE.def.getAttrID());

	/**
	 * Maps a thread ID to that thread's handler; entries are added on first request and this class
	 * never removes them.
	 */
	private static ConcurrentHashMap<Long, DH_Telephone_Handler> instanceMap = new ConcurrentHashMap<Long, DH_Telephone_Handler>();

	/**
	 * Returns the same instance for repeated calls on one thread, so the statements cached on it
	 * are used by that thread alone.
	 */
	public static DH_Telephone_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();
		
		DH_Telephone_Handler instance = instanceMap.get(threadID);
		if( instance== null ){
			instance = new DH_Telephone_Handler();
			instanceMap.put(threadID,instance);
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}


	private PreparedStatement psGetTelephones = null;

	/**
	 * Prepares the dataset query on the first call, then rebinds and reruns it for each dataset.
	 * The list starts at capacity 5 but grows as needed.
	 */
	public List<DO_DaishoObject> getTelephones(DO_Dataset dataset){
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);

		try {
			if(psGetTelephones == null){

				FilterExpr filter = new BLeafFilter(objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID()), E_FilterOp.EQ);
				String query = new StringBuilder().append("SELECT ").append(objType.getAttrListforSelect()).append(" FROM ").append(objType.getSQLFullTablename()).append(" WHERE ").append(filter.getExpression()).toString();

				if(psGetTelephones == null)
					psGetTelephones = this.connection.prepareStatement(query);
			}
			int i = 1;
			// The dataset key filter takes two placeholders, node ID and then local object ID, so
			// this binding order must match the key's column order in the filter expression.
			psGetTelephones.setLong(i++, dataset.getPrimaryKey().getNodeId());
			psGetTelephones.setLong(i++, dataset.getPrimaryKey().getLocalObjId());

			ResultSet rs = psGetTelephones.executeQuery();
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

	private PreparedStatement psGetPhones = null;

	/**
	 * Unlike getTelephones, a failure here is rethrown as DaishoDB_Exception. The statement is
	 * prepared once and then rebound on every call.
	 */
	public List<DO_DaishoObject> getPhones(PrimaryKey primaryKey, DO_Dataset.DatasetDetailType type) throws DaishoDB_Exception{
		List<DO_DaishoObject> list = new ArrayList<DO_DaishoObject>(50);
		if(psGetPhones == null)
			psGetPhones = prepGetPhonesPS();
		// Binding happens outside the try block because setGetPhonesParams already converts
		// SQLException into DaishoDB_Exception.
		setGetPhonesParams(primaryKey, type);

		try {
			ResultSet rs = psGetPhones.executeQuery();
			while(rs.next()){
				DO_DaishoObject daishoObject = DO_Telephone_Type.getInstance().createNewObj();
				daishoObject.load(rs);
				list.add(daishoObject);
			}
			rs.close();
		} catch (SQLException s) {
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		return list;
	}

	/**
	 * Fills the three placeholders in the order the AND filter produces them: node ID and local
	 * object ID for the dataset key, then the detail type's integer typeCode.
	 */
	private void setGetPhonesParams(PrimaryKey primaryKey, DO_Dataset.DatasetDetailType type) throws DaishoDB_Exception {
		int i = 1;
		try {
			psGetPhones.setLong(i++,primaryKey.getNodeId());
			psGetPhones.setLong(i++,primaryKey.getLocalObjId());
			psGetPhones.setInt(i++, type.typeCode);
		} catch (SQLException s) {
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
	}

	/**
	 * Builds the query WHERE dataset = ? AND telephone type = ? and stores the prepared statement
	 * in psGetPhones as well as returning it.
	 */
	private PreparedStatement prepGetPhonesPS()  throws DaishoDB_Exception {

		FilterExpr filterDataset = new BLeafFilter(PHONE_DATASET_KEY, E_FilterOp.EQ);
		FilterExpr filterPhoneType = new BLeafFilter(PHONE_TYPE_ATTR, E_FilterOp.EQ);

		FilterExpr fullFilter = new FilterComposition(filterDataset, E_LogOp.AND, filterPhoneType);
		String query = new StringBuilder().append("SELECT ").append(objType.getAttrListforSelect()).append(" FROM ").append(objType.getSQLFullTablename()).append(" WHERE ").append(fullFilter.getExpression()).toString();
		try{
			if(psGetPhones == null)
				psGetPhones = connection.prepareStatement(query);
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		return psGetPhones;
	}

	private PreparedStatement psGetPhonesByNumber = null;

	/**
	 * The same operator is applied to all three number parts, and the parts are ANDed together, so
	 * a row matches only if country code, city code and local number all satisfy the operator.
	 */
	public List<DO_DaishoObject> getPhoneNumbers(String phoneNo, E_FilterOp op, DO_Dataset.DatasetDetailType type){
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);
		DO_Telephone tele = DO_Telephone_Type.getInstance().createNewObj();
		tele.setTelephoneType(type);
		// A throwaway telephone object does the parsing; its type is set first, then the string is
		// split into the three fields that are read back below.
		tele.parseIntoDetailPhoneFields(phoneNo);

		try { 

			FilterExpr filterCoC = new BLeafFilter(objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.COUNTRY_CODE.def.getAttrID()), op);
			FilterExpr filterCiC = new BLeafFilter(objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.CITY_CODE.def.getAttrID()), op);
			FilterExpr filterLoN = new BLeafFilter(objType.getAttrType(DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), op);

			FilterComposition filterComp = new FilterComposition(filterCoC, E_LogOp.AND, filterCiC);
			FilterComposition filter = new FilterComposition(filterComp, E_LogOp.AND, filterLoN);

			String query = new StringBuilder().append("SELECT ").append(objType.getAttrListforSelect()).append(" FROM ").append(objType.getSQLFullTablename()).append(" WHERE ").append(filter.getExpression()).toString();
			
			// The SQL text depends on op, so the previous statement is closed and a new one is
			// prepared on each call.
			if(psGetPhonesByNumber != null)
				psGetPhonesByNumber.close();
			psGetPhonesByNumber = this.connection.prepareStatement(query);
			int i = 1;
			// Bound in the order the nested filter emits them: country code, city code, then local
			// number.
			psGetPhonesByNumber.setObject(i++, tele.getPhoneCountryCode());
			psGetPhonesByNumber.setObject(i++, tele.getCityCode());
			psGetPhonesByNumber.setObject(i++, tele.getLocalPhoneNumber());

			ResultSet rs = psGetPhonesByNumber.executeQuery();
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
