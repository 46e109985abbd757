/*
 * Holds the localized strings of the activation UI as static fields that Eclipse NLS fills from
 * the messages bundle when the class is first loaded. Each field name must match a key in that
 * bundle, and NLS gives a field with no matching key a "missing message" text instead of failing.
 * Code reads the fields directly, for example Messages.LicensingWizardDialog_4 as an email
 * subject.
 */
package com.miberex.daisho.activation.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Localization messages bundle
 *
 */
public class Messages extends NLS {
  /**
   * Base name of the properties bundle; NLS picks locale variants of it, such as a file with a
   * language suffix, automatically.
   */
  private static final String BUNDLE_NAME = "com.miberex.daisho.activation.ui.messages"; //$NON-NLS-1$
  /**
   * Fields must stay public, static and non-final so NLS can assign them by reflection. Names
   * follow prefix_index, and the indices need not be contiguous; LicensingWizardDialog, for
   * example, has no 7, 8 or 9.
   */
  public static String AccountDetailEntry_0;
  public static String AccountDetailEntry_1;
  public static String AccountDetailEntry_2;
  public static String AccountDetailEntry_3;
  public static String AccountDetailEntry_4;
  public static String AccountDetailEntry_5;
  public static String AccountDetailEntry_6;
  public static String AccountDetailEntry_7;
  public static String EmailContentsPreview_1;
  public static String EmailContentsPreview_2;
  public static String EmailContentsPreview_3;
  public static String EmailContentsPreview_4;
  public static String EmailContentsPreview_5;
  public static String EmailContentsPreview_6;
  public static String FinishPage_0;
  public static String FinishPage_1;
  public static String FinishPage_2;
  public static String InputPage_0;
  public static String InputPage_1;
  public static String InputPage_2;
  public static String InputPage_3;
  public static String InputPage_4;
  public static String InputPage_5;
  public static String LicenseDetailEntry_0;
  public static String LicenseDetailEntry_1;
  public static String LicenseDetailEntry_2;
  public static String LicenseDetailEntry_3;
  public static String LicenseDetailEntry_4;
  public static String LicensingMethodGroup_0;
  public static String LicensingMethodGroup_1;
  public static String LicensingWizard_9;
  public static String LicensingWizardDialog_0;
  public static String LicensingWizardDialog_1;
  public static String LicensingWizardDialog_10;
  public static String LicensingWizardDialog_11;
  public static String LicensingWizardDialog_13;
  public static String LicensingWizardDialog_14;
  public static String LicensingWizardDialog_15;
  public static String LicensingWizardDialog_18;
  public static String LicensingWizardDialog_19;
  public static String LicensingWizardDialog_2;
  public static String LicensingWizardDialog_20;
  public static String LicensingWizardDialog_21;
  public static String LicensingWizardDialog_22;
  public static String LicensingWizardDialog_23;
  public static String LicensingWizardDialog_24;
  public static String LicensingWizardDialog_25;
  public static String LicensingWizardDialog_26;
  public static String LicensingWizardDialog_28;
  public static String LicensingWizardDialog_3;
  public static String LicensingWizardDialog_30;
  public static String LicensingWizardDialog_32;
  public static String LicensingWizardDialog_33;
  public static String LicensingWizardDialog_4;
  public static String LicensingWizardDialog_5;
  public static String LicensingWizardDialog_6;
  public static String OfflinePage_0;
  public static String OfflinePage_1;
  public static String OfflinePage_10;
  public static String OfflinePage_11;
  public static String OfflinePage_12;
  public static String OfflinePage_13;
  public static String OfflinePage_14;
  public static String OfflinePage_15;
  public static String OfflinePage_17;
  public static String OfflinePage_19;
  public static String OfflinePage_2;
  public static String OfflinePage_3;
  public static String OfflinePage_4;
  public static String OfflinePage_5;
  public static String OfflinePage_6;
  public static String OfflinePage_7;
  public static String OfflinePage_8;
  public static String OfflinePage_9;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The private constructor blocks instances, since the class only holds static fields.
   */
  private Messages() {
  }
}
