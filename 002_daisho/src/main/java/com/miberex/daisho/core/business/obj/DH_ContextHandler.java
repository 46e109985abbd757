/*
 * Loads business contexts for a timespan into a per-thread cache and reports which cached contexts
 * fall inside a given span. It also keeps a default context and lists active contexts. getInstance
 * gives each thread its own handler from a map keyed by thread id, so the cache and the default
 * are never shared between threads. getDuring calls getAllIntoCache when
 * span.during(timespanCached, false) is false, then filters the cache with wouldCountAsAssociated.
 * getDefault reads from that same cache, so a load must run first unless setDefault was called.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_ContextType.E_ContextOrderables;
import com.miberex.daisho.core.business.obj.DO_ContextType.E_DaishoContextAttr;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.core.utils.Timespan;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DH_ContextHandler extends DH_DaishoObjectHandler {
	/**
	 * multi threading helper structures - begin
	 */
	private static ConcurrentHashMap<Long,DH_ContextHandler> instanceMap = new ConcurrentHashMap<Long,DH_ContextHandler>();
	/**
	 * The get-then-put is not atomic, but only the current thread ever uses its own key, so two
	 * threads never compete for the same entry.
	 */
	public static DH_ContextHandler getInstance() {
		DH_ContextHandler instance = null;
		Long threadID = Long.valueOf(Thread.currentThread().getId());
		instance = instanceMap.get(threadID);
		if (instance==null) {
			instance = new DH_ContextHandler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	
	private DH_ContextHandler() {
		super(100);
	}
	/**
	 * multi threading helper structures - end
	 */
	
	private DO_ContextType objType = DO_ContextType.getInstance();
	private HashMap<PrimaryKey,DO_Context> cache = new HashMap<PrimaryKey,DO_Context>();
	private DO_Context defaultContext;
	
	// All active contexts are retrieved ordered by name
	private final DA_DaishoAttrType type = objType.getAttrType(E_DaishoContextAttr.ACTIVE);
	private final BLeafFilter filter = new BLeafFilter(type,E_FilterOp.EQ,Boolean.valueOf(true));
	private final ConcreteOrder order = new ConcreteOrder(E_ContextOrderables.NAME.createOrderable(objType),E_OrderModifier.ASC);
	
	private Timespan timespanCached = null;
	
	public void getAllIntoCache(Timespan span) {
		//load contexts that are valid in any part of the specified timespan. To be sure
		//also some contexts might be included which are usually not relevant for the timespan in mind.
		//Also note that the intersection of context spans and timespan might contain multiple discrete intervals.
		if(!span.during(timespanCached, false)){
			// The map is replaced before the query runs, so if loading fails the cache is left
			// empty rather than holding the previous span's contexts.
			cache = new HashMap<PrimaryKey,DO_Context>();
			try {
				// The date filter compares the span's start and end with the contexts' START and
				// END attributes.
				List<DO_DaishoObject> list = this.getAll(DO_ContextType.getInstance(), DT_Utils.generateDateFilter(span.getStart(), span.getEnd(),this.getType().getAttrType(E_DaishoContextAttr.START.def.getAttrID()),this.getType().getAttrType(E_DaishoContextAttr.END.def.getAttrID())));
				Iterator<DO_DaishoObject> it = list.iterator();
				while (it.hasNext()) {
					DO_Context context = (DO_Context)it.next();
					this.cache.put(context.getPrimaryKey(), context);
				}
			} catch (DaishoDB_Exception e) {
				// The checked database exception is rethrown unchecked, so callers of getDuring
				// see a load failure as an IllegalStateException.
				throw new IllegalStateException("Loading contexts failed", e);
			}
		}

	}
	
	public Set<DO_Context> getDuring(Timespan span){
		HashSet<DO_Context> ret = new HashSet<DO_Context>();
		if(!span.during(timespanCached, false))
			getAllIntoCache(span);
		
		Iterator<DO_Context> it = cache.values().iterator();
		while(it.hasNext()){
			DO_Context context = it.next();
			if(span.wouldCountAsAssociated(context.getSpan()))
				ret.add(context);
		}
		
		return ret;
	}
	
	public DO_Context getDefault(){
		if(defaultContext==null)
			defaultContext = cache.values().toArray(new DO_Context[cache.size()])[0];
		return defaultContext;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}
	
	public void setDefault(DO_Context context) {
		this.defaultContext = context;
	}

	public List<DO_DaishoObject> getAll() throws DaishoDB_Exception{
		return this.getAll(getType());
	}
	
	public List<DO_DaishoObject> getAllActive() throws DaishoDB_Exception{
		return this.getAll(getType(),filter,order);
	}

}
