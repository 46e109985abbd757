package com.miberex.daisho.gui.dialogs;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localization of Strings for the GUI classes
 * 
 */
public class Messages extends GenericMessages {

  /**
   * The name to be used for localized Strings
   */
  private static final String BUNDLE_NAME = "com.miberex.daisho.gui.dialogs.messages"; //$NON-NLS-1$

  /**
   * The resource bundle for the localized Strings
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Messages.locale);

  /**
   * Empty private constructor
   */
  private Messages() {
  }

  /**
   * Method for getting the localized String for the set resource bundle
   * 
   * @param key
   *          the key for the resource bundle where the localized String is
   * @return the localized String
   */
  protected static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key returns the key wrapped in exclamation marks instead of throwing, so a
      // missing translation shows as visible text.
      return '!' + key + '!';
    }
  }
}
