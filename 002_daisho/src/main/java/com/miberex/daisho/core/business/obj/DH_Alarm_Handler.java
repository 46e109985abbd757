/*
 * Finds alarms whose actions are not finished and splits them at one cut-off time into upcoming
 * and overdue sets, while keeping repeating actions supplied with alarms. getOpenAlarms drives the
 * pass. It loads rows through a lazily prepared join query and sends each overdue alarm of a
 * repeating action through regenerateRepeatAlarms. That method calls rollAlarmForward to store the
 * next future alarm, then stores copies for repeat dates missed since the stored generated-to
 * time. clearAlarm reuses rollAlarmForward before deleting. Handlers are kept one per thread, and
 * storage changes happen while type listener notifications are stopped.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_Alarm_Handler extends DH_DaishoObjectHandler {

	private static final DO_Alarm_Type ALARM_TYPE = DO_Alarm_Type.getInstance();
	private static final DO_Action_Type ACTION_TYPE = DO_Action_Type.getInstance();
	/**
	 * Alarm attribute that points to the owning action; the open-alarm query joins it to
	 * ACTION_PRIMARY_KEY, and the per-action query filters on it.
	 */
	private static final DA_DaishoAttrType ALARM_ACTION_KEY = ALARM_TYPE.getAttrType(DO_Alarm_Type.E_DaishoAlarmAttr.OBJECT.def.getAttrID());
	
	private static final DA_DaishoAttrType ALARM_NUMBER = ALARM_TYPE.getAttrType(DO_Alarm_Type.E_DaishoAlarmAttr.NUMBER.def.getAttrID());
	private static final DA_DaishoAttrType ALARM_TIME = ALARM_TYPE.getAttrType(DO_Alarm_Type.E_DaishoAlarmAttr.TIME.def.getAttrID());
	
	private static final DA_DaishoAttrType ACTION_PRIMARY_KEY = ACTION_TYPE.getPrimaryKeyType();
	/**
	 * Finished flag of an action; only alarms whose action has this flag false are loaded as open.
	 */
	private static final DA_DaishoAttrType ACTION_DONE = ACTION_TYPE.getAttrType(DO_Action_Type.E_DaishoActionAttr.FINISHED.def.getAttrID());

	
	/**
	 * Result of one getOpenAlarms pass. The cut-off time is fixed when the object is built, and
	 * every comparison in the pass uses it as now, so all alarms are judged against the same
	 * instant.
	 */
	public class OpenAlarms {
		private final List<DO_Alarm> overdueAlarms = Collections.synchronizedList(new ArrayList<DO_Alarm>()); 
		private final List<DO_Alarm> upcomingAlarms = Collections.synchronizedList(new ArrayList<DO_Alarm>()); 
		private final GregorianCalendar cutOffDate;
		
		public OpenAlarms() {
			cutOffDate = new GregorianCalendar();
		}

		/**
		 * Rejects an alarm deep-equal to one already overdue and returns false; getOpenAlarms uses
		 * that false to delete the duplicate row. Upcoming alarms are added without any such
		 * check.
		 */
		public boolean addOverDue(DO_Alarm alarm) {
			if (exists(overdueAlarms, alarm)) return false;
			overdueAlarms.add(alarm);
			return true;
		}
		public void addupComing(DO_Alarm alarm) {
			upcomingAlarms.add(alarm);
		}
		
		public List<DO_Alarm> getOverdueAlarms() {
			return overdueAlarms;
		}

		public List<DO_Alarm> getUpcomingAlarms() {
			return upcomingAlarms;
		}

		public GregorianCalendar getCutOffDate() {
			return cutOffDate;
		}
		
		public boolean existsInOverDue(DO_Alarm alarm) {
			return exists(overdueAlarms, alarm);
		}
		
		public boolean existsInUpcoming(DO_Alarm alarm) {
			return exists(upcomingAlarms, alarm);
		}
		
		/**
		 * Linear scan with isEqualDeep, so a different object with the same content counts as
		 * present.
		 */
		private boolean exists(List<DO_Alarm> list, DO_Alarm checkAlarm) {
			for (DO_Alarm alarm : list) {
				if (alarm.isEqualDeep(checkAlarm)) return true;
			}
			return false;
		}
	}
	
	private  static Logger log = Logger.getLogger(DH_Alarm_Handler.class);
	private DO_Alarm_Type objType;

	private DH_Alarm_Handler () {
		objType = DO_Alarm_Type.getInstance();
	}
	
	//--------------- istance management  ---------------
	private static ConcurrentHashMap<Long, DH_Alarm_Handler> instanceMap = new ConcurrentHashMap<Long, DH_Alarm_Handler>();

	/**
	 * One handler per thread id. The map is shared, but each thread reads and writes only the
	 * entry under its own id, so each thread gets its own prepared statements and cache.
	 */
	public static DH_Alarm_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();
		DH_Alarm_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_Alarm_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	//--------------- memory cache -------------------------------
	private HashMap<PrimaryKey, DO_Alarm> cache = new HashMap<PrimaryKey, DO_Alarm>();
	
	/**
	 * Built once per handler by prepGetOpenAlarms and reused on every pass.
	 */
	private PreparedStatement psGetOpenAlarms;

	
	// gets overdue and upcoming alarms for current time
	// moves forward repeating actions if necessary
	public OpenAlarms getOpenAlarms() throws DaishoDB_Exception {
		OpenAlarms ret = new OpenAlarms();
		List<DO_Alarm> alarmList = getOpenAlarmsFromDB();
		// Comparisons below use this cut-off rather than a fresh clock reading, so no alarm
		// changes category partway through the pass.
		GregorianCalendar now = ret.getCutOffDate();
		// Notifications stay off while alarms are stored and deleted below, and are switched back
		// on after the loop, also when an exception is thrown inside it.
		stopTypeListenerNotifications();
		try {
		for (DO_Alarm alarm : alarmList) {
			GregorianCalendar alarmTime = alarm.getTime();
			GregorianCalendar checkTime = (GregorianCalendar)alarmTime.clone();
			checkTime.add(Calendar.MINUTE, -alarm.getMinutesBefore());
			// The alarm counts as upcoming if its time, or its time moved back by minutesBefore,
			// is after the cut-off. Example: time 10:00, minutesBefore 15 and cut-off 09:50 give a
			// check time of 09:45; 10:00 is after 09:50, so the alarm is upcoming. At a cut-off of
			// 10:05 both times are before it, so the alarm is overdue.
			if (checkTime.after(now) || alarmTime.after(now)) {
				
				//alarm ia upcoming
				ret.addupComing(alarm);
			} else {
				//alarm is overdue 
				if (!alarm.isIgnoreOnRegenerate()) { //check if start alarm is not included in repeat dates
					DO_Action action = alarm.getAction();
					regenerateRepeatAlarms(action, alarm, ret);
				}
				if (!ret.addOverDue(alarm)) {// check if has already been added todue to regenerate action
					delete(alarm, null);
				}
				
			}
		}

		// Records the cut-off as the point up to which missed repeat alarms exist, so on the next
		// pass regenerateRepeatAlarms skips dates up to it.
		setAlarmsGeneratedTo(now);
		} finally {
			startTypeListenerNotifications();
		}
		
		// sort both list according to its alarm date
		Collections.sort(ret.upcomingAlarms, new Comparator<DO_Alarm>(){
			public int compare(DO_Alarm alarm1, DO_Alarm alarm2) {
				return alarm1.getTime().compareTo(alarm2.getTime());
			}		
		});
		Collections.sort(ret.overdueAlarms, new Comparator<DO_Alarm>(){
			public int compare(DO_Alarm alarm1, DO_Alarm alarm2) {
				return alarm1.getTime().compareTo(alarm2.getTime());
			}		
		});
		if (!ret.overdueAlarms.isEmpty()) {
			GregorianCalendar generatedTo = ret.cutOffDate;
			setAlarmsGeneratedTo(generatedTo);
		}
		
		
		return ret;
	}
	
	
	
	/**
	 * Throws when the query fails, after the failure is printed.
	 */
	private List<DO_Alarm> getOpenAlarmsFromDB() throws DaishoDB_Exception {
		List<DO_Alarm> alarmList = new ArrayList<DO_Alarm>();
		PreparedStatement ps;
		try {
			ps = prepGetOpenAlarms();
			ResultSet rs;
			try {
				rs = ps.executeQuery();
				while(rs.next()) {
					DO_Alarm alarm = new DO_Alarm();
					alarm.load(rs);
					alarmList.add(alarm);
				}
				rs.close();
			} catch (SQLException s) {
				s.printStackTrace();
				throw new DaishoDB_Exception(s.getMessage());
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			throw e;
		}
		return alarmList;
	}

	private PreparedStatement prepGetOpenAlarms() throws DaishoDB_Exception {
		try {
			// Prepared once per handler. The filter joins the alarm table to the action table on
			// the alarm's action key, keeps rows whose action is not finished, and orders them by
			// alarm time.
			if (psGetOpenAlarms == null) {
				FilterExpr filterActionNotDone = new BLeafFilter(ACTION_DONE, E_FilterOp.EQ, false);
				FilterExpr joinFilter = new AttrFilter(ALARM_ACTION_KEY, ACTION_PRIMARY_KEY);
				FilterExpr fullFilter = new FilterComposition(joinFilter, E_LogOp.AND, filterActionNotDone);
				
				ConcreteOrder order = new ConcreteOrder();
				order.add(objType.getOrderable(DO_Alarm_Type.E_AlarmOrderables.TIME.def), E_OrderModifier.ASC);
				
				StringBuilder query = new StringBuilder().append("SELECT ").append(ALARM_TYPE.getAttrListforSelect())
				.append(" FROM ").append(ALARM_TYPE.getSQLFullTablename()).append(", ").append(ACTION_TYPE.getSQLFullTablename())
				.append(" WHERE ").append(fullFilter.getExpression())
				.append("ORDER BY ").append(order.getExpression());

				psGetOpenAlarms = connection.prepareStatement(query.toString());
			}
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		return psGetOpenAlarms;
	}

	
	
	
	
	
	/**
	 * Returns at once unless the action exists, repeats and is not a repeat exception. Otherwise
	 * it first rolls the alarm forward, adding the future copy to upcoming, and then backfills
	 * missed occurrences as overdue alarms.
	 */
	private void regenerateRepeatAlarms(DO_Action action, DO_Alarm alarm, OpenAlarms ret) throws DaishoDB_Exception {
		if (action == null ||!action.isRepeat() || action.isRepeatException()) return;
		GregorianCalendar now = ret.getCutOffDate();
		// start from the day after the alarm
		GregorianCalendar generateActionFrom = (GregorianCalendar)alarm.getTime().clone(); 
		// Missed dates are searched from one day after the alarm, so the alarm's own occurrence is
		// not copied again.
		generateActionFrom.add(Calendar.DATE, 1);
		
		DO_Alarm rolledforwardAlarm = rollAlarmForward(action, alarm, now);
		if (rolledforwardAlarm != null)
			ret.addupComing(rolledforwardAlarm);

		//----------------- regenerating missed alarms for repeat actions ----------------------
		List<Pair<GregorianCalendar, GregorianCalendar>> nextRepeatList = action.getRepeat().getRepeatAllFromPastDT(generateActionFrom, now);
		Iterator<Pair<GregorianCalendar, GregorianCalendar>> it = nextRepeatList.iterator();
		// Dates at or before the stored generated-to time were backfilled on an earlier pass; when
		// nothing is stored, the minimum date lets every missed date through.
		GregorianCalendar maxRegenerated = getAlarmsGeneratedTo();
		if (maxRegenerated == null) {
			maxRegenerated = (GregorianCalendar)DT_Utils.MIN_DATE_GREGORIAN.clone();
		}
		while (it.hasNext()) {
			DO_Alarm newAlarm = (DO_Alarm) alarm.copy();
			GregorianCalendar nextAlarmTime = it.next().getE1();
			// Example: with generated-to set to Monday 18:00 and missed repeats on Monday 09:00
			// and Tuesday 09:00, only Tuesday is copied.
			if (nextAlarmTime.after(maxRegenerated)) {
				log.debug("Missed alarm time: " + DT_Utils.humanReadable(nextAlarmTime));	
				newAlarm.setTime(nextAlarmTime);
				newAlarm.ignoreOnRegenerate(true); // do not start next time
				store(newAlarm, null); //just to mark it had been regenerated
				// The result of addOverDue is ignored, so a copy deep-equal to an alarm already
				// overdue is still stored but listed once.
				ret.addOverDue(newAlarm);
			}
		}
	}

	/**
	 * Stores a copy of the alarm at the first repeat date after now. That copy takes the action's
	 * start time of day for normal alarms, or its preparation start time of day for other types.
	 * The original is then marked ignore-on-regenerate and stored. Returns the copy, or null when
	 * no repeat date lands after now. It also returns null when the repeat ended before now, and
	 * in that case the original is left untouched.
	 */
	public DO_Alarm rollAlarmForward(DO_Action action, DO_Alarm alarm, GregorianCalendar now) {
		List<Pair<GregorianCalendar, GregorianCalendar>> nextRepeatList = null;
		DO_Alarm rolledForwardAlarm = null;
		GregorianCalendar nextAlarmTime = null;
		GregorianCalendar endRptDT = action.getRepeat().getRptToDT().getObj();
		if ( endRptDT != null && endRptDT.before(now)) return null;
	
		// rollign forward alarm
		nextRepeatList = action.getRepeat().getRepeatDT(now, (GregorianCalendar)DT_Utils.MAX_DATE_GREGORIAN.clone());
		if (!nextRepeatList.isEmpty()) {
			rolledForwardAlarm = (DO_Alarm) alarm.copy();
			GregorianCalendar alarmTime = null;
			if (alarm.getAlarmType() == DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM) {
				alarmTime = action.getStart();
			} else {
				alarmTime = action.getPrepTimeStart();
			}
			Iterator<Pair<GregorianCalendar, GregorianCalendar>> it = nextRepeatList.iterator();
			while (it.hasNext()) {
				nextAlarmTime = it.next().getE1(); // take the first list item which happen after now
				// The list's own calendars are overwritten with the alarm's hour, minute and
				// second. Example: daily repeat, start 09:00, now Tuesday 12:00. If the list holds
				// a Tuesday entry, it becomes 09:00, which is not after now, so the loop moves on
				// to Wednesday 09:00 and stops.
				nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
				nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
				nextAlarmTime.set(Calendar.SECOND, alarmTime.get(Calendar.SECOND));
				if (nextAlarmTime.after(now)) break;
			}
		}
		// After the loop this holds the first match or, if no entry was after now, the last entry,
		// which the else branch rejects.
		if (nextAlarmTime != null) {
			if (nextAlarmTime.after(now)){
				rolledForwardAlarm.setTime(nextAlarmTime); // rolling alarm FWD
				rolledForwardAlarm.ignoreOnRegenerate(false);
				try {
					// A store failure is only printed, and the copy is still returned.
					store(rolledForwardAlarm, null);
					log.debug("Rolled forward alarm:" + rolledForwardAlarm.getPrimaryKey()+"\n"
							+  DT_Utils.humanReadable(rolledForwardAlarm.getTime())+"\n"
							+ rolledForwardAlarm.getAction().getPrimaryKey());
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
			} else {
				rolledForwardAlarm = null;
			}
		}
		try {
			// The original is flagged on every path past the end-date check, so later passes do
			// not regenerate from it again.
			alarm.ignoreOnRegenerate(true);
			store(alarm, null);
			log.debug("old alarm:" + alarm.getPrimaryKey()+"\n"
					+  DT_Utils.humanReadable(alarm.getTime())+"\n"
					+ alarm.getAction().getPrimaryKey());
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	
		return rolledForwardAlarm;
	}

	
	
	@Override
	public DO_DaishoObject getOne(PrimaryKey key) throws DaishoDB_Exception { 
		// Answers from the in-memory cache when the key is present; otherwise it loads through the
		// base handler.
		if (cache.containsKey(key))
			return cache.get(key);
		return super.getOne(key);
	}
	
	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}

	
	// ============================= getAlarmsForAction =================================
	
	private PreparedStatement psGetAlarmNumber = null;
	/**
	 * Returns the alarms that match the action key and alarm filters, ordered by alarm time.
	 * Database errors are printed, and the method returns an empty or partly filled list instead
	 * of throwing.
	 */
	public List<DO_Alarm> getAlarmsForAction(PrimaryKey primaryKey, DO_Alarm_Type.E_ALARM_TYPE alarmType) {
		List<DO_Alarm> alarmList = new ArrayList<DO_Alarm>();
		PreparedStatement ps;
		try {
			ps = prepGetAlarmNumberPS();

			// The statement must be prepared before this call, because the call writes to the
			// field.
			setGetAlarmForActionParams(primaryKey, alarmType);
			
			ResultSet rs;
			try {
				rs = ps.executeQuery();
				while(rs.next()) {
					DO_Alarm alarm = new DO_Alarm();
					alarm.load(rs);
					alarmList.add(alarm);
				}
				rs.close();
			} catch (SQLException s) {
				s.printStackTrace();
				throw new DaishoDB_Exception(s.getMessage());
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		return alarmList;
	}
	
	private void setGetAlarmForActionParams(PrimaryKey primaryKey, DO_Alarm_Type.E_ALARM_TYPE alarmType) throws DaishoDB_Exception {
		int i = 1;
		try {
			// Binds the node id, the local object id and the alarm type id to placeholders 1 to 3
			// in that order, which must match the placeholder order of the filter built in
			// prepGetAlarmNumberPS.
			psGetAlarmNumber.setLong(i++, primaryKey.getNodeId());
			psGetAlarmNumber.setLong(i++, primaryKey.getLocalObjId());
			psGetAlarmNumber.setInt(i++, alarmType.id());
		} catch (SQLException s) {
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		
	}

	private PreparedStatement prepGetAlarmNumberPS() throws DaishoDB_Exception {
		try {
			// Prepared once per handler; both equality filters are built without values, which are
			// bound on each call.
			if (psGetAlarmNumber == null) {
				FilterExpr filterAction = new BLeafFilter(ALARM_ACTION_KEY, E_FilterOp.EQ);
				FilterExpr filterAlarmNumber = new BLeafFilter(ALARM_NUMBER, E_FilterOp.EQ);
				FilterExpr fullFilter = new FilterComposition(filterAction, E_LogOp.AND, filterAlarmNumber);
				
				StringBuilder query = new StringBuilder().append("SELECT ").append(ALARM_TYPE.getAttrListforSelect())
				.append(" FROM ").append(ALARM_TYPE.getSQLFullTablename())
				.append(" WHERE ").append(fullFilter.getExpression())
				.append("ORDER BY ").append(ALARM_TIME.getSQL_ColumnString()) ;

				psGetAlarmNumber = connection.prepareStatement(query.toString());
			}
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		return psGetAlarmNumber;
	}
	
	
	/**
	 * Before a cleared alarm of a repeating action is deleted, it is rolled forward so the series
	 * continues, unless regeneration already handled it. The roll starts at the later of the clock
	 * and the alarm time, so a 09:00 alarm cleared at 08:00 rolls to the first repeat after 09:00,
	 * not to 09:00 again. Notifications stay stopped during these changes and restart with a
	 * bulk-update notification.
	 */
	public  void clearAlarm(DO_Alarm alarm) {
		stopTypeListenerNotifications();
		DO_Action action = alarm.getAction();
		if (action.isRepeat() && !action.isRepeatException() && !alarm.isIgnoreOnRegenerate()) {	
			GregorianCalendar now = new GregorianCalendar();			
			if (alarm.getTime().after(now)) now = alarm.getTime();
			rollAlarmForward(action, alarm, now);
		}
		try {
			// A delete failure is only printed, and listeners are restarted either way.
			delete(alarm, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		startTypeListener_andNotifyForBulkUpdate(null);
	}
	
	
	/**
	 * Persists the generated-to time through DB_Utils; getOpenAlarms writes its cut-off here.
	 */
	public static void setAlarmsGeneratedTo(GregorianCalendar dt) {
		DB_Utils.setAlarmsGeneratedTo(dt);
	}
	
	/**
	 * Returns a clone, so a caller can change the result without touching the object DB_Utils
	 * returned; returns null when nothing is stored.
	 */
	public static GregorianCalendar getAlarmsGeneratedTo() {
		GregorianCalendar tmp = DB_Utils.getAlarmsGeneratedTo();
		if (tmp != null) 
			return (GregorianCalendar)tmp.clone();
		else
			return null;
	}
}
