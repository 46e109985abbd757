package com.miberex.daisho.core.codestable;

import com.miberex.daisho.core.interfaces.E_External_System_Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily built holder for the external-system code table. The single instance is created through
 * CT_Handler.getInstance with this area name, not through the private constructor.
 */
public class ExternalSystems_Codestables extends CT_Handler {
    /**
     * CT: installation around external systems
     */
    private static String CT_AREA = "ExternalSysyems";         //$NON-NLS-1$
    
    /**
     * external systems tag
     */
    public final static String EXTERNAL_SYSTEM = "external_system";  //$NON-NLS-1$


    /**
     * Shared by every caller. The null check in getInstance has no locking, so two threads on
     * first use could each run initialization.
     */
    private static CT_Handler instance = null;
	
    public static CT_Handler getInstance()
    {
        if(instance == null)
        {
            instance = CT_Handler.getInstance(CT_AREA);
            // This must run after instance is assigned, because initialize_codestables calls
            // instance.addCodestable. Reversing the two lines would throw NullPointerException.
            initialize_codestables();
        }
        return instance;
    }
    
    private ExternalSystems_Codestables()
	{
    	super();		
    }

	private static void initialize_codestables()
	{
		// The initial capacity of 0 only sets the starting size. The list still grows to hold both
		// entries.
		List<CT_Entry> single_list = new ArrayList<CT_Entry>(0);
        fill_external_systems(single_list);
		// Passing false keeps insertion order, so Outlook is listed before SyncML.
		instance.addCodestable(EXTERNAL_SYSTEM, single_list, false);
	}	

    private static void fill_external_systems(List<CT_Entry> single_list)
    {
    	// Keys are the enum codes converted to int, so the table matches stored numeric system
    	// types.
    	single_list.add(new CT_Entry(E_External_System_Type.OUTLOOK.code().intValue(),
    			"Outlook") ); //$NON-NLS-1$
    	single_list.add(new CT_Entry(E_External_System_Type.SYNCML.code().intValue(),
    			"SyncML") ); //$NON-NLS-1$
    }

    //TODO is this necessary?  Or can we directly use the CT_Handler methods
	@Override
	public void addCodestable(String name_of_codestable, List<CT_Entry> ct,
			boolean sort) {
        // This call delegates to the CT_Handler implementation. The table added in
        // initialize_codestables goes through instance,
        // whose runtime type comes from CT_Handler.getInstance.
        super.addCodestable(name_of_codestable, ct, sort);
	}

    @Override
    public List<CT_Entry> getCodestable(String name_of_codestable)
    {
        // Delegates to the CT_Handler implementation.
        return super.getCodestable(name_of_codestable);
    }
}
