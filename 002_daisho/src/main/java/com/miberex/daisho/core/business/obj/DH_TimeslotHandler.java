/*
 * Reads and stores timeslot records, finding which slots fall inside a date range for a set of
 * contexts and which context covers a given instant. A range query builds a filter from attribute
 * types, fetches ordered rows through the inherited getAll, and turns each slot into a start/end
 * pair. getTimeslotsInverse then turns those pairs into the free gaps between slots. The
 * context-for-time lookup uses a statement prepared once for each handler, and handlers are kept
 * one per thread through getInstance.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_TimeslotHandler extends DH_DaishoObjectHandler{

	/**
	 * Static attribute types for slot start and end, used to build the context-for-time query.
	 */
	private static final DO_TimeslotType TS_TYPE = DO_TimeslotType.getInstance();
	private static final DA_DaishoAttrType TS_START = TS_TYPE.getAttrType(DO_TimeslotType.E_DaishoTimeslotAttr.START.def.getAttrID());
	private static final DA_DaishoAttrType TS_END = TS_TYPE.getAttrType(DO_TimeslotType.E_DaishoTimeslotAttr.END.def.getAttrID());
	
	private DO_TimeslotType objType = DO_TimeslotType.getInstance();

	private DH_TimeslotHandler(){}

	/**
	 * Thread ID to handler; each thread reuses its own instance and the statement cached on it.
	 */
	private static ConcurrentHashMap<Long, DH_TimeslotHandler> instanceMap = new ConcurrentHashMap<Long, DH_TimeslotHandler>();

	public static DH_TimeslotHandler getInstance(){
		Long threadID = Thread.currentThread().getId();

		DH_TimeslotHandler instance = instanceMap.get(threadID);
		if( instance== null ){
			instance = new DH_TimeslotHandler();
			instanceMap.put(threadID,instance);
		}
		return instance;
	}


	@Override
	public void store(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {
		super.store(obj,source);
	}

	/**
	 * Lets callers store through the ITimeslot interface. The cast throws ClassCastException if
	 * the implementation is not also a DO_DaishoObject.
	 */
	public void store(ITimeslot ts, IObjectTypeListener source) throws DaishoDB_Exception {
		this.store((DO_DaishoObject)ts,source);
	}

	@Override
	public void delete(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {
		super.delete(obj,source);
	}

	@Override
	public DO_DaishoObjectType getType() {
		return DO_TimeslotType.getInstance();		
	}

	/**
	 * Returns the start/end pairs of the matching slots in ascending start order, or null if the
	 * query throws.
	 */
	private List<Pair<GregorianCalendar, GregorianCalendar>> getTimeslotsBetweenSelectedDates(List<DO_Context> contextList, GregorianCalendar start, GregorianCalendar end){

		FilterExpr filter = null; 

		// START >= start and END <= end together keep only slots lying wholly inside the range; a
		// slot that crosses either boundary is left out.
		BLeafFilter startFilter = new BLeafFilter(DO_TimeslotType.getInstance().getAttrType(DO_TimeslotType.E_DaishoTimeslotAttr.START.def.getAttrID()), E_FilterOp.GE, start);
		BLeafFilter endFilter = new BLeafFilter(DO_TimeslotType.getInstance().getAttrType(DO_TimeslotType.E_DaishoTimeslotAttr.END.def.getAttrID()), E_FilterOp.LE, end);

		FilterExpr dateFilter = new FilterComposition(startFilter, E_LogOp.AND, endFilter);

		FilterExpr contextFilter = null; 
		List<BLeafFilter> filtersList = new ArrayList<BLeafFilter>(contextList.size());

		for(int i = 0; i < contextList.size(); i++)
			filtersList.add(new BLeafFilter(DO_TimeslotType.getInstance().getAttrType(DO_TimeslotType.E_DaishoTimeslotAttr.CONTEXT.def.getAttrID()), E_FilterOp.EQ, contextList.get(i).getPrimaryKey()));


		// Context filters are chained left-nested with OR. For example, three contexts give ((c0
		// OR c1) OR c2), which is then ANDed with the date filter.
		if(filtersList.size() == 1)
			contextFilter = filtersList.get(0);

		else if(filtersList.size() > 1) {
			contextFilter = new FilterComposition(filtersList.get(0), E_LogOp.OR, filtersList.get(1));
			for(int i = 2; i < filtersList.size(); i++)
				contextFilter = new FilterComposition(contextFilter, E_LogOp.OR, filtersList.get(i));
		}

		// With an empty context list, no context restriction is added and only the date filter
		// applies.
		if(contextFilter != null)
			filter = new FilterComposition(dateFilter, E_LogOp.AND, contextFilter);
		else filter = dateFilter;

		ConcreteOrder order = new ConcreteOrder();
		// The ascending start order is what getTimeslotsInverse relies on to walk from gap to gap.
		order.add(DO_TimeslotType.getInstance().getOrderable(DO_TimeslotType.E_TimeslotOrderables.START.def), E_OrderModifier.ASC);

		List<DO_DaishoObject> allTimeslots = null;
		try {
			allTimeslots = getAll(objType, filter, order);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(allTimeslots != null){

			List<Pair<GregorianCalendar, GregorianCalendar>> ret = new ArrayList<>(allTimeslots.size());

			for(int i = 0; i < allTimeslots.size(); i++){

				DO_Timeslot currentTimeslot = (DO_Timeslot)allTimeslots.get(i);
				ret.add(new Pair<>(currentTimeslot.getStart(),currentTimeslot.getEnd()));
			}

			return ret;
		}
		return null;
	}

	/**
	 * Returns the gaps between the sorted slots, from start to end. For example, a range of 08:00
	 * to 18:00 with slots 09:00–10:00 and 13:00–14:00 gives 08:00–09:00, 10:00–13:00 and
	 * 14:00–18:00. It returns null for an empty context list or a failed query. With no slots it
	 * returns one pair spanning the whole range.
	 */
	public List<Pair<GregorianCalendar, GregorianCalendar>> getTimeslotsInverse(List<DO_Context> contextList, GregorianCalendar start, GregorianCalendar end){
		if(contextList.size() > 0){
			List<Pair<GregorianCalendar, GregorianCalendar>> timeslots = getTimeslotsBetweenSelectedDates(contextList, start, end);
			if(timeslots != null){

				List<Pair<GregorianCalendar, GregorianCalendar>> ret = new ArrayList<>(timeslots.size() * 2);

				GregorianCalendar currentStart = start;
				for(int i = 0; i < timeslots.size(); i++){
					Pair<GregorianCalendar,GregorianCalendar> currentPair = timeslots.get(i);
					GregorianCalendar currentEnd = currentPair.getE1();
					// Each gap ends where the current slot starts, and the next gap begins at that
					// slot's end. Clones keep the returned pairs from sharing calendar objects
					// with the arguments or the loaded slots.
					ret.add(new Pair<>((GregorianCalendar)currentStart.clone(),(GregorianCalendar)currentEnd.clone()));
					currentStart = currentPair.getE2();
				}
				// The trailing gap runs from the end of the last slot to the range end.
				GregorianCalendar currentEnd = end;
				ret.add(new Pair<>((GregorianCalendar)currentStart.clone(),(GregorianCalendar)currentEnd.clone()));
				return ret;
			}
		}
		return null;
	}

	/**
	 * Like the other statements, this one belongs to this handler instance and is prepared on its
	 * connection.
	 */
	private PreparedStatement psGetContextForTime;
	/**
	 * Finds a slot whose start is at or before the given time and whose end is at or after it, and
	 * returns that slot's context. It returns null for a null time, when no slot matches, or on a
	 * SQLException.
	 */
	public DO_Context getContextForTime(GregorianCalendar start){
		
		try 
		{		
			
			DO_Context ret = null;	
			if(start == null)
				return ret;

			if(psGetContextForTime == null)
				psGetContextForTime = prepGetContextForTime();

			Timestamp timestamp = DT_Utils.getDateTimePrepStatementParam(start);
			
			// The query has one placeholder for the START <= ? test and one for END >= ?, so the
			// same instant is bound to both.
			psGetContextForTime.setTimestamp(1, timestamp);
			psGetContextForTime.setTimestamp(2, timestamp);

			ResultSet rs = psGetContextForTime.executeQuery();

			// Only the first row is used. With no ORDER BY, if several slots cover the instant,
			// the database decides which one wins.
			if(rs.next()){
				DO_Timeslot timeslot = TS_TYPE.createNewObj();
				timeslot.load(rs);
				ret = timeslot.getContext();
			}

			rs.close();
			return ret;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Each getPrepStatementFilterExpr call adds a single placeholder, which gives the two filled
	 * by getContextForTime.
	 */
	private PreparedStatement prepGetContextForTime() throws SQLException{
		String query = new StringBuilder().append("SELECT ").append(this.getType().getAttrListforSelect()).append(" FROM ").append(this.getType().getSQLFullTablename()).append(" WHERE ").append(TS_START.getPrepStatementFilterExpr(E_FilterOp.LE)).append(" AND ").append(TS_END.getPrepStatementFilterExpr(E_FilterOp.GE)).toString();
		return connection.prepareStatement(query);
		
	}

}
