package com.miberex.daisho.mail.logic;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Attach_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Dataset_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAddress_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_ObjMappingExternal_Handler;
import com.miberex.daisho.core.business.obj.DH_Telephone_Handler;
import com.miberex.daisho.core.business.obj.DH_Website_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Website;

import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Class holding handlers for various Daisho objects - can be used by all
 * threads from Outlook module.
 * 
 * 
 */
public class DatabaseHandlers {

  /**
   * Handlers are fetched once when the class loads and shared by every thread that calls these
   * static methods.
   */
  private static DH_Dataset_Handler datasetHandler = DH_Dataset_Handler.getInstance();
  private static DH_Telephone_Handler telHandler = DH_Telephone_Handler.getInstance();
  private static DH_EmailAddress_Handler emailHandler = DH_EmailAddress_Handler.getInstance();
  private static DH_Website_Handler websiteHandler = DH_Website_Handler.getInstance();
  private static DH_ObjMappingExternal_Handler mappingHandler = DH_ObjMappingExternal_Handler
      .getInstance();
  private static DH_Contact_Handler contactHandler = DH_Contact_Handler.getInstance();
  private static DH_Action_Handler actionHandler = DH_Action_Handler.getInstance();

  // mail
  private static DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
  private static DH_Attach_Handler attachHandler = DH_Attach_Handler.getInstance();

  /**
   * Stores daisho entity to the database
   * 
   * @param datasetToStore
   */
  public static void storeDataset(DO_Dataset datasetToStore) {
    // Store failures are only printed, never rethrown, so callers cannot tell whether the object
    // was saved.
    try {
      // The second argument to store is always null in this class.
      datasetHandler.store(datasetToStore, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Stores daisho entity to the database
   * 
   * @param telephoneToStore
   */
  public static void storeTelephone(DO_Telephone telephoneToStore) {
    try {
      telHandler.store(telephoneToStore, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Stores daisho entity to the database
   * 
   * @param emailToStore
   */
  public static void storeEmail(DO_Email emailToStore) {
    try {
      emailHandler.store(emailToStore, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Stores daisho entity to the database
   * 
   * @param websiteToStore
   */
  public static void storeWebsite(DO_Website websiteToStore) {
    try {
      websiteHandler.store(websiteToStore, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Stores daisho mapping entity to the database
   * 
   * @param objMappingExt
   */
  public static void storeObjMappingExtr(DO_ObjMappingExternal objMappingExt) {
    try {
      mappingHandler.store(objMappingExt, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Stores daisho mail to the database
   * 
   * @param mailToStore
   */
  public static void storeMail(DO_Mail mailToStore) {
    try {
      mailHandler.store(mailToStore, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Stores daisho attachment entity to the database
   * 
   * @param attachmentToStore
   */
  public static void storeAttachment(DO_Attach attachmentToStore) {
    try {
      attachHandler.store(attachmentToStore, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Stores daisho contact to the database
   * 
   * @param contactToStore
   */
  public static void storeContact(DO_Contact contactToStore) {
    try {
      contactHandler.store(contactToStore, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Stores daisho action to the database
   * 
   * @param action
   * @param display
   */
  public static void storeAction(DO_Action action, Display display) {
    // The display parameter is not used; the action is stored exactly like the other objects.
    try {
      actionHandler.store(action, null);
    } catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Queries mapping table for existing mapping - using a filter.
   * 
   * @param filter
   *          filter with required paramenters
   * @return null if no mapping was found, daisho mapping object if found
   */
  public static DO_ObjMappingExternal getExistingMapping(FilterExpr filter) {
    // Stays null when there is no match; a query that throws is reported to the caller as an
    // unchecked exception.
    DO_ObjMappingExternal ret = null;
    // check if we don't have existing mapping
    try {
      List<DO_DaishoObject> list = mappingHandler.getAll(DO_ObjMappingExternal_Type.getInstance(),
          filter);
      // Only the first match is returned; any further mappings that match the filter are ignored.
      if (!list.isEmpty()) {
        ret = (DO_ObjMappingExternal) list.get(0);
      }
    } catch (Exception ex) {
      // the query failed, so whether a mapping exists is unknown
      throw new RuntimeException(ex);
    }
    return ret;
  }

}
