package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.reports.E_ReportArgs;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IDataSetRow;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IScriptedDataSetMetaData;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

/**
 * <p><b>DRH_Contact_Actions</b> is the handler for displaying a list of
 * Actions which have the Contact given as a target in them.
 *
 */
public class DRH_Contact_Actions implements IScriptedDataSetEventHandler
{
    /**
     * Rows still to be shown; fetch removes from the front, so the list is used up as the report
     * runs.
     */
    private List<DO_DaishoObject> actions;

    //DATA Fields
    private static final String data_action = "data_action";
    private static final String data_context = "data_context";
    private static final String data_start_time = "data_start_time";
    private static final String data_end_time = "data_end_time";
    private static final String data_status = "data_status";
    private static final String data_priority = "data_priority";
    private static final String lbl_action = "lbl_action";
    private static final String lbl_context = "lbl_context";
    private static final String lbl_start_time = "lbl_start_time";
    private static final String lbl_end_time = "lbl_end_time";
    private static final String lbl_status = "lbl_status";
    private static final String lbl_priority = "lbl_priority";

    private static final Logger log = Logger.getLogger(DRH_Contact_Actions.class);

    /**
     * Off unless the render options set SHOW_ACTIONS; while off, open loads nothing and fetch
     * yields no rows.
     */
    private boolean showActions = false;

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#beforeOpen(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IReportContext)
     */
    public void beforeOpen(IDataSetInstance dataSet, IReportContext reportContext)
    {
    	// Identify whether the actions should be shown using the report arguments.
    	Map<String, String> args = reportContext.getRenderOption().getOptions();

    	if (args != null)
        {
    		String temp = args.get(E_ReportArgs.SHOW_ACTIONS.toString());
    		// Boolean.valueOf gives false for null or any text other than "true" in any case.
    		showActions = Boolean.valueOf(temp);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#open(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance)
     */
    public void open(IDataSetInstance dataSet)
    {
    	// Actions are loaded only when the flag from beforeOpen is set; otherwise actions stays
    	// null.
    	if(showActions)
    	{
	    	// Takes the contact for this handler class from the shared contact-details handler.
	    	DO_Contact contact = DRH_ContactDetails.getInstance().getNextContact(getClass());

	        // With no contact, or the database owner's own contact, every action in the database
	        // is listed rather than only those linked to a contact.
	        if(contact==null || isDBOwner(contact))
	        {
	        	try
				{
	        		// On a database error actions stays null and fetch returns no rows.
	        		actions = ACTION_HANDLER.getAll(ACTION_TYPE);
				}
				catch (DaishoDB_Exception e)
				{
					e.printStackTrace();
				}

	        	//TODO - make context championable as well... so there are all the actions in the DB for that particular context
	        }
	        else
	        {
		        DA_NMRelatedList attr = (DA_NMRelatedList) contact.getAttr(
		                DO_Contact_Type.E_DaishoContactAttr.ACTIONS.def.getAttrID());
		        // Each pair holds a relationship and the related action; only the actions are
		        // kept.
		        List<Pair<DO_Relationship, DO_DaishoObject>> actionsList = attr.getObjectsInRelation();

		        //Converts the list of pairs to just the list of the second elements of the pairs - ie. everything but the rels
		        actions = Pair.getE2PartsFromList(actionsList);
	        }
    	}
    }

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#fetch(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow)
     */
    public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row)
    {
        try
        {
        	// The flag is checked first so nothing is read from actions when it is off.
        	if(!showActions) return false;

        	//Return false if no data to process
        	if(actions==null) return false;
            if(actions.isEmpty()) return false;

            // Store the objects to and from the scripted data source
            DO_Action action = (DO_Action) actions.remove(0);


            //ProcessAction
            //TODO - process Contact Type - implement/pull across type saves


            row.setColumnValue(lbl_action, Messages.getString("DRH_Contact_Actions.12"));
            // Labels are set on every row, so each row carries its own headings.
            row.setColumnValue(lbl_context, Messages.getString("DRH_Contact_Actions.13"));
            row.setColumnValue(lbl_start_time, Messages.getString("DRH_Contact_Actions.14"));
            row.setColumnValue(lbl_end_time, Messages.getString("DRH_Contact_Actions.15"));
            row.setColumnValue(lbl_status, Messages.getString("DRH_Contact_Actions.16"));
            row.setColumnValue(lbl_priority, Messages.getString("DRH_Contact_Actions.17"));

            // Set the fetched data for the current row.
            row.setColumnValue(data_action, action.getDesc());
            row.setColumnValue(data_status, action.getStatus());
            row.setColumnValue(data_priority, action.getPriorityDecode());

            //Process Context
            DO_Context context = action.getContext();
            // Context, start and end columns are left unset when the value is null.
            if(context!=null)
            {
            	row.setColumnValue(data_context, context.getName());
            }

            //TODO - proper time format - how to format date for proper sorting?
            //Process Times
            GregorianCalendar startTime = action.getStart();
            if(startTime!=null)
            {
            	row.setColumnValue(data_start_time, startTime.getTime());
            }
            GregorianCalendar endTime = action.getEnd();
            if(action.getEnd()!=null)
            {
            	row.setColumnValue(data_end_time, endTime.getTime());
            }
            return true;
        }
        catch (NumberFormatException e)
        {
            // All three handlers do the same thing: log, print and end the data set by returning
            // false.
            log.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
        catch (ScriptException e)
        {
            log.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    // ---------------------------PRIVATE HELPER METHODS---------------------------------------------

    /**
     * Takes a DO_Contact object as a parameter and returns
     * true if it is the DB Owner's Contact, or false if not.
     * @param contact A DO_Contact object to be tested
     * @return boolean of whether contact is the DB Owner
     */
    private boolean isDBOwner(DO_Contact contact)
    {
    	boolean ret = false;
    	DO_Database_Owner dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();

    	if(dbOwner!=null && contact!=null)
    	{
    		// Throws if the owner has no contact; the caller in open does not catch it.
    		if (dbOwner.getContact().equals(contact))
    		{
    			ret = true;
    		}
    	}

    	return ret;
    }

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#close(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance)
     */
    public void close(IDataSetInstance dataSet) {}

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#describe(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IScriptedDataSetMetaData)
     */
    public boolean describe(IDataSetInstance dataSet, IScriptedDataSetMetaData metaData)
    {
        // Returning false leaves the column layout to the report design.
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#afterClose(org.eclipse.birt.report.engine.api.script.IReportContext)
     */
    public void afterClose(IReportContext reportContext) {}

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#afterOpen(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IReportContext)
     */
    public void afterOpen(IDataSetInstance dataSet, IReportContext reportContext) {}

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#beforeClose(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IReportContext)
     */
    public void beforeClose(IDataSetInstance dataSet, IReportContext reportContext) {}

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#onFetch(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IDataSetRow, org.eclipse.birt.report.engine.api.script.IReportContext)
     */
    public void onFetch(IDataSetInstance dataSet, IDataSetRow row, IReportContext reportContext){}

    //------------------------------CONSTANTS---------------------
    private static final DO_Action_Type ACTION_TYPE = DO_Action_Type.getInstance();
    /**
     * Set during class initialization, before open is ever called.
     */
    private static final DH_Action_Handler ACTION_HANDLER = DH_Action_Handler.getInstance();
}
