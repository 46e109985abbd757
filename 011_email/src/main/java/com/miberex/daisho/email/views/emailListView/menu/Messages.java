/*
 * Holds the localized labels for the email table actions. When the class first loads, NLS fills
 * each public static String field from the messages bundle by matching property keys to field
 * names.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * This is the base name of the properties bundle. A key must match its field's exact name,
	 * including spellings such as PermenantDeleteAction_0, or NLS cannot fill that field.
	 */
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.views.emailListView.menu.messages"; //$NON-NLS-1$
	public static String ForwardEmailAction_0;
	public static String MarkAsArchivedAction_0;
	public static String MarkAsCurrentAction_0;
	public static String MarkAsReadAction_0;
	public static String MarkAsUnreadAction_0;
	public static String MoveToTrashAction_0;
	public static String OpenEmailAction_0;
	public static String PermenantDeleteAction_0;
	public static String PrintEmailAction_0;
	public static String ReplyToAction_0;
	public static String ReplyToAllAction_0;
	public static String RestoreFromTrashAction_0;
	public static String SaveEmailAsAction_0;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Every label is read through the static fields, so no instance is ever needed.
	 */
	private Messages() {
	}
}
