/*
 * Holds the state of a contact sync review between fetching received changes and applying them.
 * New received items can be paired with local contacts. setMappedAndUnmappedItems turns each pair
 * into an updated item, and the remaining items and contacts feed a lazily built ContactMatcher.
 * Per-field merge choices for updated items collect in mergeDataPairs. applyWizardChanges hands
 * ignored, unmapped new, merged and deleted items to a contact modification handler, and
 * storeKeptMerges afterwards stores again the contacts whose merge kept a local value.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.sync.funambol.IContactModificationDataSource;
import com.miberex.daisho.sync.funambol.IModificationDataSource;
import com.miberex.daisho.sync.funambol.IModificationHandler;
import com.miberex.daisho.sync.funambol.ModificationHandlerFactory;
import com.miberex.daisho.sync.funambol.SyncDelegate;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;
import com.miberex.daisho.sync.model.FieldMergeData;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.model.ISyncDataSource;
import com.miberex.daisho.sync.model.Mapping;
import com.miberex.daisho.vcard.VCardConverter;
import com.miberex.daisho.vcard.funambol.ContactToFunambolCard;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.vcard.VCard;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class ContactSyncDelegate extends SyncDelegate
{
  private static final Logger log = Logger.getLogger(ContactSyncDelegate.class);
      
  /**
   * Contact sync settings, read once at construction; both sync version getters read from them.
   */
  private final SyncSourceConfig config = 
      SyncSourcePreferences.getInstance().getContactConfig();

  /**
   * One entry per merged updated item, pairing it with its per-field choices; filled by
   * addFieldMergeData and emptied only by clearMergeData.
   */
  private final List<Pair<ISyncItemMapping,List<FieldMergeData>>> mergeDataPairs =
      new ArrayList<>();
  
  /**
   * Lazy caches where null means not yet computed; setNewItems resets the three lists, and a
   * non-null mappings switches getContactMatcher to its mapping-based constructor.
   */
  private ContactMatcher matcher = null;
  private List<Mapping> mappings = null;
  private List<ISyncItemMapping> unmappedItems = null;
  private List<DO_DaishoObject> unmappedObjects = null;
  
  public ContactSyncDelegate(ISyncDataSource ds , IErrorChecker<?> checker)
  {
    super(new ContactObjectHandlerProvider(), ds, checker);
  }
  
  public boolean isMapRequired()
  {
    // Mapping is offered only when new items are selected and at least one not-ignored new item is
    // still unmapped; the call may fill the unmapped-items cache.
    if ( isSelectNewRequired() )
    {
      return ! getUnmappedItems().isEmpty();
    }
    return false;
  }
  
  public boolean isMergeRequired()
  {
    // True only when updated items are selected and at least one of them is not ignored.
    if ( isSelectUpdatedRequired() )
    {
      if ( ! updatedItems.getNotIgnored().isEmpty() )
      {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public void setNewItems(List<ISyncItemMapping> notIgnored, List<ISyncItemMapping> ignored)
  {
    // Both lists are always stored; a change to either marks the new items as modified.
    boolean modified = newItems.setNotIgnored(notIgnored);
    modified = newItems.setIgnored(ignored) || modified;
    if ( modified )
    {
      // These results were derived from the old new items, so they are dropped and rebuilt by the
      // getters on their next call.
      mappings = null;
      unmappedItems = null;
      unmappedObjects = null;
    }
  }
  
  @Override
  public boolean isReviewRequired()
  {
    // A review is skipped only when every category is empty: unmapped new items, not-ignored
    // updated and deleted items, mappings (null counts as empty) and merge data.
    if ( getUnmappedItems().isEmpty()   &&
         getNotIgnoredUpdatedItems().isEmpty() &&
         getNotIgnoredDeletedItems().isEmpty() &&
         ( getMappings() == null || getMappings().isEmpty() ) &&
         getMergeDataPairs().isEmpty() )
    {
      return false;
    }
    return true;
  }
  
  public void clearMapData()
  {
    // Makes getContactMatcher build a fresh matcher on its next call, from the mappings if set or
    // else from the unmapped lists.
    matcher = null;
  }
  
  public void setMappedAndUnmappedItems(
      List<Mapping> mappings, 
      List<ISyncItemMapping> unmappedItems, 
      List<DO_DaishoObject> unmappedObjects )
  {
    // Clears the items added to updatedItems, because processMappings adds each mapped item there
    // again.
    updatedItems.clearAddedItems();
    this.mappings        = processMappings(mappings); 
    this.unmappedItems   = unmappedItems;
    this.unmappedObjects = unmappedObjects;
  }
  
  public List<Mapping> getMappings()
  {
    return mappings;
  }

  /**
   * Turns each mapped item into an updated item whose data cache holds the
   * vCard of its contact, keeping the original data as the updated cache.
   */
  private List<Mapping> processMappings(List<Mapping> mappings)
  {
    try
    {
      ArrayList<Mapping> newMappings = new ArrayList<>(mappings.size());
      for ( Mapping mapping : mappings )
      {
        ISyncItemMapping item = mapping.getItem();
        // The setters below change only this clone, not the item object held by the caller's
        // mapping.
        item = (ISyncItemMapping) item.clone();
        
        DO_Contact contact = (DO_Contact) mapping.getObject();
        // The received data must be copied to the updated cache before setDataCache overwrites it
        // with the local contact's vCard.
        item.setUpdatedDataCache(item.getDataCache());

        item.setDataCache(getContactVCard(contact));
        item.setState(ISyncItemMapping.SyncMapState.UPDATED);
        item.setMappedObject(contact);
        item.setIgnored(false);
        
        Mapping newMapping = new Mapping(item, mapping.getType(), contact);
        newMappings.add(newMapping);
        updatedItems.addItem(item);
      }
      return newMappings;
    }
    catch ( Exception e )
    {
      // Any failure, such as the vCard conversion's IOException or ValidationException, surfaces
      // unchecked; items already added to updatedItems stay there.
      throw new RuntimeException(e);
    }
  }

  public ContactMatcher getContactMatcher()
  {
    if ( matcher == null )
    {
      // Before mapping, the matcher starts from the not-ignored new items and the data source's
      // new local objects; afterwards it resumes from the stored mappings and remaining unmapped
      // lists.
      if ( mappings == null )
      {
        List<ISyncItemMapping> unmappedItems = getUnmappedItems();
        List<DO_DaishoObject>  unmappedContacts = getUnmappedContacts();
        matcher = new ContactMatcher(unmappedItems, unmappedContacts);
      }
      else
      {
        matcher = new ContactMatcher(mappings,unmappedItems,unmappedObjects);
      }
    }
    return matcher;
  }
  
  public List<DO_DaishoObject> getUnmappedContacts()
  {
    if ( unmappedObjects == null )
    {
      // Fetched from the data source only on first use; setMappedAndUnmappedItems replaces it.
      unmappedObjects = ds.getNewDaishoObjects();
    }
    return unmappedObjects;
  }
  
  public List<ISyncItemMapping> getUnmappedItems()
  {
    if ( unmappedItems == null )
    {
      // Until mapping runs, every not-ignored new item counts as unmapped.
      unmappedItems = newItems.getNotIgnored();
    }
    return unmappedItems;
  }
  
  public void clearMergeData()
  {
    mergeDataPairs.clear();
  }
  
  public List<FieldMergeData> getFieldMergeData(ISyncItemMapping item)
  {
    try
    {
      return MergeDataUtil.getFieldMergeData( item );
    }
    catch ( Exception e )
    {
      // On any failure the error is logged and an empty list returned, so the item shows no fields
      // to merge instead of breaking the review.
      log.error(e.getMessage(), e);
      return new ArrayList<FieldMergeData>();
    }
  }
  
  public void addFieldMergeData(ISyncItemMapping item, List<FieldMergeData> dataList)
  {
    log.debug("addFieldMergeData()");
    Pair<ISyncItemMapping,List<FieldMergeData>> data = 
            new Pair<ISyncItemMapping,List<FieldMergeData>>(item,dataList);
    // Entries are appended, so adding the same item twice stores two pairs.
    mergeDataPairs.add(data);
  }
  
  public List<Pair<ISyncItemMapping,List<FieldMergeData>>> getMergeDataPairs()
  {
    return mergeDataPairs;
  }
  
  @Override
  public void applyWizardChanges(IProgressMonitor monitor)
  {
    // This local variable shadows the inherited ds field; ignored items from all three lists go
    // in, while new items exclude those mapped into updated items.
    ContactModificationDataSource ds = new ContactModificationDataSource();
    ds.addIgnored(newItems.getIgnored());
    ds.addIgnored(updatedItems.getIgnored());
    ds.addIgnored(deletedItems.getIgnored());
    ds.addNew(getUnmappedNotIgnoredNewItems());
    ds.addMergeData(mergeDataPairs);
    ds.addDeleted(deletedItems.getNotIgnored());
    
    // Listeners are started only after the modifications return normally; an exception skips
    // startTypeListers.
    IModificationHandler modHandler = getContactModificationHandler( ds );
    modHandler.setProgressMonitor(monitor);
    modHandler.applyModifications();
    
    startTypeListers(); 
  }
  
  private List<ISyncItemMapping> getUnmappedNotIgnoredNewItems()
  {
    List<ISyncItemMapping> notIgnored = newItems.getNotIgnored();
    
    // Mapped items went into updatedItems through processMappings; removing them here keeps them
    // from also being applied as new contacts.
    List<ISyncItemMapping> mapped = updatedItems.getAllAdded();
    for ( ISyncItemMapping item : mapped )
    {
      // indexOf matches by equals, and only the first equal entry is removed.
      int index = notIgnored.indexOf( item );
      if ( index >= 0 )
      {
        notIgnored.remove( index );
      }
    }
    
    return notIgnored;
  }
  
  /**
   * Stores again, after the apply's send, each contact whose merge kept a local value, so that the
   * next sync sends the merged contact, which the other side does not have.
   */
  public void storeKeptMerges()
  {
    // syncExec runs the body on the SWT display thread and blocks the caller until it finishes.
    Display.getDefault().syncExec( new Runnable()
    {
      public void run()
      {
        try
        {
          for ( Pair<ISyncItemMapping,List<FieldMergeData>> pair : mergeDataPairs )
          {
            for ( FieldMergeData data : pair.getE2() )
            {
              // One rejected field is enough: the contact is stored at most once per pair, and the
              // break skips its remaining fields.
              if ( ! data.isAcceptUpdate() )
              {
                // a contact gone since the fetch was made anew from the received card
                DO_DaishoObject contact = DH_Contact_Handler.getInstance().getOne( pair.getE1().getMappedObjectPK() );
                if ( contact != null )
                {
                  DH_Contact_Handler.getInstance().store( contact, null );
                }
                break;
              }
            }
          }
        }
        catch ( DaishoDB_Exception e )
        {
          log.error( e.getMessage(), e );
        }
      }
    } );
  }
  
  public IModificationHandler getContactModificationHandler( IContactModificationDataSource ds )
  {
    // applyWizardChanges uses this factory handler for contacts rather than
    // getModificationHandler.
    return ModificationHandlerFactory.getContactHandler(ds);
  }
  
  @Override
  public IModificationHandler getModificationHandler( IModificationDataSource ds )
  {
    return null;
  }
  

  @Override
  public long getLastFullSyncVersion()
  {
    return config.getLastFullSyncVersion();
  }

  @Override
  public long getLastFetchSyncVersion()
  {
    return config.getLastFetchSyncVersion();
  }
  
  private String getContactVCard(DO_Contact contact)
      throws IOException, ValidationException
  {
    // Conversion or validation failures propagate to processMappings, which wraps them.
    VCard vcard = ContactToFunambolCard.toVCard( contact );
    System.out.println( vcard.toString() );
    return VCardConverter.toString( vcard );
  }
  
}
