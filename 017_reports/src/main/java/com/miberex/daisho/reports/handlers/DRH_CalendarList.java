/*
 * Feeds a BIRT scripted data set with one row per agenda entry in a time range. open parses the
 * start and end times from the inherited argument map as millisecond strings and asks the action
 * handler for the matching entries under the inherited filter. fetch then takes one entry per call
 * from the front of that list and fills both the label columns and the data columns. When the
 * range holds no entries, fetch still returns one row carrying only the title and labels, so the
 * layout renders.
 */
package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.reports.E_ReportArgs;

import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

public class DRH_CalendarList extends GenericReportHandler {

	private static final Logger log = Logger.getLogger(DRH_CalendarList.class);

	/** Variables referred to in the report. */
	private static final String data_action_name = "data_action_name";
	private static final String data_start_time = "data_start_time";
	private static final String data_end_time = "data_end_time";
	private static final String data_context = "data_context";
	private static final String data_priority = "data_priority";
	private static final String data_duration = "data_duration";

	private static final String lbl_action_name = "lbl_action_name";
	private static final String lbl_start_time = "lbl_start_time";
	private static final String lbl_end_time = "lbl_end_time";
	private static final String lbl_context = "lbl_context";
	private static final String lbl_priority = "lbl_priority";
	private static final String lbl_duration = "lbl_duration";

	/**
	 * Headings are resolved once, when the class is initialised, so they use the locale in effect
	 * at that moment.
	 */
	private static final String TITLE = Messages
			.getString("DRH_CalendarList.13"); //$NON-NLS-1$
	private static final String ACTION_NAME_HEADING = Messages
			.getString("DRH_CalendarList.14"); //$NON-NLS-1$
	private static final String START_TIME_HEADING = Messages
			.getString("DRH_CalendarList.15"); //$NON-NLS-1$
	private static final String END_TIME_HEADING = Messages
			.getString("DRH_CalendarList.16"); //$NON-NLS-1$
	private static final String CONTEXT_HEADING = Messages
			.getString("DRH_CalendarList.17"); //$NON-NLS-1$
	private static final String PRIORITY_HEADING = Messages
			.getString("DRH_CalendarList.18"); //$NON-NLS-1$
	private static final String DURATION_HEADING = Messages
			.getString("DRH_CalendarList.19"); //$NON-NLS-1$

	/** The list of agenda items in the requested time range. */
	private List<ActionToGenericTodo> actions;

	public DRH_CalendarList() {
		super(DH_Action_Handler.getInstance(), DO_Action_Type.getInstance());
	}

	@SuppressWarnings("boxing")
	@Override
	/**
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.DataSetEventAdapter#open(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance)
	 */
	public void open(IDataSetInstance dataSetInstance) {
		// Grab the start time from the arguments
		String startTimeMillis = args.get(E_ReportArgs.START_TIME.toString());
		// Long.valueOf throws NumberFormatException if either argument is absent or not a decimal
		// number; that exception is not caught here.
		String endTimeMillis = args.get(E_ReportArgs.END_TIME.toString());
		// Convert back to long
		long l_startTimeMillis = Long.valueOf(startTimeMillis);
		long l_endTimeMillis = Long.valueOf(endTimeMillis);
		//
		// Create the two dates
		GregorianCalendar start = new GregorianCalendar();
		GregorianCalendar end = new GregorianCalendar();
		start.setTimeInMillis(l_startTimeMillis);
		end.setTimeInMillis(l_endTimeMillis);

		// Get the data
		// Build the internal list; fetch pulls entries off it until it is
		// empty.
		DH_Action_Handler actionHandler = (DH_Action_Handler) handler;
		// The cast matches the DH_Action_Handler instance that the constructor passes to the
		// superclass.
		actions = actionHandler.getAllGeneric(start, end, filter, true);
	}

	/**
	 * Records whether fetch has returned at least one real entry; it is never reset, and it
	 * decides between ending the data set and emitting the label-only row.
	 */
	private boolean dataInserted = false;

	@Override
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.
	 * DataSetEventAdapter#fetch(org.eclipse.birt.report.engine.api.script.
	 * instance.IDataSetInstance,
	 * org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow)
	 */
	public boolean fetch(IDataSetInstance dataSetInstance,
			IUpdatableDataSetRow row) {
		try {
			// Title and labels are written on every call before any exit, so every row that is
			// returned carries them.
			setTitle(row, TITLE);

			// Labels
			row.setColumnValue(lbl_action_name, ACTION_NAME_HEADING);
			row.setColumnValue(lbl_start_time, START_TIME_HEADING);
			row.setColumnValue(lbl_end_time, END_TIME_HEADING);
			row.setColumnValue(lbl_context, CONTEXT_HEADING);
			row.setColumnValue(lbl_priority, PRIORITY_HEADING);
			row.setColumnValue(lbl_duration, DURATION_HEADING);

			// Null means either open left no list or the label-only row has already been returned.
			if (actions == null) {
				// No actions
				return false;
			}

			if (!actions.isEmpty()) {
				// Pop first entry
				ActionToGenericTodo action = actions.remove(0);

				// Data
				// Action type + name
				String description = action.getDesc();
				String type = action.getEntryType().toString();
				// For example, an entry type printing as T and a description D give T: D.
				row.setColumnValue(data_action_name, type + ": " + description); //$NON-NLS-1$
				if (action.getStart() != null) {
					row.setColumnValue(data_start_time, action.getStart()
							.getTime());
				}
				if (action.getEnd() != null) {
					row.setColumnValue(data_end_time, action.getEnd().getTime());
				}
				if (action.getContext() != null) {
					row.setColumnValue(data_context, action.getContext()
							.getName());
				}
				// Priority and duration are written unconditionally, unlike start, end and
				// context, which are skipped when null.
				row.setColumnValue(data_priority,
						action.getAction().getPriorityDecode());
				int duration = action.getAction().getDurationInMinutesRpt();
				row.setColumnValue(data_duration,
						DT_Utils.generateText(duration));
				dataInserted = true;
				return true;
			}

			// Entries were returned before and the list is now empty, so the data set ends.
			if (dataInserted) {
				return false;
			}
			// No data at all: emit a single row with only the labels
			actions = null;
			return true;

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

}
