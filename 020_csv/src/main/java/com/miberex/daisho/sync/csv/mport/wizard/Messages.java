package com.miberex.daisho.sync.csv.mport.wizard;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The Messages class holds the text for labels.
 */
public class Messages extends GenericMessages {

  /** The bundle name. */
  private static final String BUNDLE_NAME = "com.miberex.daisho.sync.csv.mport.wizard.messages";

  /** The resource bundle. */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME, locale);

  /**
   * The private constructor, as everything is static.
   */
  private Messages() {
  }

  /**
   * Gets the message value for the given key.
   * 
   * @param key the key
   * @return the string
   */
  protected static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key shows up as the key between exclamation marks, for example "!Foo.3!", rather
      // than throwing an exception while a label is being built.
      return '!' + key + '!';
    }
  }
}
