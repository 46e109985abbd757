/*
 * Looks up display strings for this package in a resource bundle loaded once, when the class is
 * initialised, for the locale field it inherits.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
  private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.calendar.delegate.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key does not throw; it comes back wrapped in exclamation marks, so "X" shows as
      // "!X!".
      return '!' + key + '!';
    }
  }
}
