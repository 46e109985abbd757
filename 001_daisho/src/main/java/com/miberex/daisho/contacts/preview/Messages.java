/*
 * Holds the localized labels used by PreviewUtil. The static initializer has NLS fill each public
 * static String field from the bundle named by BUNDLE_NAME, matching property keys to field names,
 * so a field renamed without its key stays unfilled.
 */
package com.miberex.daisho.contacts.preview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle in this package, resolved by NLS when the class is first
	 * loaded.
	 */
	private static final String BUNDLE_NAME = "com.miberex.daisho.contacts.preview.messages"; //$NON-NLS-1$

	/**
	 * Only the static fields are used, so there are no instances.
	 */
	private Messages() {
	}

	/**
	 * Each field name doubles as its key in the bundle.
	 */
	public static String PreviewUtil_0;
	public static String PreviewUtil_2;
	public static String PreviewUtil_3;
	public static String PreviewUtil_4;
	public static String PreviewUtil_5;
	public static String PreviewUtil_6;
	public static String PreviewUtil_7;
	public static String PreviewUtil_8;
	public static String PreviewUtil_9;
	public static String PreviewUtil_10;
	public static String PreviewUtil_11;
	public static String PreviewUtil_12;
	public static String PreviewUtil_13;
	public static String PreviewUtil_14;
	public static String PreviewUtil_15;
	public static String PreviewUtil_16;
	public static String PreviewUtil_18;
	public static String PreviewUtil_19;
	public static String PreviewUtil_20;
	public static String PreviewUtil_23;
	public static String PreviewUtil_25;
	public static String PreviewUtil_26;
	public static String PreviewUtil_27;
	public static String PreviewUtil_28;
	public static String PreviewUtil_30;
	public static String PreviewUtil_31;
	public static String PreviewUtil_32;
	public static String PreviewUtil_33;
	public static String PreviewUtil_34;
	public static String PreviewUtil_36;
	public static String PreviewUtil_37;
	public static String PreviewUtil_38;
	public static String PreviewUtil_39;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
