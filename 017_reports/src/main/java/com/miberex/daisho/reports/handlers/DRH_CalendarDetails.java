package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.reports.E_ReportArgs;

import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

/**
 * Report data set for detailed actions: each row carries both the localized labels and the data of
 * one action in the requested time range.
 */
public class DRH_CalendarDetails extends GenericReportHandler {
	private static final Logger log = Logger
			.getLogger(DRH_CalendarDetails.class);

	/** Name of the report as it appears to the user */
	public static final String TITLE = "My Actions (Detailed)";
	/**
	 * The list of agenda items in the requested time range.
	 */
	private List<ActionToGenericTodo> actions;

	public DRH_CalendarDetails() {
		super(DH_Action_Handler.getInstance(), DO_Action_Type.getInstance());
	}

	@SuppressWarnings("boxing")
	@Override
	/**
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.DataSetEventAdapter#open(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance)
	 */
	public void open(IDataSetInstance dataSetInstance) {
		// Both arguments must hold epoch milliseconds as decimal text; a missing or non-numeric
		// value makes Long.valueOf throw and open fails.
		String startTimeMillis = this.args.get(E_ReportArgs.START_TIME
				.toString());
		String endTimeMillis = this.args.get(E_ReportArgs.END_TIME.toString());
		// Convert back to long
		long l_startTimeMillis = Long.valueOf(startTimeMillis);
		long l_endTimeMillis = Long.valueOf(endTimeMillis);

		// Create the two dates
		GregorianCalendar start = new GregorianCalendar();
		GregorianCalendar end = new GregorianCalendar();
		start.setTimeInMillis(l_startTimeMillis);
		end.setTimeInMillis(l_endTimeMillis);

		// Build the internal list; fetch pulls entries off it until it is
		// empty.
		DH_Action_Handler actionHandler = (DH_Action_Handler) this.handler;
		// The boolean argument and the filter come from the base class contract; the list returned
		// here is consumed destructively by fetch.
		actions = actionHandler.getAllGeneric(start, end, filter, true);
	}

