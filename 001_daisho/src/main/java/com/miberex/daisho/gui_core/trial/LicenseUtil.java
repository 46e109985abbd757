/*
 * Opens the purchase address, read from the message bundle when the class loads, in a help-system
 * browser; any failure is only printed.
 */
package com.miberex.daisho.gui_core.trial;

import org.eclipse.help.internal.browser.BrowserManager;

public class LicenseUtil {

    public static final String PURCHASE_URL = Messages.getString("LicenseUtil.0");  //$NON-NLS-1$

    public LicenseUtil() {

    }

    public static void openPurchasePage() {
    	try {
    		BrowserManager.getInstance().createBrowser().displayURL(PURCHASE_URL);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

}
