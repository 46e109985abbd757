/*
 * Registers email code tables on the first getInstance call. It obtains the CT_Handler for the
 * "email" area and builds one list of status entries from E_Mail_Status_Type. It adds that list
 * under STATUS without requesting sorting, and later calls return the same handler.
 */
package com.miberex.daisho.core.codestable;

import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;

import java.util.ArrayList;
import java.util.List;

public class Mail_Codestables extends CT_Handler {
    /**
     * CT: email
     */
    private static String CT_AREA = "email";     //$NON-NLS-1$
    
    /**
     * email status tag
     */
    public final static String STATUS = "status";  //$NON-NLS-1$
    
    /**
     * email priority tag
     */
    public final static String PRIORITY = "priority";  //$NON-NLS-1$
    
    /**
     * email reaction tag
     */
    public final static String REACTION = "reaction";  //$NON-NLS-1$


    private static CT_Handler instance = null;
	
    public static CT_Handler getInstance()
    {
        if(instance == null)
        {
            // Must be assigned before initialize_codestables, which calls addCodestable on
            // instance.
            instance = CT_Handler.getInstance(CT_AREA);
            initialize_codestables();
        }
        return instance;
    }
    
    
	private static void initialize_codestables()
	{
		List<CT_Entry> single_list = new ArrayList<CT_Entry>(15);
        fill_flags(single_list);
		// Sort is false, so the handler is not asked to reorder RECEIVED, SENT, WAITING and DRAFT.
		instance.addCodestable(STATUS, single_list, false);
	}

    private static void fill_flags(List<CT_Entry> single_list)
    {
      // Each entry takes the status's code() as its code and its decode() as its display text.
      single_list.add(new CT_Entry(E_Mail_Status_Type.RECEIVED.code(),
    		                       E_Mail_Status_Type.RECEIVED.decode()));
      single_list.add(new CT_Entry(E_Mail_Status_Type.SENT.code(),
                                   E_Mail_Status_Type.SENT.decode()));
      single_list.add(new CT_Entry(E_Mail_Status_Type.WAITING.code(),
                                   E_Mail_Status_Type.WAITING.decode()));
      single_list.add(new CT_Entry(E_Mail_Status_Type.DRAFT.code(),
                                   E_Mail_Status_Type.DRAFT.decode()));
    }


	@Override
	public void addCodestable(String name_of_codestable, List<CT_Entry> ct,
			boolean sort) {
        // Delegates to the base handler, which stores the table.
        super.addCodestable(name_of_codestable, ct, sort);
	}

    @Override
    public List<CT_Entry> getCodestable(String name_of_codestable)
    {
        // Delegates to the base handler as well.
        return super.getCodestable(name_of_codestable);
    }
    
}
