package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.core.attributes.filter.BasicFilter;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.reports.E_ReportArgs;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.script.IDataSetRow;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IScriptedDataSetMetaData;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

/**
 * Generic class to use as skeleton of the reports handlers.
 */
public abstract class GenericReportHandler implements IScriptedDataSetEventHandler {
	
	/**Constant which identifies the title field of the data set to be sent to the report*/
	public static final String data_title = "data_title"; //$NON-NLS-1$
	
	/**Map of arguments sent on the {@link IRenderOption}*/
	protected Map<String, String> args = null;
	/**Generic object filter to be used in the datasets*/
	protected FilterExpr filter = null;
	/**Report title. If not null will be sent to the data set*/	
	protected String title = null;
	/**Object handler used to retrieve the information*/
	protected final DH_DaishoObjectHandler handler;
	/** Type of object used in the report */
	protected final DO_DaishoObjectType objectType;
	/**The order to be used in the query*/
	protected final IConcreteOrder order;
	/**List of retrieved daisho objects*/
	protected List<DO_DaishoObject> objects = null;
	
	/**
	 * Generic constructor
	 * @param handler The daisho object handler to be used in the queries
	 * @param objectType The type of objects to be retrieved
	 * @param order The order to be used in the queries
	 */
	protected GenericReportHandler(final DH_DaishoObjectHandler handler, 
			final DO_DaishoObjectType objectType, final IConcreteOrder order) {
		this.objectType = objectType;
		this.handler = handler;		
		this.order = order;
	}
	
	/**
	 * Generic constructor to use when no order is given
	 * @param handler The daisho object handler to be used in the queries
	 * @param objectType The type of objects to be retrieved
	 */
	protected GenericReportHandler(final DH_DaishoObjectHandler handler, 
			final DO_DaishoObjectType objectType) {
		// A null order is passed unchanged to every getAll query.
		this(handler, objectType, null);
	}
	
	
	@Override
	public boolean describe(final IDataSetInstance dataSetInstance, final IScriptedDataSetMetaData metaData) {
	      // Returning false leaves the data set's columns to be taken from the report design
	      // instead of from this handler.
	      return false;
	}

	@Override
	public void close(final IDataSetInstance dataSetInstance) {}

	@SuppressWarnings("boxing")
	@Override
	public void beforeClose(final IDataSetInstance dataSetInstance, final IReportContext reportContext) {}

	@Override
	public void afterClose(final IReportContext reportContext) {}

	@Override
	public void open(final IDataSetInstance dataSetInstance) {
		try {
			// Relies on beforeOpen having already run, so the filter reflects the current report
			// arguments. On a DaishoDB_Exception the trace is printed and objects is set to an
			// empty list, so no rows are produced.
			objects = this.handler.getAll(objectType,filter, order);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			objects = new ArrayList<DO_DaishoObject>();
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public void beforeOpen(final IDataSetInstance dataSetInstance, final IReportContext reportContext) {
		try {
			/*Retrieves the arguments sent to the report*/
			final IRenderOption option = reportContext.getRenderOption();
			// The options map may be null, in which case filter and title keep whatever values
			// they already had.
			args = option.getOptions();
			if(args != null){
				// A missing or empty FILTER argument clears the filter, so a filter from an
				// earlier run of this handler never carries over.
				String temp = args.get(E_ReportArgs.FILTER.toString());
				//Sets a filter if available on the arguments
				if((temp != null) && (!temp.equals(""))){ //$NON-NLS-1$
					this.filter = new BasicFilter(temp);
				}else{
					this.filter = null;
				}
				temp =args.get(E_ReportArgs.TITLE.toString());
				// Unlike the filter, the title is not cleared when TITLE is absent, so a title set
				// by an earlier beforeOpen stays in effect.
				if(temp!= null){//Checks if there is a title to pass to the data set
					this.title = temp;
				}
			}
		} catch (RuntimeException e) {
			// Any runtime failure while reading the arguments, including a null render option, is
			// only printed. Fields already assigned before the failure keep their new values.
			e.printStackTrace();
		}
	}

	@Override
	public void afterOpen(final IDataSetInstance dataSetInstance, final IReportContext reportContext) {}

	/**
	 * Subclasses write one row per call into row and return false once there are no more rows.
	 */
	@Override
	public abstract boolean fetch(final IDataSetInstance dataSetInstance, final IUpdatableDataSetRow row);

	@SuppressWarnings("boxing")
	@Override
	public void onFetch(final IDataSetInstance dataSetInstance, final IDataSetRow dataSetRow, 
			final IReportContext reportContext) {}
	
	
	/**
	 * Basic implementation to set the title in the given row
	 * 
	 * @param row The row wherein put the title
	 * @param defaultTitle Default title to be used in the row
	 * @throws ScriptException
	 */
	public void setTitle(final IUpdatableDataSetRow row, final String defaultTitle) throws ScriptException{
		// A null or empty report title falls back to defaultTitle, so the data_title column is
		// always set.
		if((title == null) || (title.isEmpty())){//Adds the default title
			row.setColumnValue(data_title, defaultTitle);
		}else{
			row.setColumnValue(data_title, title);
		}
	}
	
	/**
	 * Getter for the report title
	 * @return The report title
	 */
	protected String getTitle(){
		return title;
	}
	
	/**
	 * Returns the list of objects retrieved for the report
	 * @return The list of objects
	 */
	protected List<DO_DaishoObject> getObjectList(){
		return this.objects;
	}
	
}
