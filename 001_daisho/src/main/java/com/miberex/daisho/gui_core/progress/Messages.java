/*
 * Holds the localized progress strings; NLS fills each public String field from the bundle entry
 * named like the field.
 */
package com.miberex.daisho.gui_core.progress;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui_core.progress.messages"; //$NON-NLS-1$

	public static String TalkingProgressMonitor_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	private Messages() {
	}

}
