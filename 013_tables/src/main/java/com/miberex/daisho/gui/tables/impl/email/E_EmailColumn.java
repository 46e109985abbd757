package com.miberex.daisho.gui.tables.impl.email;

/**
 * The email table columns. See {@link E_EmailColumnList} for representation
 * of objects themselves.
 *
 */
public enum E_EmailColumn {
  /**
   * Each constant here is the key that EmailContentProvider.sortColumn maps to an orderable, so
   * adding one needs a matching case there or sorting on it does nothing.
   */
  FROM,
  REPLY_TO,
  TO,
  CC,
  BCC,
  SUBJECT,
  SIZE,
  CREATED,
  SENT,
  RECEIVED,
  PRIORITY,
  STATUS,
  REACTION,
  FLAG,
  HAS_ATTACHMENTS,
}
