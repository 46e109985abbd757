/*
 * Feeds a BIRT scripted data set with one row per contact-history record of a single contact.
 * beforeOpen reads the SHOW_HISTORY option from the render options. open, only when that flag is
 * set, takes the next contact from the DRH_ContactDetails instance and loads the history records
 * whose contact attribute equals that contact's primary key. fetch then removes records from the
 * front of that list, one per call, and writes heading labels and record values into the row. The
 * calls must run in the order beforeOpen, open, fetch, because fetch relies on the flag and list
 * set by the first two; the other callbacks are empty, and describe returns false.
 */
package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.PrimaryKey;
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
 * <p><b>DRH_Contact_Histories</b> is the handler for displaying a list of
 * historical contacts for the given Contact.
 *
 */
public class DRH_Contact_Histories implements IScriptedDataSetEventHandler
{
    /**
     * Records still to be emitted. It stays null when history is off, the contact is missing or
     * the query throws, and fetch then returns no rows. Each fetch removes the head, so the list
     * can be walked only once.
     */
    private List<DO_DaishoObject> historyList = null;

    //DATA Fields
    private static final String data_contact_type = "data_contact_type";
    /**
     * Column names used with setColumnValue. The lbl_ columns carry the heading text on every row
     * and the data_ columns carry the record's values.
     */
    private static final String data_start_time = "data_start_time";
    private static final String data_end_time = "data_end_time";
    private static final String data_duration = "data_duration";
    private static final String data_subject = "data_subject";
    private static final String data_note = "data_note";
    private static final String lbl_contact_type = "lbl_contact_type";
    private static final String lbl_start_time = "lbl_start_time";
    private static final String lbl_end_time = "lbl_end_time";
    private static final String lbl_duration = "lbl_duration";
    private static final String lbl_subject = "lbl_subject";
    private static final String lbl_note = "lbl_note";

    private static final Logger log = Logger.getLogger(DRH_Contact_Histories.class);
    private static final DO_ContactsHistory_Type CONTACT_HISTORY_TYPE = DO_ContactsHistory_Type.getInstance();
    private static final DH_ContactsHistory_Handler CONTACT_HISTORY_HANDLER = DH_ContactsHistory_Handler.getInstance();
    /**
     * Attribute type of the history type's CONTACT attribute. It is the left side of the filter
     * built in open, so only records that point at the chosen contact match.
     */
    private static final DA_DaishoAttrType PRIMARY_KEY_TYPE = CONTACT_HISTORY_TYPE.getAttrType(DO_ContactsHistory_Type.
            E_DaishoContactsHistoryAttr.CONTACT.def.getAttrID());
    private static final E_FilterOp EQUALS = E_FilterOp.EQ;

    /**
     * Starts false and stays false unless beforeOpen finds the option set to true, so a report
     * without the option shows no history.
     */
    private boolean showHistory = false;

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#beforeOpen(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IReportContext)
     */
    public void beforeOpen(IDataSetInstance dataSet, IReportContext reportContext)
    {
    	// Identify whether the history should be shown using the report arguments.
    	Map<String, String> args = reportContext.getRenderOption().getOptions();

    	// With no options map, showHistory keeps its current value, which is false on a new
    	// instance.
    	if (args != null)
        {
    		String temp = args.get(E_ReportArgs.SHOW_HISTORY.toString());
    		// Boolean.valueOf is true only for "true" in any letter case; "TRUE" gives true, while
    		// "yes" or a missing option (null) gives false.
    		showHistory = Boolean.valueOf(temp);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#open(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance)
     */
    public void open(IDataSetInstance dataSet)
    {
    	if(showHistory)
    	{
	    	// Asks the shared DRH_ContactDetails instance for the contact to report on, passing
	    	// this handler's class.
	    	DO_Contact contact = DRH_ContactDetails.getInstance().getNextContact(getClass());

	    	// A missing contact loads nothing, so fetch returns no rows.
	    	if(contact == null) return;
	    	// The filter reads as CONTACT equals the contact's primary key, so the handler returns
	    	// only that contact's history.
	    	PrimaryKey key = contact.getPrimaryKey();
	        FilterExpr filter = new BLeafFilter(PRIMARY_KEY_TYPE, EQUALS, key);
	
	        try
			{
				// If the query throws, the stack trace is printed and historyList is left
				// unchanged, so fetch ends the data set at once.
				historyList = CONTACT_HISTORY_HANDLER.getAll(CONTACT_HISTORY_TYPE, filter);
			}
			catch (DaishoDB_Exception e)
			{
				e.printStackTrace();
			}
    	}
    }

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#fetch(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow)
     */
    public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row)
    {
        // Returning false tells BIRT there are no more rows. The checks run in this order so a
        // disabled or empty source never reaches the cast below.
        try
        {
        	if(!showHistory) return false;

        	//Return false if no data to process
        	if(historyList==null) return false;
            if(historyList.isEmpty()) return false;

            // Store the objects to and from the scripted data source
            DO_ContactsHistory contactsHistoryObj = (DO_ContactsHistory) historyList.remove(0);

            // Headings are written on every row, so the label columns hold the same text across
            // the whole data set.
            row.setColumnValue(lbl_subject, Messages.getString("DRH_Contact_Histories.12"));
            row.setColumnValue(lbl_contact_type, Messages.getString("DRH_Contact_Histories.13"));
            row.setColumnValue(lbl_start_time, Messages.getString("DRH_Contact_Histories.14"));
            row.setColumnValue(lbl_end_time, Messages.getString("DRH_Contact_Histories.15"));
            row.setColumnValue(lbl_duration, Messages.getString("DRH_Contact_Histories.16"));
            row.setColumnValue(lbl_note, Messages.getString("DRH_Contact_Histories.17"));
            
            // Set the fetched data for the current row.
            row.setColumnValue(data_subject, contactsHistoryObj.getTopic());
            // The contact type is written exactly as the history object returns it.
            row.setColumnValue(data_contact_type, contactsHistoryObj.getContactType());

            //TODO - proper time format - how to format date for proper sorting?
            //Process Times
            GregorianCalendar startDate = contactsHistoryObj.getStartDate();
            // A missing start or end date leaves that column unset for this row instead of failing
            // it.
            if(startDate!=null)
            {
            	row.setColumnValue(data_start_time, startDate.getTime());
            }
            GregorianCalendar endDate = contactsHistoryObj.getEndDate();
            if(endDate!=null)
            {
            	row.setColumnValue(data_end_time, endDate.getTime());

            }

            // The integer duration is turned into display text by DT_Utils.generateText before it
            // is stored.
            int duration = contactsHistoryObj.getDuration();
            row.setColumnValue(data_duration, DT_Utils.generateText(duration));
            row.setColumnValue(data_note, contactsHistoryObj.getNote());

            // Returning true means the row is filled and BIRT will call fetch again for the next
            // record.
            return true;
        }
        catch (NumberFormatException e)
        {
            // Each catch logs the message, prints the trace and returns false. An error on one
            // record therefore ends the data set, and the records after it are not shown. All
            // three handlers behave the same way.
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

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#close(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance)
     */
    public void close(IDataSetInstance dataSet) {}

    /* (non-Javadoc)
     * @see org.eclipse.birt.report.engine.api.script.eventhandler.IScriptedDataSetEventHandler#describe(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IScriptedDataSetMetaData)
     */
    public boolean describe(IDataSetInstance dataSet, IScriptedDataSetMetaData metaData)
    {
        // Returning false adds no columns here, so the column list comes from the data set's own
        // definition.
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
}
