/*
 * Provides per-thread access to tag objects and keeps a one-entry result cache in front of the
 * inherited getAll. The last filter and order are remembered, and their cached result is reused
 * while the SQL expressions match and no store or delete has passed through this handler. The list
 * methods sort by description ascending and go through that cache. Only the most recent result is
 * kept, so alternating between two different filters causes a database read each time.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean_Type;
import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.BasicFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Business layer object for getting access to DO_tag objects in the database.
 */
public class DH_Tag_Handler extends DH_DaishoObjectHandler {

	private static final DO_Tag_Type objType = DO_Tag_Type.getInstance();
	/**
	 * Resolved once and used only by getAllVisileUserDefinedTags.
	 */
	private static final DA_Boolean_Type VISIBLE_TYPE = (DA_Boolean_Type)objType.getAttrType(DO_Tag_Type.E_DaishoTagAttr.VISIBILITY.def.getAttrID());
	
	private DH_Tag_Handler(){
		super();
	}
	
	/**
	 * The cache is per thread as well, so a store done through another thread's handler does not
	 * mark this handler's cache dirty.
	 */
	private static ConcurrentHashMap<Long, DH_Tag_Handler> instanceMap = new ConcurrentHashMap<Long, DH_Tag_Handler>();
	
	/**
	 * Provides an instance per thread.
	 * @return instance
	 */
	public static DH_Tag_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();
		DH_Tag_Handler instance = instanceMap.get(threadID);
		if(instance == null){
			instance = new DH_Tag_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	
	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}

	/**
	 * Together with oldFilter and oldOrder, this forms the single cached result and the query that
	 * produced it.
	 */
	private List<DO_DaishoObject> cacheList = null;
	private FilterExpr oldFilter;
	private IConcreteOrder oldOrder;
	
	/**
	 * Returns only objects that implement I_Tag; on a database error it returns the predefined
	 * tags instead.
	 */
	public List<I_Tag> getAll(){
		try {
			ConcreteOrder order = new ConcreteOrder();
			order.add(DO_Tag_Type.getInstance().getOrderable(DO_Tag_Type.E_TagOrderables.DESC.def), E_OrderModifier.ASC);

			List<DO_DaishoObject> objects = getAll(objType, null, order);
			ArrayList<I_Tag>tags = new ArrayList<I_Tag>(objects.size());
			for(DO_DaishoObject object : objects){
				if(object instanceof I_Tag){
					I_Tag tag= (I_Tag)object;
					tags.add(tag);
				}
			}
			return tags;
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			return E_PredefinedTag.getPredefinedTags();
		}
		
	}

	public List<DO_DaishoObject> getAllVisibleUserDefined() throws DaishoDB_Exception  {
		ConcreteOrder order = new ConcreteOrder();
		order.add(DO_Tag_Type.getInstance().getOrderable(DO_Tag_Type.E_TagOrderables.DESC.def), E_OrderModifier.ASC);
		
		DA_Boolean_Type visibleType = (DA_Boolean_Type)objType.getAttrType(DO_Tag_Type.E_DaishoTagAttr.VISIBILITY.def.getAttrID());
		// Selects tags whose visibility flag is false or null.
		FilterExpr filter = new FilterComposition(
							new BLeafFilter(visibleType, E_FilterOp.EQ, false), 
							E_LogOp.OR, 
							new BasicFilter(visibleType.getSQL_ColumnString() + " is null"));
		
		
		return getAll(objType, filter, order);
	}

	public List<DO_DaishoObject> getAllInvisibleUserDefined() throws DaishoDB_Exception  {
		ConcreteOrder order = new ConcreteOrder();
		order.add(DO_Tag_Type.getInstance().getOrderable(DO_Tag_Type.E_TagOrderables.DESC.def), E_OrderModifier.ASC);
		
		DA_Boolean_Type visibleType = (DA_Boolean_Type)objType.getAttrType(DO_Tag_Type.E_DaishoTagAttr.VISIBILITY.def.getAttrID());
		// Selects tags whose visibility flag is true or null, so tags with a null flag appear in
		// both this list and the one above.
		FilterExpr filter = new FilterComposition(
							new BLeafFilter(visibleType, E_FilterOp.EQ, true), 
							E_LogOp.OR, 
							new BasicFilter(visibleType.getSQL_ColumnString() + " is null"));
		
		
		return getAll(objType, filter, order);
	}

