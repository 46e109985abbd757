/*
 * Keeps working copies of the sync item mappings in one state from the data source, keyed by
 * remote id. Items added later are held in a second map. The data source is read once, on the
 * first call that needs it, and the ignored flags are then changed in memory only. Lookups return
 * clones, so changes to returned items do not reach the stored ones; use setIgnored and
 * setNotIgnored instead.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.model.ISyncDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncMapItemList {
  /**
   * Loaded items; when two items share a remote id, the later one replaces the earlier.
   */
  private final HashMap<String, ISyncItemMapping> itemMap = new HashMap<String, ISyncItemMapping>();
  /**
   * Clones of added items; this map is filled without touching the data source.
   */
  private final HashMap<String, ISyncItemMapping> addedItemMap = new HashMap<String, ISyncItemMapping>();
  private boolean loaded = false;
  private final ISyncDataSource ds;
  private final ISyncItemMapping.SyncMapState state;

  public SyncMapItemList(ISyncDataSource ds, ISyncItemMapping.SyncMapState state) {
    this.ds = ds;
    this.state = state;
  }

  private void load() {
    // Loading happens at most once; later changes in the data source are not seen by this
    // instance.
    if (!loaded) {
      List<ISyncItemMapping> items = fetch();
      for (ISyncItemMapping item : items) {
        itemMap.put(item.getRemoteId(), item);
      }
      loaded = true;
    }
  }

  private List<ISyncItemMapping> fetch() {
    return ds.getSyncItemMappings(state, false, false);
  }

  public void addItem(ISyncItemMapping item) {
    try {
      // A clone is stored, so the caller's object stays unaffected. Adding a second item with the
      // same remote id replaces the first.
      item = (ISyncItemMapping)item.clone();
      addedItemMap.put(item.getRemoteId(), item);
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  public void clearAddedItems() {
    addedItemMap.clear();
  }

  public boolean setIgnored(List<ISyncItemMapping> items) {
    return setIgnored(true, items);
  }

  public boolean setNotIgnored(List<ISyncItemMapping> items) {
    return setIgnored(false, items);
  }

  /**
   * Returns true only if at least one matching item's flag actually changed. Items with no
   * matching remote id are skipped.
   */
  private boolean setIgnored(boolean ignored, List<ISyncItemMapping> items) {
    load();
    boolean modified = false;
    for (ISyncItemMapping item : items) {
      ISyncItemMapping match = itemMap.get(item.getRemoteId());
      // Loaded items take precedence; the added map is used only when no loaded item has this
      // remote id.
      if (match == null) match = addedItemMap.get(item.getRemoteId());
      if (match != null) {
        if (ignored != match.isIgnored()) {
          match.setIgnored(ignored);
          modified = true;
        }
      }
    }
    return modified;
  }

  public List<ISyncItemMapping> getAll() {
    return getItemList(null);
  }

  public List<ISyncItemMapping> getIgnored() {
    return getItemList(true);
  }

  public List<ISyncItemMapping> getNotIgnored() {
    return getItemList(false);
  }

  /**
   * Does not trigger loading, since only the added map is read.
   */
  public List<ISyncItemMapping> getAllAdded() {
    return getItemList(null, addedItemMap);
  }

  /**
   * A null filter returns all items, and true or false picks by the ignored flag. Loaded items
   * come first, then added ones. An id present in both maps appears twice. HashMap order is
   * unspecified within each part.
   */
  private List<ISyncItemMapping> getItemList(Boolean ignored) {
    load();
    List<ISyncItemMapping> items = getItemList(ignored, itemMap);
    items.addAll(getItemList(ignored, addedItemMap));
    return items;
  }

  @SuppressWarnings("boxing")
  private List<ISyncItemMapping> getItemList(Boolean ignored, HashMap<String, ISyncItemMapping> map) {
    try {
      List<ISyncItemMapping> items = new ArrayList<ISyncItemMapping>();
      for (ISyncItemMapping item : map.values()) {
        // Compares the Boolean filter with the primitive flag by unboxing, which the boxing
        // warning suppression covers.
        if (ignored == null || ignored == item.isIgnored()) {
          item = (ISyncItemMapping)item.clone();
          items.add(item);
        }
      }
      return items;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
