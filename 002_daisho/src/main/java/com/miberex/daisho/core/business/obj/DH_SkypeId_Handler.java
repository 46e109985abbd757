/*
 * Reads records of the SkypeId object type, either all that belong to one dataset or those whose
 * SKYPE_ID attribute matches a string under a chosen filter operator. getInstance keeps one
 * handler per thread id in a static map. Each thread therefore reuses its own handler, along with
 * the dataset query cached in it and the inherited connection. On an SQL error both lookups log
 * the error and return the rows collected so far, which may be an empty list.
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

public class DH_SkypeId_Handler extends DH_DaishoObjectHandler
{
	private static final Logger log = Logger.getLogger(DH_SkypeId_Handler.class);
	private DO_SkypeId_Type objType;
	private DH_SkypeId_Handler()
	{
		objType = DO_SkypeId_Type.getInstance();
	}
	/**
	 * Keyed by thread id. Each key is created only by its own thread, so the get-then-put in
	 * getInstance does not compete with other threads for the same entry.
	 */
	private static ConcurrentHashMap<Long,DH_SkypeId_Handler> instanceMap = new ConcurrentHashMap<Long, DH_SkypeId_Handler>();
    public static DH_SkypeId_Handler getInstance()
    {
    	Long threadID = Thread.currentThread().getId();
    	DH_SkypeId_Handler instance = instanceMap.get(threadID);
    	if(instance == null)
    	{
    		instance = new DH_SkypeId_Handler();
    		instanceMap.put(threadID, instance);
    	}
    	return instance;
    }
	@Override
	public DO_DaishoObjectType getType()
	{
		return objType;
	}
	/**
	 * Prepared on the first dataset lookup and reused by later calls on the same handler, which
	 * getInstance ties to a single thread.
	 */
	private PreparedStatement psGetSkypes = null;
	/**
	 * Get all skypes that belong to a dataset
	 * @param dataset
	 * @return
	 */
	public List<DO_DaishoObject> getSkypeIds(DO_Dataset dataset)
	{
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);
		try
		{
			if(psGetSkypes == null)
			{
				// The filter is built without a value. The two parameters bound below are the
				// dataset key's node id and then its local object id, so the DATASET expression
				// must take exactly those two placeholders in that order.
				FilterExpr filter = new BLeafFilter(objType.getAttrType(DO_SkypeId_Type.E_DaishoSkypeIdAttr.DATASET.def.getAttrID()), E_FilterOp.EQ);
				String query ="SELECT "+objType.getAttrListforSelect()+" FROM "+objType.getSQLFullTablename()+" WHERE " + filter.getExpression();
				if(psGetSkypes == null)
				{
					psGetSkypes = connection.prepareStatement(query);
				}
			}
			int i = 1;
			psGetSkypes.setLong(i++,dataset.getPrimaryKey().getNodeId());
			psGetSkypes.setLong(i++, dataset.getPrimaryKey().getLocalObjId());
			ResultSet rs = psGetSkypes.executeQuery();
			if(rs != null)
			{
				while(rs.next())
				{
					DO_DaishoObject daishoObject = objType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}
			}
			rs.close();
		}catch (SQLException  s)
		{
			log.error(s.getMessage());
			s.printStackTrace();
		}
		
		return ret;
		
	}
	/**
	 * Get all skypeIDs whose id matches skypeID under the given operator
	 * @param skypeID
	 * @param op
	 * @return
	 */
	public List<DO_DaishoObject> getSkypeIds(String skypeID,E_FilterOp op)
	{
		List<DO_DaishoObject> ret = new ArrayList<DO_DaishoObject>(5);
		try
		{
			if(op == E_FilterOp.LIKE || op == E_FilterOp.NOT_LIKE)
			{
				// For example, "abc" becomes "%abc%", so LIKE matches any id that contains the
				// text and NOT_LIKE excludes it.
				skypeID = "%"+skypeID+"%";
			}
			FilterExpr filter = new BLeafFilter(objType.getAttrType(DO_SkypeId_Type.E_DaishoSkypeIdAttr.SKYPE_ID.def.getAttrID()), op);
			String query ="SELECT "+objType.getAttrListforSelect()+" FROM "+objType.getSQLFullTablename()+" WHERE " + filter.getExpression();
			
			// separate statement so the cached dataset query is kept intact
			PreparedStatement psGetById = connection.prepareStatement(query);
			// The SKYPE_ID expression takes a single placeholder, which is bound to the possibly
			// wrapped search string.
			psGetById.setString(1, skypeID);
			
			ResultSet rs = psGetById.executeQuery();
			if(rs != null)
			{
				while(rs.next())
				{
					DO_DaishoObject daishoObject = objType.createNewObj();
					daishoObject.load(rs);
					ret.add(daishoObject);
				}
			}
			rs.close();
			psGetById.close();
		}catch (SQLException  s)
		{
			log.error(s.getMessage());
			s.printStackTrace();
		}
		
		return ret;
		
	}
}
