package com.miberex.daisho.mail.utils;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type.E_DaishoTelephoneAttr;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines some methods to handle phone related stuff
 * (mainly constructs filter to find daisho objects by phone numbers)
 */
public class PhoneUtils
{
    private PhoneUtils()
    {
        // Do Nothing - Private Constructor for Singleton Pattern
    }
    
    /**
     * Lazily created with no synchronisation, so two threads calling getInstance at the same time
     * can each build an instance.
     */
    private static PhoneUtils instance = null;
    
    /**
     * Gives the instance of this class (implementation of Singleton pattern)
     */
    public static PhoneUtils getInstance()
    {
        if(instance==null)
            instance = new PhoneUtils();
        return instance;
    }
    
    
    /**
     * Gets the filters to search the contact's phones in daisho
     * @param currentContact The contact which's phones we want a filter
     * @return The list of attribute filters to search using the objectHandler
     */
    public List<BLeafFilter> getPhoneFiltersWithReformating(Daisho_OutlookContact currentContact)
    {
        // Each non-empty contact number adds one LIKE filter, so the list holds between zero and
        // seven entries in the order the numbers are read.
        List<BLeafFilter> filters = new ArrayList<BLeafFilter>(0);
        // Search telephone number exploration
        String newTel = reformatTelephoneNumber(currentContact.getBusinessTelephoneNumber());
        // Every number goes through reformatTelephoneNumber first, and a null number throws
        // NullPointerException inside it before this check.
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.LIKE, newTel));
        }
        
        newTel =reformatTelephoneNumber(currentContact.getBusiness2TelephoneNumber());
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.LIKE, newTel));
        }
        
        newTel =reformatTelephoneNumber(currentContact.getHomeTelephoneNumber());
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.LIKE, newTel));
        }
        
        newTel =reformatTelephoneNumber(currentContact.getOtherTelephoneNumber());
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.LIKE, newTel));
        }
        
        newTel =reformatTelephoneNumber(currentContact.getMobileTelephoneNumber());
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.LIKE, newTel));
        }
        
        newTel =reformatTelephoneNumber(currentContact.getCallbackTelephoneNumber());
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.LIKE, newTel));
        }
        
        newTel =reformatTelephoneNumber(currentContact.getCarTelephoneNumber());
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.LIKE, newTel));
        }
        
        return filters;
    }
    
    
    // TODO: Place to static HELPER
    /**
     * Gets the filters to search the contact's phones in daisho
     * @param currentContact The contact which's phones we want a filter
     * @return The list of attribute filters to search using the objectHandler
     */
    public List<BLeafFilter> getPhoneFilters(Daisho_OutlookContact currentContact)
    {
        // Same seven numbers as the reformatting variant, but raw values compared with EQ, so only
        // exact stored strings match.
        List<BLeafFilter> filters = new ArrayList<BLeafFilter>(0);
        // Search telephone number exploration
        String newTel = currentContact.getBusinessTelephoneNumber();
        // A null number throws NullPointerException here, because equals is called on it.
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.EQ, newTel));
        }
        
        newTel = currentContact.getBusiness2TelephoneNumber();
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.EQ, newTel));
        }
        
        newTel = currentContact.getHomeTelephoneNumber();
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.EQ, newTel));
        }
        
        newTel = currentContact.getOtherTelephoneNumber();
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.EQ, newTel));
        }
        
        newTel = currentContact.getMobileTelephoneNumber();
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()),
                    E_FilterOp.EQ, newTel));
        }
        
        newTel = currentContact.getCallbackTelephoneNumber();
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()), 
                    E_FilterOp.EQ, newTel));
        }
        
        newTel = currentContact.getCarTelephoneNumber();
        if(!newTel.equals("")) //$NON-NLS-1$
        {
            filters.add(new BLeafFilter(DO_Telephone_Type.getInstance().getAttrType(E_DaishoTelephoneAttr.TELEPHONE_NUMBER.def.getAttrID()),
                    E_FilterOp.EQ, newTel));
        }
        return filters;
    }
        
    /**
     * Reformats the phone number given by outlook so that it is suitable for
     * the '%' wildcard search done in the used daisho db
     */
    public String reformatTelephoneNumber(String telephoneNumber)
    {
        // Everything up to and including the first space is dropped; with no space indexOf returns
        // -1 and the substring starts at 0, keeping the whole string.
        int firstSpaceIndex = telephoneNumber.indexOf(' ');
        telephoneNumber = telephoneNumber.substring(firstSpaceIndex+1);
        
        // The cut ends at the dash, and a single space just ahead of it is dropped too:
        // "555 1234 - x" becomes "555 1234". A dash at index 0 leaves an empty string.
        int indexOfDash = (telephoneNumber.indexOf('-'));
        if(indexOfDash!=-1)
            telephoneNumber = telephoneNumber.substring(0, indexOfDash > 0 && telephoneNumber.charAt(indexOfDash-1)==' ' ? indexOfDash-1 : indexOfDash);
        // Two characters are skipped after ')', assuming a space follows it: "(01) 2345" becomes
        // "2345". If ')' is the last character the start passes the end and this throws.
        int indexOfBracket = (telephoneNumber.indexOf(')'));
        if(indexOfBracket!=-1)
            telephoneNumber = telephoneNumber.substring(indexOfBracket+2);
        return telephoneNumber;
    }
}
