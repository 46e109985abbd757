/*
 * Lists all day-presence records and builds a date-range filter over their DATE attribute.
 * getInstance gives each thread its own handler. getDateFilter overwrites the handler's fromFilter
 * and toFilter fields on every call, so those fields hold the most recent range's bounds.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_DayPresence_Handler extends DH_DaishoObjectHandler {
	private DO_DayPresence_Type objType = DO_DayPresence_Type.getInstance();
	private FilterExpr fromFilter;
	private FilterExpr toFilter;
	
	/**
	 * multi threading helper structures - begin
	 */
	private static ConcurrentHashMap<Long,DH_DayPresence_Handler> instanceMap = new ConcurrentHashMap<Long,DH_DayPresence_Handler>();
	public static DH_DayPresence_Handler getInstance() {
		DH_DayPresence_Handler instance = null;
		Long threadID = Long.valueOf(Thread.currentThread().getId());		
		instance = instanceMap.get(threadID);
		if (instance==null) {
			instance = new DH_DayPresence_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	/**
	 * multi threading helper structures - end
	 */
	
	private DH_DayPresence_Handler(){}
	
	public List<DO_DayPresence> getAll(){		
		List<DO_DayPresence> retList = null;
		try {
			List<DO_DaishoObject> list = this.getAll(DO_DayPresence_Type.getInstance());
			Iterator<DO_DaishoObject> it = list.iterator();
			// Records are cast to DO_DayPresence into a list sized to the result. If the query
			// throws, the error is printed and null is returned instead of an empty list.
			retList = new ArrayList<DO_DayPresence>(list.size());
			while(it.hasNext()){
				retList.add((DO_DayPresence)it.next());
			}		
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}	
		return retList;
	}
	
	public FilterExpr getDateFilter(GregorianCalendar startDate, GregorianCalendar endDate){
		// Both bounds are inclusive and compare full timestamps, not just days. For example, a
		// start at 08:00 and an end at 17:00 on the same day match DATE values from 08:00 through
		// 17:00, including both ends.
		fromFilter =
			new BLeafFilter(objType.getAttrType(DO_DayPresence_Type.E_DaishoDayPresenceAttr.DATE.def.getAttrID()),
					E_FilterOp.GE,
					new java.util.Date(startDate.getTimeInMillis()));
		
		toFilter =
			new BLeafFilter(objType.getAttrType(DO_DayPresence_Type.E_DaishoDayPresenceAttr.DATE.def.getAttrID()),
					E_FilterOp.LE,
					new java.util.Date(endDate.getTimeInMillis()));
		return new FilterComposition(fromFilter,E_LogOp.AND,toFilter);
	}	
	
	@Override
	public DO_DaishoObjectType getType() {
		return DO_DayPresence_Type.getInstance();
	}
}
