package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

/**
 * Report handler listing contacts one row per fetch, ordered by last name ascending via the order
 * passed to the generic handler.
 */
public class DRH_ContactList extends GenericReportHandler
{
	//TODO - create a better report title of search parameters (e.g. "Contacts involved in Home Ownership Context"
	
	//Change to DRH_MyContactList
	private static final Logger log = Logger.getLogger(DRH_ContactList.class);

    // ----------------------------------CONSTANTS---------------------------------------

    public static final String TITLE = "My Contacts";

    private static final String FULL_NAME = "data_full_name";
    private static final String COMPANY = "data_company";
    private static final String TELEPHONE = "data_tel";
    private static final String MOBILE = "data_mob";
    private static final String ADDRESS = "data_address";
    private static final String EMAIL = "data_email";
    
    private static final String COL_CONTACT_NAME_HEADING = "lbl_full_name";
    private static final String COL_COMPANY_NAME_HEADING = "lbl_company";
    private static final String COL_TELEPHONE_HEADING = "lbl_tel";
    private static final String COL_MOBILE_HEADING = "lbl_mob";
    private static final String COL_ADDRESS_HEADING = "lbl_address";
    private static final String COL_EMAIL_HEADING = "lbl_email";

    private static final String CONTACT_NAME_HEADING = Messages.getString("DRH_ContactList.13"); //$NON-NLS-1$
    private static final String COMPANY_NAME_HEADING = Messages.getString("DRH_ContactList.12"); //$NON-NLS-1$
    private static final String TELEPHONE_HEADING = Messages.getString("DRH_ContactList.14"); //$NON-NLS-1$
    private static final String MOBILE_HEADING = Messages.getString("DRH_ContactList.15"); //$NON-NLS-1$
    private static final String ADDRESS_HEADING = Messages.getString("DRH_ContactList.16"); //$NON-NLS-1$
    private static final String EMAIL_HEADING = Messages.getString("DRH_ContactList.17"); //$NON-NLS-1$

    private static final DO_Contact_Type CONTACT_TYPE = DO_Contact_Type.getInstance();

    private static final ConcreteOrder ORDER_LAST_NAME = new ConcreteOrder();
    static {
    	// Built once in a static block so every handler instance shares the same last-name
    	// ascending order.
    	ORDER_LAST_NAME.add(
    			CONTACT_TYPE.getOrderableDef(DO_Contact_Type.LAST_NAME).createOrderable( CONTACT_TYPE),
    			E_OrderModifier.ASC);
    };
    
    // ---------------------------CONSTRUCTORS-------------------------------------------

    /**
     * Creates the handler for contacts, ordered by last name ascending.
     */
    public DRH_ContactList()
    {   	
    	// The handler, type and order given here drive how the base class fills objects before
    	// fetch runs.
    	super(DH_Contact_Handler.getInstance(), CONTACT_TYPE, ORDER_LAST_NAME);
    	log.debug("Creating DRH_ContactList");
    }

    // --------------------------METHODS-------------------------------------------


    @Override
    public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row)
    {
        try
        {
        	//Return false if no data to process
        	if(objects==null) return false;
            // An empty list ends the data set; fetch is called once per row until it returns
            // false.
            if(objects.isEmpty()) return false;

            // Store the objects to and from the scripted data source
            DO_Contact contact = (DO_Contact) objects.remove(0);

            // The title and column headings are written on every row, so each row carries its own
            // labels.
            setTitle(row, TITLE);

            row.setColumnValue(COL_CONTACT_NAME_HEADING, CONTACT_NAME_HEADING);
            row.setColumnValue(COL_COMPANY_NAME_HEADING, COMPANY_NAME_HEADING);
            row.setColumnValue(COL_TELEPHONE_HEADING, TELEPHONE_HEADING);
            row.setColumnValue(COL_MOBILE_HEADING, MOBILE_HEADING);
            row.setColumnValue(COL_ADDRESS_HEADING, ADDRESS_HEADING);
            row.setColumnValue(COL_EMAIL_HEADING, EMAIL_HEADING);
            
            // Set the fetched data for the current row.
            row.setColumnValue(FULL_NAME, contact.getFullName());
            row.setColumnValue(COMPANY, contact.getCompany());
            // Telephone and mobile come from the default business dataset; if it is null, the
            // exception is caught below and the row is kept with the columns set so far.
            row.setColumnValue(TELEPHONE, contact.getDefaultBusinessDataset().concatenateTelephones( DO_Dataset.DatasetDetailType.PHONE));
            row.setColumnValue(MOBILE, contact.getDefaultBusinessDataset().concatenateTelephones( DO_Dataset.DatasetDetailType.MOBILE));
            
            //TODO - This is going to be affected by multiple addresses
            row.setColumnValue(ADDRESS, "");
            row.setColumnValue(EMAIL, contact.getDefaultBusinessDataset().concatenateEmails());            
            // Only when a residential address exists is the placeholder in ADDRESS replaced with
            // the joined address parts.
            if(contact.getDefaultBusinessDataset().getResidentialAddress()!=null)
            {   
            	// This will need refactoring if there ever are multiple addresses, and therefore multiple buttons
            	ArrayList<String> list = new ArrayList<String>(5);
	            list.add(contact.getDefaultBusinessDataset().getResidentialAddress());
	            list.add(contact.getDefaultBusinessDataset().getResidentialCity());
	            list.add(contact.getDefaultBusinessDataset().getResidentialState());
	            list.add(contact.getDefaultBusinessDataset().getResidentialCountryDecode());
	            list.add(contact.getDefaultBusinessDataset().getResidentialZipcode());
	            String address = "";
	            for(String part : list)
	            {
		            // Skips null parts, empty strings, the literal text "null" and the localized
		            // entry, so none of them show up in the joined address.
		            if(part!=null && !part.equals("") && !part.equals("null") && !part.equals(Messages.getString("DRH_ContactList.23")))
		            {
		            	// Each kept part gets a trailing ", ", e.g. street and city give "1 High
		            	// St, Springfield, ".
		            	address+=part+", ";
		            }
	            }
	
	            // Strips the final ", " from a non-empty result; an address with every part
	            // skipped stays empty.
	            if(!address.equals(""))	address = address.substring(0, address.length()-2);
	            row.setColumnValue(ADDRESS, address);
            }

            return true;

        } 
        catch (Exception e)
        {
            // A failure is logged and the row is kept with the columns set so far, so rows after
            // a failing contact are still shown.
            log.error(e.getMessage());
            e.printStackTrace();
            return true;
        }
    } 

}