	public List<DO_DaishoObject> getAllUserDefined() throws DaishoDB_Exception  {
		ConcreteOrder order = new ConcreteOrder();
		order.add(DO_Tag_Type.getInstance().getOrderable(DO_Tag_Type.E_TagOrderables.DESC.def), E_OrderModifier.ASC);
		return getAll(objType, null, order);
	}
	

	/**
	 * Starts true so that the first getAll call always queries the database.
	 */
	boolean cacheDirty = true;
	
	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order) throws DaishoDB_Exception {
		// Filters are compared by their SQL text. When either filter is null, only two nulls count
		// as the same; a null and a non-null filter make the cache dirty. Example: calling
		// getAllUserDefined twice passes a null filter and orders with equal text, so the second
		// call returns the cached list without a query.
		if(filter != null && oldFilter != null){
			if(!filter.getExpression().equals(oldFilter.getExpression())){
				cacheDirty = true;
			}
		} else if (filter != oldFilter){
			cacheDirty = true;
		} 
		
		oldFilter = filter;
		
		if(order != null && oldOrder != null){
			if(!order.getExpression().equals(oldOrder.getExpression())){
				cacheDirty = true;
			}
		} else if (order != oldOrder){
			cacheDirty = true;
		}
		
		oldOrder = order;
		
		if(cacheList == null || cacheDirty){
			// The returned list is the cached object itself, so later calls with the same query
			// return this same instance.
			cacheList = super.getAll(objType, filter, order);
			cacheDirty = false;
		}
		
		return cacheList;
	}
	
	@Override
	public void delete(DO_DaishoObject obj, IObjectTypeListener source) 	throws DaishoDB_Exception {
		// Marking the cache dirty before delegating ensures the next getAll reloads, even if the
		// delete throws.
		cacheDirty = true;
		super.delete(obj, source);
	}
	
	@Override
	public int delete(DO_DaishoObjectType objType, FilterExpr appliedFilter, IObjectTypeListener source) throws DaishoDB_Exception {
		cacheDirty = true;
		return super.delete(objType, appliedFilter, source);
	}
	
	@Override
	public void deleteAll(DO_DaishoObjectType objType, FilterExpr appliedFilter, IObjectTypeListener source) throws DaishoDB_Exception{
		cacheDirty = true;
		super.deleteAll(objType, appliedFilter, source);
	}
	
	@Override
	public void store(DO_DaishoObject obj, IObjectTypeListener source, DBConnectionType connType) throws DaishoDB_Exception{
		// Each store overload marks the cache dirty for the same reason as the delete overloads.
		cacheDirty = true;
		super.store(obj, source, connType);
	}
	
	@Override
	public void store(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception{
		cacheDirty = true;
		super.store(obj, source);
	}
	
	
	public List<I_Tag> getAllPredefined(){
		return E_PredefinedTag.getPredefinedTags();
	}


	/**
	 * Returns the first tag whose name equals tagName, or null when nothing matches or the first
	 * result is not a DO_Tag.
	 */
	public DO_Tag getTag(String tagName) throws Exception {
		DA_StringType nameType = (DA_StringType) objType.getAttrType(DO_Tag_Type.E_DaishoTagAttr.NAME.def.getAttrID()); 
		FilterExpr nameFilter = new BLeafFilter(nameType, E_FilterOp.EQ, tagName);
		List<DO_DaishoObject> resultList = getAll(objType, nameFilter);
		
		if(resultList == null || resultList.isEmpty()) return null;
		
		DO_DaishoObject object = resultList.get(0);
		
		if(object instanceof DO_Tag){
			return (DO_Tag) object;
		} 
		
		return null;
	}
	
	/**
	 * Only tags whose visibility flag is true, without ordering; returns null on a database error
	 * without logging it.
	 */
	public List<DO_DaishoObject> getAllVisileUserDefinedTags(){
		FilterExpr visible_filter = new BLeafFilter(VISIBLE_TYPE, E_FilterOp.EQ, true);
		try {
			return getAll(objType, visible_filter);
		} catch (DaishoDB_Exception e) {
			return null;
		}
	}
	
}
