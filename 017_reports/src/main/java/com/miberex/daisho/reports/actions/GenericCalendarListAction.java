/*
 * Report action for calendar designs that adds a time range and a filter to the report arguments.
 * The two-calendar run uses a filter for actions whose finished attribute is false and renders
 * HTML. The range is sent as START_TIME and END_TIME in epoch milliseconds, and the filter
 * expression is stored as FILTER. Control then passes to BasicReportAction with a null filter, so
 * the FILTER entry set here is not overwritten.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.reports.E_ReportArgs;
import com.miberex.daisho.reports.ReportGenerator;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class GenericCalendarListAction extends BasicReportAction {
	public static final DA_DaishoAttrType ACTION_FINISHED = DO_Action_Type.getInstance().getAttrType(DO_Action_Type.E_DaishoActionAttr.FINISHED.def.getAttrID());
	public static final DA_DaishoAttrType ACTION_START_TIME = DO_Action_Type.getInstance().getAttrType(DO_Action_Type.E_DaishoActionAttr.START.def.getAttrID());
	public static final E_FilterOp GREATER_THAN = E_FilterOp.GT;
	public static final E_FilterOp LESS_THAN = E_FilterOp.LT;

	protected GenericCalendarListAction(String reportLocation) {
		super(reportLocation);
	}

	protected GenericCalendarListAction(String reportLocation, String title) {
		super(reportLocation, title);
	}

	public void run(GregorianCalendar start, GregorianCalendar end) {
		run(start, end, getNotFinishedFilter(), ReportGenerator.ReportType.HTML);
	}

	public void run(GregorianCalendar start, GregorianCalendar end, FilterExpr filter, ReportGenerator.ReportType type) {
		run(start, end, filter, null, type);
	}

	/**
	 * Both bounds must be non-null; otherwise neither the times nor the filter are added and args
	 * is passed on as given. For example, a start of 1000 ms is sent as "1000".
	 */
	public void run(GregorianCalendar start, GregorianCalendar end, FilterExpr filter, HashMap<E_ReportArgs, String> args, ReportGenerator.ReportType type) {
		if (start != null && end != null) {
			if (args == null)
				args = new HashMap<E_ReportArgs, String>();
			args.put(E_ReportArgs.START_TIME, String.valueOf(start.getTimeInMillis()));
			args.put(E_ReportArgs.END_TIME, String.valueOf(end.getTimeInMillis()));
			if (filter != null)
				args.put(E_ReportArgs.FILTER, filter.getExpression());
		}
		run(null, args, type);
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}

	/**
	 * Keeps only the actions whose finished attribute equals false.
	 */
	private FilterExpr getNotFinishedFilter() {
		return new BLeafFilter(ACTION_FINISHED, E_FilterOp.EQ, false);
	}
}
