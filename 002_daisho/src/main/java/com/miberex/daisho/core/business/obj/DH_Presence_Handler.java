/*
 * Handles presence objects per thread, adds date-range filtering and closes open default
 * presences. Every getAll overload passes its result through rememberDefaults, which caches the
 * open-ended default workday and weekend presences. getActiveDefWorkDay and getActiveDefWeekend
 * therefore reflect only what earlier getAll calls on this thread's instance found. The clear
 * methods end an open default by setting its end date to the day before a given date and storing
 * it.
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
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_Presence_Handler extends DH_DaishoObjectHandler {
	private DO_Presence_Type objType;
	/**
	 * Both cache fields start null and are set only by rememberDefaults, so they stay null until a
	 * fetched list contains an open-ended default.
	 */
	private DO_Presence activeDefWorkDay = null;
	private DO_Presence activeDefWeekend = null;

	private DH_Presence_Handler(){
		super();
		objType = DO_Presence_Type.getInstance();
	}

	private static ConcurrentHashMap<Long,DH_Presence_Handler> instanceMap = new ConcurrentHashMap<Long,DH_Presence_Handler>(); //Thread-local

	public static DH_Presence_Handler getInstance() {
		DH_Presence_Handler instance = null;
		Long threadID = Thread.currentThread().getId();
		instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_Presence_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return DO_Presence_Type.getInstance();
	}

	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order) throws DaishoDB_Exception {
		return rememberDefaults(super.getAll(objType, filter, order));
	}

	private List<DO_DaishoObject> rememberDefaults(List<DO_DaishoObject> objects) {
		// A null result passes through unchanged, so the overrides return super's result as is.
		if (objects == null) return objects;

		// The fields are overwritten but never reset, so a later list without a matching default
		// leaves the earlier cached object in place; with several matches, the last one in list
		// order wins.
		for (DO_DaishoObject obj:objects) {
			DO_Presence presence = (DO_Presence)obj;
			// An object counts as the active default only while its end date equals
			// DT_Utils.MAX_DATE, the value the clear methods replace.
			if (presence.isDefaultWeekend() && presence.getValidToWeekend().equals(DT_Utils.MAX_DATE)) this.activeDefWeekend = presence;
			if (presence.isDefaultWorkday() && presence.getValidTo().equals(DT_Utils.MAX_DATE)) this.activeDefWorkDay = presence;
		}

		return objects;

	}

	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType, FilterExpr filter)
			throws DaishoDB_Exception {

		return rememberDefaults(super.getAll(objType, filter));
	}

	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType) throws DaishoDB_Exception {
		return rememberDefaults(super.getAll(objType));
	}

	public List<DO_DaishoObject> getActivePresences() throws DaishoDB_Exception {
		ConcreteOrder order = new ConcreteOrder();
		// This fetch has a null filter and goes through the overridden three-argument getAll, so
		// it also refreshes the cached defaults.
		order.add(DO_Presence_Type.getInstance().getOrderable(DO_Presence_Type.E_PresenceOrderables.PRIV_DESC.def), E_OrderModifier.ASC);
		return getAll(DO_Presence_Type.getInstance(), null, order);
	}

	public DO_Presence getActiveDefWeekend() {
		return this.activeDefWeekend;
	}

	public DO_Presence getActiveDefWorkDay() {
		return this.activeDefWorkDay;
	}

	public FilterExpr getFilterforRange(Date start, Date end)
			throws DaishoDB_Exception {
		// The result is (default workday OR default weekend) AND (either end date >= start) AND
		// (either start date <= end). Each of the last two checks can be met by the workday dates
		// or the weekend dates. For example, a workday default valid from day 1 to day 10 matches
		// start 5 and end 20, because 10 >= 5 and 1 <= 20.
		FilterExpr defaultWeekDay = new BLeafFilter(objType.getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.DEF_WORKDAY.def.getAttrID()), E_FilterOp.EQ, true);
		FilterExpr defaultWeekEnd = new BLeafFilter(objType.getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.DEF_WEEKENDS.def.getAttrID()), E_FilterOp.EQ, true);
		FilterComposition defaults = new FilterComposition(defaultWeekDay, E_LogOp.OR, defaultWeekEnd);
		FilterExpr endsAfterStartWD = new BLeafFilter(objType.getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.VALID_TO.def.getAttrID()), E_FilterOp.GE, start);
		FilterExpr endsAfterStartWE = new BLeafFilter(objType.getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.VALID_TO_WEEKEND.def.getAttrID()), E_FilterOp.GE, start);
		FilterComposition endsAfterStart = new FilterComposition(endsAfterStartWD, E_LogOp.OR, endsAfterStartWE);
		FilterExpr startsBeforeEndWD = new BLeafFilter(objType.getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.VALID_FROM.def.getAttrID()), E_FilterOp.LE, end);
		FilterExpr startsBeforeEndWE = new BLeafFilter(objType.getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.VALID_FROM_WEEKEND.def.getAttrID()), E_FilterOp.LE, end);
		FilterComposition startsBeforeEnd = new FilterComposition(startsBeforeEndWD, E_LogOp.OR, startsBeforeEndWE);
		FilterComposition filter =  new FilterComposition(defaults, E_LogOp.AND, endsAfterStart);
		filter = new FilterComposition(filter, E_LogOp.AND, startsBeforeEnd);
		return filter;
	}

	public boolean clearWeekdayDefaults(Date today)
			throws DaishoDB_Exception {

		GregorianCalendar tmp = new GregorianCalendar();
		tmp.setTime(today);
		// Rebuilding the calendar from year, month and day drops the time of day.
		// GregorianCalendar is lenient by default, so day 0 rolls back; for example, today 1 March
		// gives the last day of February.
		tmp = new GregorianCalendar(tmp.get(GregorianCalendar.YEAR), tmp.get(GregorianCalendar.MONTH), tmp.get(GregorianCalendar.DAY_OF_MONTH)-1);

		DA_DaishoAttrType validTo = DO_Presence_Type.getInstance().getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.VALID_TO.def.getAttrID());
		BLeafFilter filterDate = new BLeafFilter(validTo, E_FilterOp.EQ, DT_Utils.MAX_DATE);
		DA_DaishoAttrType weekdayDefault = DO_Presence_Type.getInstance().getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.DEF_WORKDAY.def.getAttrID());
		BLeafFilter filterDef = new BLeafFilter(weekdayDefault, E_FilterOp.EQ, true);
		FilterComposition filter = new FilterComposition(filterDate, E_LogOp.AND, filterDef);
		// This goes through the overridden getAll, so rememberDefaults may cache this same object,
		// which then carries the new end date set below.
		List<DO_DaishoObject> objects = getAll(DO_Presence_Type.getInstance(), filter);
		for (DO_DaishoObject obj:objects){
			DO_Presence presence = (DO_Presence)obj;
			presence.setValidTo(new Date(tmp.getTimeInMillis()));
			store(presence, null);
			// The method returns right after storing the first match, so each call closes at most
			// one open workday default; true means one was found.
			return true;
		}
		return false;
	}

	public boolean clearWeekendDefaults(Date today)
			throws DaishoDB_Exception {

		boolean ret = false;
		GregorianCalendar tmp = new GregorianCalendar();
		tmp.setTime(today);
		tmp = new GregorianCalendar(tmp.get(GregorianCalendar.YEAR), tmp.get(GregorianCalendar.MONTH), tmp.get(GregorianCalendar.DAY_OF_MONTH)-1);

		DA_DaishoAttrType validTo = DO_Presence_Type.getInstance().getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.VALID_TO_WEEKEND.def.getAttrID());
		BLeafFilter filterDate = new BLeafFilter(validTo, E_FilterOp.EQ, DT_Utils.MAX_DATE);
		DA_DaishoAttrType weekendDefault = DO_Presence_Type.getInstance().getAttrType(DO_Presence_Type.E_DaishoPresenceAttr.DEF_WEEKENDS.def.getAttrID());
		BLeafFilter filterDef = new BLeafFilter(weekendDefault, E_FilterOp.EQ, true);
		FilterComposition filter = new FilterComposition(filterDate, E_LogOp.AND, filterDef);
		List<DO_DaishoObject> objects = getAll(DO_Presence_Type.getInstance(), filter);
		for (DO_DaishoObject obj:objects){
			DO_Presence presence = (DO_Presence)obj;
			presence.setValidToWeekend(new Date(tmp.getTimeInMillis()));
			store(presence, null);
			// Unlike the workday variant, this loop closes every open weekend default before
			// returning true.
			ret = true;
		}
		return ret;
	}



}
