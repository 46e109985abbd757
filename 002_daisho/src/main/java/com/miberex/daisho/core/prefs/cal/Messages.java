/*
 * Looks up the calendar preference page's text by key in one resource bundle, loaded once at class
 * initialization with the locale inherited from GenericMessages.
 */
package com.miberex.daisho.core.prefs.cal;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

  private static final String        BUNDLE_NAME     = "com.miberex.daisho.core.prefs.cal.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

  private Messages() {}

  protected static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back wrapped in exclamation marks, for example
      // "!CalendarPreferencePage.5!", so the page still shows a label.
      return '!' + key + '!';
    }
  }
}
