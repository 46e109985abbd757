/*
 * Adapts a calendar action for a generic to-do view. It wraps either a single action or one
 * occurrence of a repeating series (the series action plus that occurrence's start and end). Reads
 * and writes go to the single action. For a plain occurrence, new times are buffered in new_start
 * and new_end. storeRepeat then applies the buffered time of day and duration to the whole series
 * and saves it. getRepeatException turns an occurrence into its own action.
 */
package com.miberex.daisho.core.gui_related;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class ActionToGenericTodo extends AbstractActionToGui {

	public enum E_ActionToGenericAttr {
		DESC, DUE, START, END, NOTE, PRIORITY, ENTRYTYPE, RESULT, FINISHED, CONTEXT
	}

	static Logger logger = Logger.getLogger(ActionToGenericTodo.class);

	/**
	 * Wraps a single action; the start and end fields are copied from it once, at construction.
	 */
	public ActionToGenericTodo(DO_Action do_action) {
		super();
		this.single_action = do_action;
		this.repeated_action = null;
		this.start = do_action.getStart();
		this.end = do_action.getEnd();
	}

	/**
	 * Wraps one occurrence of a series: start and end are that occurrence's times, and
	 * single_action stays null until an exception is used instead.
	 */
	public ActionToGenericTodo(GregorianCalendar start, GregorianCalendar end, DO_Action repeated_action) {
		this.start = start;
		this.end = end;
		this.single_action = null;
		this.repeated_action = repeated_action;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Dispatches to the matching getter. The initial "" survives only for CONTEXT when no context
	 * is set, and ENTRYTYPE yields the numeric code rather than the enum.
	 */
	public Comparable<?> getAttr(E_ActionToGenericAttr attrID) {
		Comparable<?> ret = "";
		switch (attrID) {
		case DESC:
			ret = getDesc();
			break;
		case DUE:
			ret = getDue();
			break;
		case START:
			ret = getStart();
			break;
		case END:
			ret = getEnd();
			break;
		case NOTE:
			ret = getNote();
			break;
		case PRIORITY:
			ret = getPriority();
			break;
		case ENTRYTYPE:
			ret = getEntryType().code();
			break;
		case RESULT:
			ret = getResult();
			break;
		case FINISHED:
			ret = isFinished();
			break;
		case CONTEXT:
			if (getContext() != null)
				ret = getContext().getName();
			break;
		}

		return ret;
	}

	@Override
	public GregorianCalendar getStart() {
		// A plain occurrence reports its stored start; repeat exceptions and single actions report
		// the action's own start.
		if (isRepeatEntry()) {
			if (isRepeatException()) {
				return this.single_action.getStart();
			} else {
				return this.start;
			}
		} else {
			return this.single_action.getStart();
		}
	}

	public void setEnd(GregorianCalendar end) {
		if (isRepeatEntry()) {
			if (isRepeatException()) {
				this.single_action.setEnd(end);
			} else {
				// Only buffered here; storeRepeat reads it and moves the whole series, not just
				// this occurrence.
				this.new_end = end;
			}
		} else {
			this.single_action.setEnd(end);
		}
	}

	public void setStart(GregorianCalendar start) {
		if (isRepeatEntry()) {
			if (isRepeatException()) {
				this.single_action.setStart(start);
			} else {
				this.new_start = start;
			}
		} else {
			this.single_action.setStart(start);
		}
	}

	@Override
	public boolean storeRepeat() throws DaishoDB_Exception {
		// Unedited values fall back to the current occurrence times, so an edit of only the start
		// or only the end still has both.
		if (this.new_start == null) {
			this.new_start = start;
		}
		if (this.new_end == null) {
			this.new_end = end;
		}
		// The series is changed only when compare_date reports the new start equal to the
		// occurrence start (result 0). Otherwise nothing is stored and false is returned, with the
		// buffered values kept.
		if (DT_Utils.compare_date(this.new_start, this.start) == 0) {
			int duration = DT_Utils.calcDurationInMin(this.new_start, this.new_end);
			// adjust the start
			GregorianCalendar seriesStart = this.repeated_action.getStart();
			// Keeps the series' own date but takes the new time of day. For example, an occurrence
			// edited to 10:30–11:15 gives a duration of 45, so the series starts at 10:30 on its
			// first day and ends 45 minutes later at 11:15.
			seriesStart.set(GregorianCalendar.HOUR_OF_DAY, this.new_start.get(GregorianCalendar.HOUR_OF_DAY));
			seriesStart.set(GregorianCalendar.MINUTE, this.new_start.get(GregorianCalendar.MINUTE));
			seriesStart.set(GregorianCalendar.SECOND, 0);
			seriesStart.set(GregorianCalendar.MILLISECOND, 0);

			this.repeated_action.setStart(seriesStart);

			GregorianCalendar seriesEnd = (GregorianCalendar) seriesStart.clone();
			seriesEnd.add(GregorianCalendar.MINUTE, duration);
			this.repeated_action.setEnd(seriesEnd);

			// now store this one
			action_handler.store(repeated_action, null);
			// The occurrence times are committed only after the store succeeds, so a
			// DaishoDB_Exception leaves the old start and end in place.
			this.start = this.new_start;
			this.end = this.new_end;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public DO_Action getRepeatException() {
		DO_Action exception;

		if (this.single_action == null) {
			// The exception is keyed by the occurrence's date, built from the start's millisecond
			// value.
			Date exceptDate = new Date(this.start.getTimeInMillis());
			exception = this.repeated_action.newRepeatException(exceptDate);
			// The clones give the exception calendars of its own, not shared with this wrapper's
			// start and end.
			exception.setStart((GregorianCalendar) this.start.clone());
			exception.setEnd((GregorianCalendar) this.end.clone());

			// Both alarm kinds are copied with their minutes-before value and silent flag, so the
			// exception alerts the way the series does.
			DO_Alarm normalAlarm = this.repeated_action.getAlarm(DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM);
			if (normalAlarm != null) {
				exception.setAlarm(normalAlarm.getMinutesBefore(), DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM,
						normalAlarm.isSilent());
			}
			DO_Alarm setUpAlarm = this.repeated_action.getAlarm(DO_Alarm_Type.E_ALARM_TYPE.SETUP_ALARM);
			if (setUpAlarm != null) {
				exception.setAlarm(setUpAlarm.getMinutesBefore(), DO_Alarm_Type.E_ALARM_TYPE.SETUP_ALARM,
						setUpAlarm.isSilent());
			}

			this.adjustDueDate(exception);

		} else {
			exception = this.single_action;
		}

		return exception;
	}

	public enum ActionState {
		OPEN, FINISHED, ALL
	};
}
