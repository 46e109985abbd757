/*
 * Builds a table of language codes and hands it to the code-table handler the first time
 * getInstance is called. It asks CT_Handler.getInstance for the handler of CT_AREA. It then fills
 * a list of CT_Entry pairs, mostly a literal three-letter code with a display text read through
 * Messages, and adds that list under COUNTRY_LANGUAGE_CODE with sorting requested. The area name
 * and the table name are themselves read from the message bundle when the class loads, so they
 * follow the locale Messages was loaded with. Later calls return the same handler without building
 * the list again.
 */
package com.miberex.daisho.core.codestable;

import java.util.ArrayList;
import java.util.List;

public class Language_Codestables extends CT_Handler {
    /**
     * CT: Languages
     */
    private static String CT_AREA = Messages.getString("Language_Codestables.0"); //$NON-NLS-1$
    
    /**
     * country and language code
     */
    public final static String COUNTRY_LANGUAGE_CODE = Messages.getString("Language_Codestables.1"); //$NON-NLS-1$


    /**
     * Stays null until the first getInstance call. Its non-null value is what stops the table from
     * being built a second time.
     */
    private static CT_Handler instance = null;
	
    /**
     * Returns the handler that CT_Handler.getInstance gives for CT_AREA, typed as CT_Handler. Only
     * the first call fills and registers the language table.
     */
    public static CT_Handler getInstance()
    {
        if(instance == null)
        {
            // instance must be assigned before initialize_codestables runs, because that method
            // calls addCodestable on instance. Swapping these two lines would throw
            // NullPointerException.
            instance = CT_Handler.getInstance(CT_AREA);
            // If initialization throws, instance is already set. A later call would then return
            // the handler without rebuilding the table.
            initialize_codestables();
        }
        return instance;
    }
    
	private static void initialize_codestables()
	{
		// 15 is only the starting capacity. The list grows as needed to hold every entry that
		// fill_unit adds.
		List<CT_Entry> single_list = new ArrayList<CT_Entry>(15);
        fill_unit(single_list);
		// Passes true for sort, so any reordering is done by CT_Handler. The add order in
		// fill_unit does not by itself decide the final order.
		instance.addCodestable(COUNTRY_LANGUAGE_CODE, single_list, true);
	}	

    /**
     * Each entry pairs a code with text looked up by bundle key. A missing key gives the text
     * "!key!" instead of throwing, so a gap in the bundle shows up as a visible placeholder and
     * not as a failure.
     */
    private static void fill_unit(List<CT_Entry> single_list)
    {
    	// Adds an entry whose code and text are both empty strings, before any language entry.
    	single_list.add(new CT_Entry("","")); //$NON-NLS-1$
        single_list.add(new CT_Entry("afr", Messages.getString("Language_Codestables.5"))); //$NON-NLS-1$ //$NON-NLS-2$
    	single_list.add(new CT_Entry("ale", Messages.getString("Language_Codestables.7"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("ara", Messages.getString("Language_Codestables.9"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("arm", Messages.getString("Language_Codestables.11"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("bul", Messages.getString("Language_Codestables.13"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("bur", Messages.getString("Language_Codestables.15"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("bel", Messages.getString("Language_Codestables.17"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("cat", Messages.getString("Language_Codestables.19"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("che", Messages.getString("Language_Codestables.21"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("chi", Messages.getString("Language_Codestables.23"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("cos", Messages.getString("Language_Codestables.25"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("ces", Messages.getString("Language_Codestables.27"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("dan", Messages.getString("Language_Codestables.29"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("dut", Messages.getString("Language_Codestables.31"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("eng", Messages.getString("Language_Codestables.33"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("epo", Messages.getString("Language_Codestables.35"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("est", Messages.getString("Language_Codestables.37"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("fin", Messages.getString("Language_Codestables.39"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("fra", Messages.getString("Language_Codestables.41"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("deu", Messages.getString("Language_Codestables.43"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("ell", Messages.getString("Language_Codestables.45"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("heb", Messages.getString("Language_Codestables.47"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("hin", Messages.getString("Language_Codestables.49"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("hun", Messages.getString("Language_Codestables.51"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("ice", Messages.getString("Language_Codestables.53"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("ind", Messages.getString("Language_Codestables.55"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("gai", Messages.getString("Language_Codestables.57"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("ita", Messages.getString("Language_Codestables.59"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("jpn", Messages.getString("Language_Codestables.61"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("kor", Messages.getString("Language_Codestables.63"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("mlt", Messages.getString("Language_Codestables.65"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("nor", Messages.getString("Language_Codestables.67"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("fas", Messages.getString("Language_Codestables.69"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("pol", Messages.getString("Language_Codestables.71"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("por", Messages.getString("Language_Codestables.73"))); //$NON-NLS-1$ //$NON-NLS-2$
        // Unlike its neighbours, this entry reads its code as well as its text from the bundle. If
        // key "Language_Codestables.74" is missing, the code itself becomes
        // "!Language_Codestables.74!".
        single_list.add(new CT_Entry(Messages.getString("Language_Codestables.74"), Messages.getString("Language_Codestables.75"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("rus", Messages.getString("Language_Codestables.77"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("scr", Messages.getString("Language_Codestables.79"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("slv", Messages.getString("Language_Codestables.81"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("esl", Messages.getString("Language_Codestables.83"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("sve", Messages.getString("Language_Codestables.85"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("tur", Messages.getString("Language_Codestables.87"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("ukr", Messages.getString("Language_Codestables.89"))); //$NON-NLS-1$ //$NON-NLS-2$
        single_list.add(new CT_Entry("vie", Messages.getString("Language_Codestables.91"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    //TODO is this necessary?  Or can we directly use the CT_Handler methods
	@Override
	public void addCodestable(String name_of_codestable, List<CT_Entry> ct,
			boolean sort) {
        // Delegates to the superclass.
        super.addCodestable(name_of_codestable, ct, sort);
	}

    /**
     * The list returned is whatever CT_Handler yields for the given name. This class adds no
     * lookup logic of its own.
     */
    @Override
    public List<CT_Entry> getCodestable(String name_of_codestable)
    {
        // Delegates to the superclass in the same way.
        return super.getCodestable(name_of_codestable);
    }
}
