/*
 * Holds the localized netbook strings; the static block has NLS fill each public String field from
 * the bundle entry whose key matches the field's name.
 */
package com.miberex.daisho.gui_core.netbook;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui_core.netbook.messages"; //$NON-NLS-1$

	public static String NetbookModeCheckDialog_0;
	public static String NetbookModeCheckDialog_1;
	public static String NetbookModeCheckDialog_2;
	public static String NetbookModeCheckDialog_3;
	public static String NetbookModeContributionItem_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	private Messages() {
	}

}
