/*
 * Looks up localized strings for the mail import wizard in a bundle loaded once for the inherited
 * locale. A missing key comes back wrapped, e.g. "!X.2!", instead of throwing.
 */
package com.miberex.daisho.mail.emailMessages.data_import.wizard;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
    private static final String BUNDLE_NAME = "com.miberex.daisho.mail.emailMessages.data_import.wizard.messages";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME, locale);
	
	private Messages() {
	}
	
	protected static String getString(String key) {
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
