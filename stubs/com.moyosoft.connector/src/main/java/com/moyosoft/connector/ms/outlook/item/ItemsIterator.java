/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

import java.util.List;

public class ItemsIterator {
  private final List<OutlookItem> items;
  private int next = 0;

  public ItemsIterator(List<OutlookItem> items) {
    this.items = items;
  }

  public boolean hasNext() {
    return next < items.size();
  }

  public OutlookItem nextItem() {
    return items.get(next++);
  }

  public int getItemsCount() {
    return items.size();
  }
}
