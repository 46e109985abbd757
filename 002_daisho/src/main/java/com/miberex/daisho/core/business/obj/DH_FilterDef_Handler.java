/*
 * Loads the filter definitions that belong to a contact group through a per-thread handler.
 * getInstance keeps one handler per thread ID. getFilters prepares its lookup statement once on
 * that handler's connection, binds the group's two-part primary key on each call, and turns every
 * row into a loaded filter definition object.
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

public class DH_FilterDef_Handler extends DH_DaishoObjectHandler {

	private static final Logger log = Logger.getLogger(DH_FilterDef_Handler.class);

	private static final DO_FilterDef_Type filterType = DO_FilterDef_Type.getInstance();

	private static ConcurrentHashMap<Long, DH_FilterDef_Handler> instanceMap = new ConcurrentHashMap<Long, DH_FilterDef_Handler>();

	public static DH_FilterDef_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();
		DH_FilterDef_Handler instance = instanceMap.get(threadID);
		if(instance == null){
			instance = new DH_FilterDef_Handler();
			instanceMap.put(threadID, instance); 
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return filterType;
	}


	/**
	 * Prepared on first use and kept open for the handler's lifetime; because each thread gets its
	 * own handler, threads do not share this statement.
	 */
	private PreparedStatement psGetFilters = null;

	public List<DO_DaishoObject> getFilters(DO_ContactGroup group){
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);

		try {

			if(psGetFilters == null){
				FilterExpr filter   = new BLeafFilter(filterType.getAttrType(DO_FilterDef_Type.E_DaishoFilterDefAttr.CONTACT_GROUP.def.getAttrID()), E_FilterOp.EQ);
				String query = new StringBuilder("SELECT ").append(filterType.getAttrListforSelect())
						.append(" FROM ").append(filterType.getSQLFullTablename())
						.append(" WHERE ").append(filter.getExpression())
						.toString();
				if (psGetFilters == null) {
					psGetFilters = connection.prepareStatement(query);
				}
			}
			int i=1;
			// The foreign key spans two placeholders, filled in order with the group's node ID and
			// then its local object ID.
			psGetFilters.setLong(i++, group.getPrimaryKey().getNodeId());
			psGetFilters.setLong(i++, group.getPrimaryKey().getLocalObjId());
			ResultSet rs  = psGetFilters.executeQuery();
			if(rs != null){
				while (rs.next()) {
					DO_DaishoObject daishoObject = filterType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}
			}
			rs.close();
		}catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
		}
		return ret;
	}

}
