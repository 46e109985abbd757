/* Stand-in for the moyosoft Java Outlook Connector (commercial, Windows COM): keeps Outlook data in a folder on this machine. */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.ms.outlook.Outlook;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The items of one folder. */
public class ItemsCollection {
  private final List<OutlookItem> items = new ArrayList<OutlookItem>();

  public ItemsCollection(Outlook outlook, File dir) {
    File[] files = dir.listFiles(new FilenameFilter() {
      public boolean accept(File d, String name) {
        return name.endsWith(OutlookItem.SUFFIX);
      }
    });
    if (files != null) {
      Arrays.sort(files);
      for (File f : files)
        items.add(OutlookItem.load(outlook, f));
    }
  }

  public int size() {
    return items.size();
  }

  public ItemsIterator iterator() {
    return new ItemsIterator(items);
  }

  /**
   * Items matching a restriction like "[Start] > '1/2/24' AND [Start] <= '3/4/24'": date clauses
   * (short date format) joined by AND.
   */
  public ItemsIterator findItems(String filter, boolean includeRecurrences) {
    // includeRecurrences is ignored: a recurring appointment comes back once, as its stored item,
    // while Outlook with IncludeRecurrences set lists each occurrence. Only date clauses joined by
    // AND are understood; any other clause, or a missing field, drops the item.
    List<OutlookItem> found = new ArrayList<OutlookItem>();
    String[] clauses = filter.split(" AND ");
    for (OutlookItem item : items) {
      boolean ok = true;
      for (String clause : clauses)
        ok = ok && matches(item, clause.trim());
      if (ok)
        found.add(item);
    }
    return new ItemsIterator(found);
  }

  private boolean matches(OutlookItem item, String clause) {
    String field = clause.substring(clause.indexOf('[') + 1, clause.indexOf(']'));
    String op = clause.substring(clause.indexOf(']') + 1, clause.indexOf('\'')).trim();
    String value = clause.substring(clause.indexOf('\'') + 1, clause.lastIndexOf('\''));
    Date have = item.getDate(field);
    Date want;
    try {
      want = DateFormat.getDateInstance(DateFormat.SHORT).parse(value);
    } catch (ParseException e) {
      return false;
    }
    if (have == null)
      return false;
    int c = have.compareTo(want);
    if (op.equals(">")) return c > 0;
    if (op.equals(">=")) return c >= 0;
    if (op.equals("<")) return c < 0;
    if (op.equals("<=")) return c <= 0;
    if (op.equals("<>")) return c != 0;
    return c == 0;
  }
}
