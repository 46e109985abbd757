/*
 * Gives this package's UI texts from one resource bundle, loaded once with the locale it inherits.
 */
package com.miberex.daisho.contacts.actions.groups;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
  private static final String BUNDLE_NAME =
    "com.miberex.daisho.contacts.actions.groups.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(BUNDLE_NAME, locale);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key returns the key between exclamation marks, e.g. "!Foo.0!", instead of
      // throwing.
      return '!' + key + '!';
    }
  }
}
