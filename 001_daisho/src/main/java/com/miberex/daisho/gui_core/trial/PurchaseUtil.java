/*
 * Opens the purchase page or the comparison page with the system's default handler; both addresses
 * are read from the message bundle when the class loads.
 */
package com.miberex.daisho.gui_core.trial;

import org.eclipse.swt.program.Program;

public class PurchaseUtil {

	public static final String PURCHASE_URL = Messages
			.getString("PurchaseUtil.0"); //$NON-NLS-1$

	public static final String COMPARE_URL = Messages
			.getString("PurchaseUtil.1"); //$NON-NLS-1$
	
	public static void openPurchasePage() {
		Program.launch(PURCHASE_URL);
	}

	public static void openComparePage() {
		Program.launch(COMPARE_URL);
	}

}