	/**
	 * Returns one row per call by removing the head of the list; returns false once it is empty or
	 * was never filled, which ends the data set.
	 */
	@Override
	public boolean fetch(IDataSetInstance dataSetInstance,
			IUpdatableDataSetRow row) {
		try {
			if (actions != null) {
				if (!actions.isEmpty()) {
					// remove(0) shifts the rest of the list each time; for large lists this is
					// quadratic, but order is kept.
					ActionToGenericTodo action = actions.remove(0);

					int columnCount = row.getDataSet().getColumnMetaData()
							.getColumnCount();

					// Initialize the data values
					for (int i = 1; i <= columnCount; i++) {
						row.setColumnValue(i, "");
					}

					setTitle(row, TITLE);
					setActionDetails(action, row);
					setActionSetupWrapup(action, row);
					setContactListNotes(action, row);
					return true;
				}
				return false;
			}
			return false;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	private void setActionDetails(ActionToGenericTodo action,
			IUpdatableDataSetRow row) throws ScriptException {
		// Labels
		row.setColumnValue(lbl_report_title,
				Messages.getString("DRH_CalendarDetails.31")); //$NON-NLS-1$
		row.setColumnValue(lbl_start_time,
				Messages.getString("DRH_CalendarDetails.32")); //$NON-NLS-1$
		row.setColumnValue(lbl_end_time,
				Messages.getString("DRH_CalendarDetails.33")); //$NON-NLS-1$
		row.setColumnValue(lbl_duration,
				Messages.getString("DRH_CalendarDetails.34")); //$NON-NLS-1$
		row.setColumnValue(lbl_location,
				Messages.getString("DRH_CalendarDetails.35")); //$NON-NLS-1$
		row.setColumnValue(lbl_context,
				Messages.getString("DRH_CalendarDetails.36")); //$NON-NLS-1$
		row.setColumnValue(lbl_goal,
				Messages.getString("DRH_CalendarDetails.37")); //$NON-NLS-1$

		// Data
		// Action type
		String actionType = action.getAction().getActionTypeDecode();
		row.setColumnValue(data_action_type, actionType);
		// Action name
		String actionName = action.getDesc();
		row.setColumnValue(data_action_name, actionName);
		// Start time
		GregorianCalendar startTime = action.getStart();
		if (startTime != null) {
			row.setColumnValue(data_start_time, startTime.getTime());
		}
		// End time
		GregorianCalendar endTime = action.getEnd();
		if (endTime != null) {
			row.setColumnValue(data_end_time, endTime.getTime());
		}
		// Duration
		int duration = action.getAction().getDurationInMinutesRpt();
		// A zero or negative duration leaves the column blank rather than printing a zero length.
		if (duration > 0) {
			row.setColumnValue(data_duration,
					DT_Utils.generateText(duration));
		}
		// Location
		String location = action.getAction().getLocation();
		// Assumes getLocation never returns null; only an empty string counts as no location.
		if (!location.equals("")) {
			row.setColumnValue(data_location, location); //$NON-NLS-1$
		}
		// Context
		DO_Context context = action.getContext();
		if (context != null) {
			row.setColumnValue(data_context, context.getName());
		}
		// Goal
		DO_Goal goal = action.getAction().getGoal();
		if (goal != null) {
			row.setColumnValue(data_goal, goal.getDesc());
		}
	}

	private void setActionSetupWrapup(ActionToGenericTodo action,
			IUpdatableDataSetRow row) throws ScriptException {
		// Labels
		row.setColumnValue(lbl_setup_wrapup,
				Messages.getString("DRH_CalendarDetails.39")); //$NON-NLS-1$
		row.setColumnValue(lbl_setup_time,
				Messages.getString("DRH_CalendarDetails.40")); //$NON-NLS-1$
		row.setColumnValue(lbl_setup_comment,
				Messages.getString("DRH_CalendarDetails.41")); //$NON-NLS-1$
		row.setColumnValue(lbl_wrapup_time,
				Messages.getString("DRH_CalendarDetails.42")); //$NON-NLS-1$
		row.setColumnValue(lbl_wrapup_comment,
				Messages.getString("DRH_CalendarDetails.43")); //$NON-NLS-1$

		// Setup Time
		int setupDuration = action.getAction().getPrepDurationInMin();
		// Setup and wrapup times follow the same rule as the duration: only positive values are
		// printed.
		if (setupDuration > 0) {
			row.setColumnValue(data_setup_time,
					DT_Utils.generateText(setupDuration));
		}
		// Setup comment
		String setupComment = action.getAction().getPrepComment();
		// Comments are compared to the empty string and are expected to be non-null.
		if (!setupComment.equals("")) {
			row.setColumnValue(data_setup_comment, setupComment); //$NON-NLS-1$
		}
		// Wrapup time
		int wrapupDuration = action.getAction().getWrapDurationInMin();
		if (wrapupDuration > 0) {
			row.setColumnValue(data_wrapup_time,
					DT_Utils.generateText(wrapupDuration));
		}
		// wrapup comment
		String wrapupComment = action.getAction().getWrapComment();
		if (!wrapupComment.equals("")) {
			row.setColumnValue(data_wrapup_comment, wrapupComment); //$NON-NLS-1$
		}
	}

	private void setContactListNotes(ActionToGenericTodo action,
			IUpdatableDataSetRow row) throws ScriptException {
		// Labels
		row.setColumnValue(lbl_people_attending,
				Messages.getString("DRH_CalendarDetails.46")); //$NON-NLS-1$
		row.setColumnValue(lbl_notes,
				Messages.getString("DRH_CalendarDetails.47")); //$NON-NLS-1$

		// Participants, one per line
		String contacts = ""; //$NON-NLS-1$
		List<DO_Contact> contactList = action.getAction().getParticipants();
		if (contactList != null) {
			for (DO_Contact contact : contactList) {
				contacts += contact.getFullName() + "\n"; //$NON-NLS-1$
			}
			// An empty participant list leaves the column at the blank set in fetch.
			if (!contacts.equals("")) { //$NON-NLS-1$
				row.setColumnValue(data_people_attending, contacts); //$NON-NLS-1$
			}
		}
		String note = action.getNote();
		if (!note.equals("")) { //$NON-NLS-1$
			row.setColumnValue(data_notes, note); //$NON-NLS-1$
		}
	}

	/** Label of the report title. */
	public final static String lbl_report_title = "lbl_report_title";
	/** Label of the start time of the action. */
	public final static String lbl_start_time = "lbl_start_time";
	/** Label of the end time of the action. */
	public final static String lbl_end_time = "lbl_end_time";
	/** Label of the duration of the action. */
	public final static String lbl_duration = "lbl_duration";
	/** Label of the location of the action. */
	public final static String lbl_location = "lbl_location";
	/** Label of the context of the action. */
	public final static String lbl_context = "lbl_context";
	/** Label of the goal of the action. */
	public final static String lbl_goal = "lbl_goal";
	/** Heading of the setup and wrapup section. */
	public final static String lbl_setup_wrapup = "lbl_setup_wrapup";
	/** Label of the time needed for setup of the action. */
	public final static String lbl_setup_time = "lbl_setup_time";
	/** Label of the comment about the setup of the action. */
	public final static String lbl_setup_comment = "lbl_setup_comment";
	/** Label of the time needed for wrapup of the action. */
	public final static String lbl_wrapup_time = "lbl_wrapup_time";
	/** Label of the comment about the wrapup of the action */
	public final static String lbl_wrapup_comment = "lbl_wrapup_comment";
	/** Label of the list of people attending the meeting */
	public final static String lbl_people_attending = "lbl_people_attending";
	/** Label of the notes about the action */
	public final static String lbl_notes = "lbl_notes";

	/** Action type of the action. */
	public final static String data_action_type = "data_action_type";
	/** Name of the action. */
	public final static String data_action_name = "data_action_name";
	/** Start time of the action. */
	public final static String data_start_time = "data_start_time";
	/** End time of the action. */
	public final static String data_end_time = "data_end_time";
	/** Duration of the action. */
	public final static String data_duration = "data_duration";
	/** Location of the action. */
	public final static String data_location = "data_location";
	/** Context of the action. */
	public final static String data_context = "data_context";
	/** Goal of the action. */
	public final static String data_goal = "data_goal";
	/** Time needed for setup of the action. */
	public final static String data_setup_time = "data_setup_time";
	/** Comment about the setup of the action. */
	public final static String data_setup_comment = "data_setup_comment";
	/** Time needed for wrapup of the action. */
	public final static String data_wrapup_time = "data_wrapup_time";
	/** Comment about the wrapup of the action */
	public final static String data_wrapup_comment = "data_wrapup_comment";
	/** List of people attending the meeting */
	public final static String data_people_attending = "data_people_attending";
	/** Notes about the action */
	public final static String data_notes = "data_notes";

}
