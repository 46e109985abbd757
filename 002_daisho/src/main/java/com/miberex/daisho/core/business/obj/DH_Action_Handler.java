package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.attributes.DA_RepeatEntryType;
import com.miberex.daisho.core.attributes.filter.AttrFilter;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.BasicFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FilterExpr.E_Filter_Key;
import com.miberex.daisho.core.business.obj.DO_Action_Type.E_DaishoActionAttr;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type.E_ALARM_TYPE;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo.ActionState;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_Action_Handler extends DH_DaishoObjectHandler {

	static private Logger log = Logger.getLogger(DH_Action_Handler.class);
	private static final DO_Action_Type ACTION_TYPE = DO_Action_Type.getInstance();
	private static final DO_ActionContacts_RelationshipType ACTION_CONTACT_TYPE = DO_ActionContacts_RelationshipType
			.getInstance();

	/**
	 * Left key of the action-contact link table; build_action_contact_query joins it to the action
	 * primary key.
	 */
	private static final DA_DaishoAttrType ACTION_FOREIGN_KEY = ACTION_CONTACT_TYPE
			.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID());
	/**
	 * Right key of the link table, compared with the contact's primary key to pick the actions
	 * linked to one contact.
	 */
	private static final DA_DaishoAttrType CONTACT_FOREIGN_KEY = ACTION_CONTACT_TYPE
			.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID());
	private static final DA_DaishoAttrType ACTION_PRIMARY_KEY = ACTION_TYPE.getPrimaryKeyType();

	private static final DA_DaishoAttrType ACTION_UNTIMED = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.UNTIMED.def.getAttrID());

	private static final DA_DaishoAttrType ACTION_DUE = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.DUE.def.getAttrID());
	private static final DA_DaishoAttrType ACTION_START = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.START.def.getAttrID());
	private static final DA_DaishoAttrType ACTION_END = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.END.def.getAttrID());
	private static final DA_DaishoAttrType ACTION_PREPTIME = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.PREPTIME_START.def.getAttrID());
	private static final DA_DaishoAttrType ACTION_WRAPUP = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.WRAPUP_ENDS.def.getAttrID());
	private static final DA_DaishoAttrType ACTION_UID = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.CALENDAR_UID.def.getAttrID());
	private static final DA_DaishoAttrType ACTION_INCLUDE_ME = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.INCLUDE_MYSELF.def.getAttrID());
	/**
	 * The cast gives access to the repeat sub-attributes (from, to, is-repeat flag, date of
	 * exception) that the SQL below filters on; a different attribute type here fails during class
	 * initialisation.
	 */
	private static final DA_RepeatEntryType ACTION_REPEAT = (DA_RepeatEntryType) ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.REPEAT.def.getAttrID());

	private static final DA_DaishoAttrType ACTION_WHOLEDAY = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.IS_DAYEVENT.def.getAttrID());

	private static final DA_DaishoAttrType ACTION_FINISHED = ACTION_TYPE
			.getAttrType(E_DaishoActionAttr.FINISHED.def.getAttrID());

	
	public static final String FILTER_PART_CONTACT = "contact";
	public static final String FILTER_PART_OWNER = "owner";
	public static final String ACTION_CONTACT_FILTER = "act_cont_filt";

	/**
	 * Shared by every thread and instance, so getAllTimed binds its parameters and executes it
	 * only while holding the class lock.
	 */
	public static PreparedStatement psGetAllTimed = null;
	
	/**
	 * Keyed by thread ID so each thread gets its own handler and with it its own per-instance
	 * prepared statements.
	 */
	private static ConcurrentHashMap<Long, DH_Action_Handler> instanceMap = new ConcurrentHashMap<>();

	/**
	 * The get-then-put pair needs no lock, because only the current thread ever writes the entry
	 * under its own ID.
	 */
	public static DH_Action_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();
		DH_Action_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_Action_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	
	private DH_Action_Handler() {
	}
	
	/**
	 * Returns the timed actions touching the given days as GUI entries sorted by start, with
	 * repeating actions expanded into one entry per occurrence; on a database error the empty list
	 * is returned.
	 */
	public List<ActionToGUIMapper> getAllTimed(GregorianCalendar start_date, GregorianCalendar end_date) {
		List<ActionToGUIMapper> retList = new ArrayList<ActionToGUIMapper>();
		try {
			// The not-untimed condition is ANDed onto the handler's inherited filter field, or
			// becomes that field when none is set yet.
			FilterExpr untimedFilter = new BLeafFilter(ACTION_UNTIMED, E_FilterOp.NE, true);

			if (filter != null) {
				filter = new FilterComposition(filter, E_LogOp.AND, untimedFilter);
			} else {
				filter = untimedFilter;
			}

			List<DO_DaishoObject> list = new ArrayList<>(50);
			// Binding and executing happen under one lock so that no other thread can rebind the
			// shared statement between setGetAllTimedParams and executeQuery.
			synchronized (DH_Action_Handler.class) {
			if (psGetAllTimed == null) {
				psGetAllTimed = prepGetAllTimedPS();
			}
			// Binds the same day-rounded start and end into all sixteen placeholders.
			setGetAllTimedParams(start_date, end_date);
			try {
				ResultSet rs = psGetAllTimed.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						DO_DaishoObject daishoObject = ACTION_TYPE.createNewObj();
						daishoObject.load(rs);
						list.add(daishoObject);
					}
				}
				rs.close();
			} catch (SQLException s) {
				log.error(s.getMessage());
				s.printStackTrace();
				// Wrapped so the outer catch ends the call; retList is still the empty list
				// created at entry at that point.
				throw new DaishoDB_Exception(s.getMessage());
			}
			}

			Iterator<DO_DaishoObject> it = list.iterator();
			retList = new ArrayList<ActionToGUIMapper>(list.size());
			while (it.hasNext()) {
				DO_Action do_action = (DO_Action) it.next();
				// Each action may add zero, one or many entries, depending on its repeat state.
				addActionToGUIMapperList(do_action, retList, start_date, end_date);
			}

		
			// Sorting happens after expansion, so occurrences of different repeating actions
			// interleave by their own start times.
			Collections.sort(retList, new Comparator<ActionToGUIMapper>() {
				@Override
				public int compare(ActionToGUIMapper o1, ActionToGUIMapper o2) {
					return o1.getStart().compareTo(o2.getStart());
				}
			}); 

		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		return retList;

	}
	
	/**
	 * Adds one entry per occurrence for a repeating master action when both bounds are given, one
	 * entry for a repeat exception that is not marked deleted, and one entry for any other action
	 * that is not untimed; any exception is printed and swallowed, leaving already added entries
	 * in place.
	 */
	public void addActionToGUIMapperList(DO_Action do_action, List<ActionToGUIMapper> retList,
			GregorianCalendar start_date, GregorianCalendar end_date) {
		
		try {
			if (do_action.isRepeat() && start_date != null && end_date != null) {
				if (!do_action.isRepeatException()) {
					// Minute distances between the action's start and its preparation start, and
					// between its end and wrap-up end; they are applied to every occurrence below.
					Integer prepDuration = DT_Utils.calcDurationInMin(do_action.getStart(), do_action.getPrepTimeStart());
					Integer wrapDuration = DT_Utils.calcDurationInMin(do_action.getEnd(),
							do_action.getWrapupTimeEnds());

					List<Pair<GregorianCalendar, GregorianCalendar>> repeatList = do_action.getRepeatDT(start_date,
							end_date);

					Iterator<Pair<GregorianCalendar, GregorianCalendar>> repeatIt = repeatList.iterator();
					while (repeatIt.hasNext()) {
						Pair<GregorianCalendar, GregorianCalendar> timepair = repeatIt.next();
						// Adds the measured minute counts to each occurrence's start and end
						// calendars, so every occurrence carries the master's preparation and
						// wrap-up margins.
						timepair.getE1().add(Calendar.MINUTE, prepDuration);
						timepair.getE2().add(Calendar.MINUTE, wrapDuration);
						retList.add(
								new ActionToGUIMapper(timepair.getE1(),timepair.getE2(), do_action));
					}
				} else if (!do_action.isMarkedDeleted()) {
					retList.add(new ActionToGUIMapper(do_action));
				}
			} else if (!do_action.isUntimed()) {
				retList.add(new ActionToGUIMapper(do_action));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start is floored and end is ceiled to whole days, then converted to GMT0, so a range from
	 * 10:15 to 16:40 on one day binds that whole day on both sides.
	 */
	private void setGetAllTimedParams(GregorianCalendar start_date, GregorianCalendar end_date)
			throws DaishoDB_Exception {
		GregorianCalendar newStart = DT_Utils.floorToWholeDay(start_date);
		GregorianCalendar newEnd = DT_Utils.ceilToWholeDay(end_date);
		Date start = new Date(DT_Utils.convertToGMT0(newStart).getTimeInMillis());
		Date end = new Date(DT_Utils.convertToGMT0(newEnd).getTimeInMillis());
		int i = 1;
		try {
			// The eight start/end pairs must stay in this order, matching the eight range groups
			// in prepGetAllTimedPS, each of which takes a start placeholder then an end
			// placeholder.
			psGetAllTimed.setDate(i++, start);
			psGetAllTimed.setDate(i++, end);

			psGetAllTimed.setDate(i++, start);
			psGetAllTimed.setDate(i++, end);

			psGetAllTimed.setDate(i++, start);
			psGetAllTimed.setDate(i++, end);

			psGetAllTimed.setDate(i++, start);
			psGetAllTimed.setDate(i++, end);

			psGetAllTimed.setDate(i++, start);
			psGetAllTimed.setDate(i++, end);

			psGetAllTimed.setDate(i++, start);
			psGetAllTimed.setDate(i++, end);

			psGetAllTimed.setDate(i++, start);
			psGetAllTimed.setDate(i++, end);

			psGetAllTimed.setDate(i++, start);
			psGetAllTimed.setDate(i++, end);

		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}

	}
	
	/**
	 * Builds the timed-range query: the first four groups test preparation and wrap-up dates for
	 * lying inside, spanning or overlapping the range, and the next four test the repeat from/to
	 * dates, where a missing end counts as open-ended, and apply only to repeating rows. The whole
	 * test is then ANDed with include-myself set and not untimed.
	 */
	private PreparedStatement prepGetAllTimedPS() throws DaishoDB_Exception {
		// Columns are wrapped in DATE() so comparisons are made by day, matching the whole-day
		// bounds bound in setGetAllTimedParams.
		String prepTime = new StringBuilder("DATE(").append(ACTION_PREPTIME.getSQL_ColumNames().get(0)).append(")")
				.toString();
		String wrapTime = new StringBuilder("DATE(").append(ACTION_WRAPUP.getSQL_ColumNames().get(0)).append(")")
				.toString();
		String rptFrom = new StringBuilder("DATE(").append(ACTION_REPEAT.getRptFromType().getSQL_ColumNames().get(0))
				.append(")").toString();
		String rptTo = new StringBuilder("DATE(").append(ACTION_REPEAT.getRptToType().getSQL_ColumNames().get(0))
				.append(")").toString();
		FilterExpr isRepeat = new BLeafFilter(ACTION_REPEAT.getIsRepeatType(), E_FilterOp.EQ, true);
		FilterExpr filterOwn = new BLeafFilter(ACTION_INCLUDE_ME, E_FilterOp.EQ, true);
		FilterExpr untimedFilter = new BLeafFilter(ACTION_UNTIMED, E_FilterOp.NE, true);

		try {
			if (psGetAllTimed == null) {
				String query = new StringBuilder("SELECT ").append(getType().getAttrListforSelect()).append(" FROM ")
						.append(getType().getSQLFullTablename()).append(" WHERE ").append("(").append("(")
						.append(prepTime).append(">=? AND ").append(wrapTime).append("<=? )").append(" OR ")
						.append("(").append(prepTime).append("<=? AND ").append(wrapTime).append(">= ? )")
						.append(" OR ").append("(").append(prepTime).append(">= ? and ").append(prepTime)
						.append("<=? ) ").append(" OR ").append("(").append(wrapTime).append(">= ? and ")
						.append(wrapTime).append(" <= ? )").append(" OR ").append("(").append("(").append("(")
						.append(rptFrom).append(">= ?  and (").append(rptTo).append("<= ? OR ").append(rptTo)
						.append(" IS NULL))").append(" OR ").append("( ").append(rptFrom).append("<=? and (")
						.append(rptTo).append(">= ? OR ").append(rptTo).append(" IS NULL))").append(" OR ")
						.append("(").append(rptFrom).append(">=? and (").append(rptFrom).append("<= ? OR ")
						.append(rptTo).append(" IS NULL))").append(" OR ").append("(").append(rptTo)
						.append(">= ? and (").append(rptTo).append("<= ? OR ").append(rptTo).append(" IS NULL))")
						.append(")").append(" and ").append(isRepeat.getExpression()).append(")").append(")")
						.append(" and ").append(filterOwn.getExpression()).append(" and ")
						.append(untimedFilter.getExpression()).toString();
				psGetAllTimed = connection.prepareStatement(query);
			}
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		return psGetAllTimed;
	}

	/**
	 * Loads every action without a filter and narrows the element type to DO_Action.
	 */
	public List<DO_Action> getAllAction() {
		List<DO_DaishoObject> list = null;
		try {
			list = getAll(DO_Action_Type.getInstance());
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		List<DO_Action> contactList = new ArrayList<DO_Action>(list.size());
		for (DO_DaishoObject item : list) {
			contactList.add((DO_Action) item);
		}
		return contactList;
	}
	
	public List<ActionToGenericTodo> getAllGeneric(GregorianCalendar start_date, GregorianCalendar end_date,
			 FilterExpr userFilter, boolean isGetAll) {
		// The flag is passed on as the untimed-too switch, with overdue items, whole-day events
		// and state filtering all off.
		return getAllGeneric(start_date, end_date, userFilter, isGetAll, false);
	}
	
	public List<ActionToGenericTodo> getAllGeneric(GregorianCalendar start_date, GregorianCalendar end_date,
			 FilterExpr userFilter, boolean isGetUntimedToo, boolean showOverdueItems) {
		return getAllGeneric(start_date, end_date, userFilter, isGetUntimedToo, showOverdueItems, false, null);
	}
	
	/**
	 * Composes the filter tree as (((date range OR untimed-due-in-range) AND user filter) OR
	 * overdue) AND not whole-day, leaving out each optional part when its flag is off. Deleted
	 * actions are skipped and repeating ones are expanded per occurrence; null is returned when
	 * the database call fails.
	 */
	public List<ActionToGenericTodo> getAllGeneric(GregorianCalendar start_date, GregorianCalendar end_date,
			FilterExpr userFilter, boolean isGetUntimedToo, boolean showOverdueItems,
			boolean showWholeDayEvent, ActionState state) {
		DO_Contact contact = null;
		if (userFilter != null) {
			// A contact carried by the user filter switches the query to the link-table join
			// below.
			contact = (DO_Contact) userFilter.getSupportingObject(E_Filter_Key.CONTACT);
		}

		FilterExpr filter = setDateFilter(start_date, end_date);

		if (isGetUntimedToo) {
			FilterExpr untimedFilter = buildUntimedFilter(start_date, end_date);

			filter = new FilterComposition(filter, E_LogOp.OR, untimedFilter);
		}

		filter = new FilterComposition(filter, E_LogOp.AND, userFilter);

		if (showOverdueItems) {
			FilterExpr overdueItemFilter = buildOverdueItemsFilter();
			filter = new FilterComposition(filter, E_LogOp.OR, overdueItemFilter);
		}

		if (!showWholeDayEvent) {
			FilterExpr wholeDayFilter = new BLeafFilter(ACTION_WHOLEDAY,E_FilterOp.EQ, false);
			filter = new FilterComposition(filter, E_LogOp.AND, wholeDayFilter);
		}

		try {
			List<DO_DaishoObject> objects = null;
			if (contact != null) {
				DO_Database_Owner dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();
				// If no database owner is found, actions are matched through the link table.
				if (dbOwner != null) {
					// The owner's own contact is matched by the include-myself flag on the action
					// rather than by link rows.
					if (contact.getPrimaryKey().equals(dbOwner.getContactKey())) {
						FilterExpr filterOwn = new BLeafFilter(ACTION_INCLUDE_ME, E_FilterOp.EQ, true);
						filter = new FilterComposition(filter, E_LogOp.AND, filterOwn);
						objects = getAll(ACTION_TYPE, filter);
					} else {
						objects = getAll(ACTION_TYPE, filter, contact);
					}
				} else {
					objects = getAll(ACTION_TYPE, filter, contact);
				}
			} else {
				objects = getAll(ACTION_TYPE, filter);
			}
		
			// The result can hold more entries than loaded objects, because one repeating action
			// expands into several.
			List<ActionToGenericTodo> retList = new ArrayList<ActionToGenericTodo>(objects.size());
			for (DO_DaishoObject object : objects) {
				DO_Action action = (DO_Action) object;
				if (!action.isMarkedDeleted()) {
					if (action.isRepeat()) {
						handleRepeatEntries(action, retList, showOverdueItems, start_date, end_date, state);
					} else {
						retList.add(new ActionToGenericTodo(action));
					}
				}
			}

			return retList;
		}
		catch (DaishoDB_Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return null;
		
	}
	
	/**
	 * For a repeating master, adds its occurrences in the range when the state matches its
	 * finished flag (or state is null or ALL), plus, with overdue items on, the occurrences from
	 * its repeat start up to now for FINISHED or up to start_date otherwise. A repeat exception is
	 * always added without overdue items; with them, it is added when unfinished or when its total
	 * start or end lies in the range.
	 */
	private void handleRepeatEntries(DO_Action action, List<ActionToGenericTodo> retList, boolean showOverdueItems,
			GregorianCalendar start_date, GregorianCalendar end_date, ActionState state) {
		if (!action.isRepeatException()) {
			DA_RepeatEntry repeat = action.getRepeat();

			List<Pair<GregorianCalendar, GregorianCalendar>> repeatList = new ArrayList<>();
			if ((state == ActionState.OPEN && !action.getFinished())
					|| (state == ActionState.FINISHED && action.getFinished()) || state == null
					|| (state == ActionState.ALL)) {
				List<Pair<GregorianCalendar, GregorianCalendar>> repeats = repeat
						.getRepeatDT(start_date, end_date,
								end_date.before(DT_Utils.MAX_DATE_GREGORIAN));
				repeatList.addAll(repeats);
			}
			if (showOverdueItems) {
				// Cloned so the repeat's own from-date calendar is not handed to getRepeatDT as a
				// range bound.
				GregorianCalendar start = (GregorianCalendar) repeat.getRptFromDT().getObj().clone();
				List<Pair<GregorianCalendar, GregorianCalendar>> overdue;
				if (state == ActionState.FINISHED) {
					overdue = repeat.getRepeatDT(start, new GregorianCalendar(), true);
				} else {
					overdue = repeat.getRepeatDT(start, start_date, true);
				}
				repeatList.addAll(overdue);
			}
			for (Pair<GregorianCalendar, GregorianCalendar> pair : repeatList) {
				retList.add(new ActionToGenericTodo(pair.getE1(), pair.getE2(), action));
			}
		} else if (showOverdueItems) {
			if (!action.getFinished()) {
				retList.add(new ActionToGenericTodo(action));
			} else if (DT_Utils.isBetween(action.getTotalStart(), start_date, end_date)
					|| DT_Utils.isBetween(action.getTotalEnd(), start_date, end_date)) {
				retList.add(new ActionToGenericTodo(action));
			}
		} else {
			retList.add(new ActionToGenericTodo(action));
		}
	}
	
	/**
	 * Builds unfinished AND ((start before end of today OR due before end of today) OR (repeating
	 * AND unfinished AND repeat start before end of today)); with now at 09:00, today is the end
	 * of this day, so an unfinished action due at 18:00 today already counts as overdue.
	 */
	private FilterExpr buildOverdueItemsFilter() {
		FilterExpr finishedFilter = new BLeafFilter(ACTION_FINISHED, E_FilterOp.EQ, false);
		GregorianCalendar today = DT_Utils.ceilToWholeDay(new GregorianCalendar());
		FilterExpr singleoverDueFilter = new FilterComposition(new BLeafFilter(ACTION_START, E_FilterOp.LE, today),
				E_LogOp.OR, new BLeafFilter(ACTION_DUE, E_FilterOp.LE, today));

		FilterExpr isRepeat = new BLeafFilter(ACTION_REPEAT.getIsRepeatType(), E_FilterOp.EQ, true);
		FilterExpr repeatOverDueFilter = new FilterComposition(isRepeat, E_LogOp.AND, finishedFilter);
		FilterExpr repeatStart = new BLeafFilter(ACTION_REPEAT.getRptFromType(), E_FilterOp.LE, today);
		repeatOverDueFilter = new FilterComposition(repeatOverDueFilter, E_LogOp.AND, repeatStart);

		FilterExpr overDueFilter = new FilterComposition(singleoverDueFilter, E_LogOp.OR, repeatOverDueFilter);
		return new FilterComposition(finishedFilter, E_LogOp.AND, overDueFilter);
	}
	
	/**
	 * Matches untimed actions that either have no due date at all or are due within the range, so
	 * an untimed action without a due date is returned for every range.
	 */
	private FilterExpr buildUntimedFilter(GregorianCalendar start_date, GregorianCalendar end_date) {
		FilterExpr untimedFilter = new BLeafFilter(ACTION_UNTIMED, E_FilterOp.EQ, true);
		FilterExpr dueNull = new BasicFilter(
				new StringBuilder(ACTION_DUE.getSQL_ColumNames().get(0)).append(" is null").toString());
		FilterExpr dueTimedStart = new BLeafFilter(ACTION_DUE, E_FilterOp.GE, start_date);
		FilterExpr dueTimedEnd = new BLeafFilter(ACTION_DUE, E_FilterOp.LE, end_date);
		return new FilterComposition(untimedFilter, E_LogOp.AND, new FilterComposition(dueNull, E_LogOp.OR,
				new FilterComposition(dueTimedStart, E_LogOp.AND, dueTimedEnd)));
	}
	
	/**
	 * Runs the contact join built as a plain SQL string and loads each row as an action; an
	 * SQLException becomes a DaishoDB_Exception.
	 */
	private List<DO_DaishoObject> getAll(DO_Action_Type actionType, FilterExpr filter,
			DO_Contact contact) throws DaishoDB_Exception {
		List<DO_DaishoObject> retList = new ArrayList<DO_DaishoObject>(40);
		String query = build_action_contact_query(actionType, filter, contact);

		try {
			ResultSet rs = DBUtils.executeQuery(connection, query);
			if (rs != null) {
				while (rs.next()) {
					DO_DaishoObject daishoObject = getType().createNewObj();
					daishoObject.load(rs);
					retList.add(daishoObject);
				}
			}
			rs.close();
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		return retList;
	}
	
	/**
	 * Built once on first use and shared by all handlers, since it depends only on static key
	 * types.
	 */
	private static FilterExpr joinActionContactsFilter = null;

	/**
	 * Produces SELECT action columns FROM action table, link table WHERE link left key equals
	 * action key AND link right key equals the contact's key, then appends the extra filter only
	 * when it yields an expression.
	 */
	private String build_action_contact_query(DO_Action_Type actionType, FilterExpr filter, DO_Contact contact) {
		if (joinActionContactsFilter == null) {
			joinActionContactsFilter = new AttrFilter(ACTION_FOREIGN_KEY, ACTION_PRIMARY_KEY);
		}

		FilterExpr contactFilter = new BLeafFilter(CONTACT_FOREIGN_KEY, E_FilterOp.EQ, contact.getPrimaryKey());

		String query = new StringBuilder("SELECT ").append(actionType.getAttrListforSelect()).append(" FROM ")
				.append(actionType.getSQLFullTablename()).append(",")
				.append(ACTION_CONTACT_TYPE.getSQLFullTablename()).append(" WHERE ")
				.append(joinActionContactsFilter.getExpression()).append(" AND ")
				.append(contactFilter.getExpression()).toString();
		if (filter != null && filter.getExpression() != null) {
			query = new StringBuilder(query).append(" AND ").append(filter.getExpression()).toString();
		}

		return query;
	}
	
	/**
	 * Single actions match by their start/end, repeating ones by their repeat from/to together
	 * with the is-repeat flag, and the two are ORed.
	 */
	private FilterExpr setDateFilter(GregorianCalendar start_date, GregorianCalendar end_date) {
		FilterExpr filterForSingleItems = DT_Utils.generateDateFilter(start_date, end_date, ACTION_START, ACTION_END);
		FilterExpr filterForRepeatItems = DT_Utils.generateDateFilter(start_date, end_date,
				ACTION_REPEAT.getRptFromType(), ACTION_REPEAT.getRptToType());
		FilterExpr isRepeat = new BLeafFilter(ACTION_REPEAT.getIsRepeatType(), E_FilterOp.EQ, true);

		FilterExpr repFilter = new FilterComposition(filterForRepeatItems, E_LogOp.AND, isRepeat);
		return new FilterComposition(filterForSingleItems, E_LogOp.OR, repFilter);
	}
	
	/**
	 * The action type that the base handler and the select lists here build their SQL from.
	 */
	@Override
	public DO_DaishoObjectType getType() {
		return ACTION_TYPE;
	}
	

	/**
	 * Overrides delete function from DH_DaishoObjectHandler. This is needed
	 * because of special handling of repeat-type objects.
	 */
	@Override
	public void delete(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {
		// The cast means only action objects may be passed to this handler's delete.
		DO_Action action = (DO_Action) obj;

		if (!action.isRepeat() && !action.isRepeatException()) {
			super.delete(obj, source);
		} else {
			DA_RepeatEntry repeat = action.getRepeat();
			// A master repeat removes its exception rows first and then itself.
			if (!repeat.isRepeatException()) {
				// first delete all repeat exceptions
				List<DO_DaishoObject> toBeDeleted = action.getRepeat().getRptExceptions().getObjects();
				for (DO_DaishoObject toDelete : toBeDeleted) {
					super.delete(toDelete, source);
				}

				super.delete(obj, source);
			} else {
				// mark as deleted
				repeat.markAsDeleted();
				// The exception row stays with a deleted mark; getAllGeneric and
				// addActionToGUIMapperList skip marked exceptions, and storing through this
				// class's store also saves the main repeat.
				store(action, source);
			}
		}
	}
	
	/**
	 * Overrides store function from DH_DaishoObjectHandler to update alarms
	 * and handle repeat-type objects before storing.
	 */
	@Override
	public void store(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {

		// Non-action objects skip the special handling and go straight to the base store.
		if (obj != null && obj instanceof DO_Action) {
			DO_Action action = (DO_Action) obj;

			// Only already stored actions have alarms whose times may need moving to the changed
			// start.
			if (!action.isNew()) {
				updateAlarms(action);
			}
			if (action.isRepeat()) {
				if (!action.isRepeatException()) {
					// for infinite repeat, set end date of last repeat
					if (action.getRepeat().getRptToDT().get() == null) {
						// An open-ended repeat is stored with the maximum date as its end, so
						// stored masters always carry a repeat end.
						action.getRepeat().setRptToDT(DT_Utils.MAX_DATE);
					}
				} else {
					if (action.isNew()) {
						// in case of new repeat exception, we have to
						// set Alarms
						createAlarmsForException(action);
					}
					// The master repeating action is saved as well before the exception itself is
					// stored by the base class.
					DO_Action main = (DO_Action) action.getMainRepeatObj();
					main.store();
				}
			}

		}
		// Runs for every object after any repeat and alarm preparation above.
		super.store(obj, source);
	}

	/**
	 * Copies the master's alarms onto a new exception: normal alarms move to the exception's
	 * start, and setup alarms to that start minus the preparation duration, so a 14:00 start with
	 * 45 minutes preparation gives 13:15. Failures are printed and storing continues.
	 */
	private void createAlarmsForException(DO_Action action) {
		DO_Action mainAction = (DO_Action) action.getMainRepeatObj();
		try {
			List<DO_Alarm> alarmList = mainAction.getAlarmObjects(E_ALARM_TYPE.NORMAL_ALARM);
			GregorianCalendar alarmTime = action.getStart();
			setAlarmTimeIfAny(alarmList, action, alarmTime);

			alarmList = mainAction.getAlarmObjects(E_ALARM_TYPE.SETUP_ALARM);
			GregorianCalendar newPrepAlarmTime = (GregorianCalendar) action.getStart().clone();
			newPrepAlarmTime.add(Calendar.MINUTE, (-action.getPrepDurationInMin()));
			setAlarmTimeIfAny(alarmList, action, newPrepAlarmTime);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

	}
	
	private void setAlarmTimeIfAny(List<DO_Alarm> alarmList, DO_Action exceptionAction, GregorianCalendar alarmTime)
			throws CloneNotSupportedException, DaishoDB_Exception {
		// The exception date is compared by day against each master alarm's time.
		Date exceptDate = (Date) exceptionAction.getDateOfException();
		boolean found = false;
		DO_Alarm mainAlarm = null;
		for (DO_Alarm alarm : alarmList) {
			// Only master alarms falling on the exception's day are retimed and queued for storing
			// with the exception.
			if (DT_Utils.isSameDay(new Date(alarm.getTime().getTimeInMillis()), exceptDate)) {
				alarm.setTime(alarmTime);
				alarm.ignoreOnRegenerate(false);
				log.debug("Alarm at: " + DT_Utils.humanReadable(alarmTime));
				exceptionAction.addForStoring(alarm, null);
				found = true;
				if (!alarm.isIgnoreOnRegenerate()) {
					mainAlarm = alarm;
				}
			}
		}

		if (mainAlarm != null && !found) {
			DO_Alarm alarm = (DO_Alarm) mainAlarm.clone();
			alarm.setTime(exceptionAction.getStart());
			alarm.ignoreOnRegenerate(false);
			exceptionAction.addForStoring(alarm, null);
		}

	}
	
	/**
	 * Moves the normal alarm to the action start and the setup alarm to the preparation start,
	 * queuing each only when its time changed.
	 */
	private void updateAlarms(DO_Action action) {
		DO_Alarm alarm = action.getAlarm(E_ALARM_TYPE.NORMAL_ALARM);
		if (alarm != null) {
			// compare times and update the alarm if they differ
			GregorianCalendar actionStart = action.getStart();
			compareStartTimeAndStore(action, alarm, actionStart);
		}
		// the same for preparation alarm
		alarm = action.getAlarm(E_ALARM_TYPE.SETUP_ALARM);
		if (alarm != null) {
			// compare times and update the alarm if they differ
			GregorianCalendar actionStart = action.getPrepTimeStart();
			compareStartTimeAndStore(action, alarm, actionStart);
		}
	}
	
	private void compareStartTimeAndStore(DO_Action action, DO_Alarm alarm, GregorianCalendar actionStart) {
		// Alarms whose key equals the placeholder key are left alone.
		if (!alarm.getPrimaryKey().equals(DO_DaishoObject.getPlaceholderKey())) {
			if (!alarm.getTime().equals(actionStart)) {
				alarm.setTime(actionStart);
				action.addForStoring(alarm, null);
			}
		}	
	}
	
	private PreparedStatement psGetNextContactDate = null;

	/**
	 * Returns the earliest start among unfinished include-myself actions linked to the contact and
	 * starting from today on, or null when there is none, since MIN then yields a single NULL row.
	 */
	public GregorianCalendar getNextContactDate(DO_Contact contact) throws DaishoDB_Exception {
		if (psGetNextContactDate == null) {
			psGetNextContactDate = prepGetNextContactDatePS();
		}
		setGetNextContactDateParams(contact);
		GregorianCalendar ret = null;
		try {
			ResultSet rs = psGetNextContactDate.executeQuery();
			while (rs.next()) {
				// Read as a java.sql.Date, so the calendar is set from that date's millisecond
				// value.
				Date tempDate = rs.getDate(1);
				if (tempDate != null) {
					ret = new GregorianCalendar();
					ret.setTimeInMillis(tempDate.getTime());
				}
			}
			rs.close();
		} catch (SQLException s) {
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		return ret;
	}

	private void setGetNextContactDateParams(DO_Contact contact) throws DaishoDB_Exception {
		int i = 1;
		try {
			// Parameters follow the filter order: the two parts of the contact key, then today's
			// date as the lower bound for the start.
			psGetNextContactDate.setLong(i++, contact.getPrimaryKey().getNodeId());
			psGetNextContactDate.setLong(i++, contact.getPrimaryKey().getLocalObjId());
			Date date = new Date(new GregorianCalendar().getTimeInMillis());
			psGetNextContactDate.setDate(i++, date);
		} catch (SQLException s) {
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
	}

	private PreparedStatement prepGetNextContactDatePS() throws DaishoDB_Exception {
		try {
			if (psGetNextContactDate == null) {
				FilterExpr filterContact = new BLeafFilter(ACTION_CONTACT_TYPE
						.getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID()),
						E_FilterOp.EQ);
				FilterExpr filterMySelf = new BLeafFilter(ACTION_INCLUDE_ME, E_FilterOp.EQ, true);
				FilterExpr futureFilter = new BLeafFilter(ACTION_START, E_FilterOp.GE);
				FilterExpr filterFinished = new BLeafFilter(ACTION_FINISHED, E_FilterOp.EQ,false);

				FilterExpr fullFilter = new FilterComposition(filterContact, E_LogOp.AND, filterMySelf);
				fullFilter = new FilterComposition(fullFilter, E_LogOp.AND, futureFilter);
				fullFilter = new FilterComposition(fullFilter, E_LogOp.AND, filterFinished);

				// Joins the action table to the link table on the action key and its left foreign
				// key, then applies the contact, include-myself, future and unfinished conditions.
				String query = new StringBuilder("SELECT MIN(").append(ACTION_START.getSQL_ColumNames().get(0))
						.append(")").append(" FROM ").append(ACTION_TYPE.getSQLFullTablename()).append(" AS ACTION_TABLE")
						.append(" JOIN ").append(ACTION_CONTACT_TYPE.getSQLFullTablename())
						.append(" AS ACTION_CONTACT_TABLE").append(" ON (")
						.append(((DA_KeyType) ACTION_PRIMARY_KEY)
								.getJoinClause(ACTION_CONTACT_TYPE.getAttrType(
										DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID())))
										.append(")").append(" WHERE ").append(fullFilter.getExpression()).toString();
				psGetNextContactDate = connection.prepareStatement(query);
			}
		} catch (SQLException s) {
			log.error(s.getMessage());
			s.printStackTrace();
			throw new DaishoDB_Exception(s.getMessage());
		}
		return psGetNextContactDate;
	}
	
	public IPageHandler<ActionToGenericTodo> openPageHandler(GregorianCalendar start, GregorianCalendar end,
			FilterExpr filter) throws DaishoDB_Exception {
		// Defaults to no overdue events and no state filter.
		return openPageHandler(start, end, filter, false, null);
	}
	
	public IPageHandler<ActionToGenericTodo> openPageHandler(GregorianCalendar start, GregorianCalendar end,
			FilterExpr filter, boolean showOverdueEvents, ActionState state)
					throws DaishoDB_Exception {
		return new PH_HeavyWeightActionPageHandler(start, end, filter, showOverdueEvents, state);
	}
	
	private PreparedStatement prepStatementExceptions = null;

	/**
	 * Returns actions whose repeat exception date lies between the bounds, bound as given without
	 * whole-day rounding; an SQLException is logged and the rows loaded so far are returned.
	 */
	public List<DO_DaishoObject> getExceptions(GregorianCalendar start_date, GregorianCalendar end_date) {
		List<DO_DaishoObject> ret = new ArrayList<>(30);

		try {
			if (prepStatementExceptions == null) {
				FilterExpr filterExcept1 = new BLeafFilter(ACTION_REPEAT.getRptDateOfException(), E_FilterOp.GE);
				FilterExpr filterExcept2 = new BLeafFilter(ACTION_REPEAT.getRptDateOfException(), E_FilterOp.LE);
				FilterExpr filterRepException = new FilterComposition(filterExcept1, E_LogOp.AND, filterExcept2);

				String query = new StringBuilder("SELECT ").append(getType().getAttrListforSelect()).append(" FROM ")
						.append(getType().getSQLFullTablename()).append(" WHERE ")
						.append(filterRepException.getExpression()).toString();
				prepStatementExceptions = connection.prepareStatement(query);
			}
			
			Date start = new Date(start_date.getTimeInMillis());
			Date end = new Date(end_date.getTimeInMillis());
			prepStatementExceptions.setDate(1, start);
			prepStatementExceptions.setDate(2, end);
			ResultSet rs = prepStatementExceptions.executeQuery();
			while (rs.next()) {
				DO_Action action = ACTION_TYPE
						.createNewObj();
				action.load(rs);
				ret.add(action);
			}
			rs.close();
		} catch (SQLException s) {
			log.error(s.getMessage());
		}
		return ret;
	}
	
	private PreparedStatement prepStatementActionWithUID;

	/**
	 * Returns the action with the given calendar UID, reading only the first matching row, or null
	 * when none matches or the query fails.
	 */
	public DO_Action getActionWithUID(String uid) {
		DO_Action ret = null;
		try {
			if (prepStatementActionWithUID == null) {
				FilterExpr filterUID = new BLeafFilter(ACTION_UID, E_FilterOp.EQ);

				String query = new StringBuilder("SELECT ").append(getType().getAttrListforSelect()).append(" FROM ")
						.append(getType().getSQLFullTablename()).append(" WHERE ")
						.append(filterUID.getExpression()).toString();
				prepStatementActionWithUID = connection.prepareStatement(query);
			}
			prepStatementActionWithUID.setString(1, uid);
			ResultSet rs = prepStatementActionWithUID.executeQuery();
			if (rs.next()) {
				DO_Action action = ACTION_TYPE
						.createNewObj();
				action.load(rs);
				ret = action;
			}
			rs.close();
		} catch (SQLException s) {
			log.error(s.getMessage());
		}
		return ret;
	}

}
