/*
 * Supplies a default width for each email list column according to the kind of folder shown.
 * getDefaultWidth picks one of three maps by folder and then looks the column up in it. Each map
 * is built on first use and kept in its field. Incoming folders give the To and Sent columns width
 * 0, and outgoing folders give From and Received width 0. Any other folder keeps every column at
 * its own getWidth value.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.gui.tables.impl.email.E_EmailColumnList;

import java.util.HashMap;
import java.util.Map;

/**
 * Mapping to define the default sizes of columns in
 * eMail lists, for specific folders
 */
public class DefaultEmailColumnConfig
{
   /**
    * Each map stays null until its getter first fills it; after that the same instance is returned
    * on every call.
    */
   private Map<E_EmailColumnList, Integer>                     incomingMailSizeMap   = null;
   private Map<E_EmailColumnList, Integer>                     outgoingMailSizeMap   = null;
   private Map<E_EmailColumnList, Integer>                     allMailSizeMap        = null;
   
   /**
    * Return the default width of the column
    * @param folder
    * @param column
    * @return
    */
   public int getDefaultWidth (E_PredefinedTag folder, E_EmailColumnList column)
   {
      // The folder alone decides which map is used, so two folders of the same kind share one map
      // instance.
      Map<E_EmailColumnList, Integer> columnSizeMap = getColumnSizeMap (folder);
      // The stored Integer is unboxed to int, so a column with no entry in the chosen map yields
      // null and throws NullPointerException; only the six columns put by the builders have
      // entries.
      return columnSizeMap.get(column);
   }
   
   /**
    * Return a map for the selected folder.
    * @param folder
    * @return
    */
   private Map<E_EmailColumnList, Integer> getColumnSizeMap (E_PredefinedTag folder)
   {   
      // Switching on a null folder throws NullPointerException. For example, FOLLOW_UP selects the
      // incoming map, so TO resolves to 0.
      switch (folder)
      {
      case ALL_RECEIVED: case INBOX: case FOLLOW_UP :
         return getIncomingMailSizeMap ();
         
      case OUTBOX: case DRAFT: case SENT:
         return getOutgoingMailSizeMap ();
         
     // Any folder not named in the cases above falls back to the map that gives every column its
     // own width.
     default :
         return getAllMailSizeMap ();
      }
   }
   
   /**
    * Return the map for incoming mail
    * @return
    */
   private Map<E_EmailColumnList, Integer> getIncomingMailSizeMap ()
   {
      if (incomingMailSizeMap == null)
      {
         incomingMailSizeMap = new HashMap<E_EmailColumnList, Integer> ();
         incomingMailSizeMap.put (E_EmailColumnList.FROM, E_EmailColumnList.FROM.getWidth());
         // The 0 widths for TO and SENT mark the columns left out of the incoming layout; the
         // other columns take their own getWidth value.
         incomingMailSizeMap.put (E_EmailColumnList.TO, 0);
         incomingMailSizeMap.put (E_EmailColumnList.SUBJECT, E_EmailColumnList.SUBJECT.getWidth());
         incomingMailSizeMap.put (E_EmailColumnList.SIZE, E_EmailColumnList.SIZE.getWidth());
         incomingMailSizeMap.put (E_EmailColumnList.RECEIVED, E_EmailColumnList.RECEIVED.getWidth());
         incomingMailSizeMap.put (E_EmailColumnList.SENT, 0);
      }
      
      return incomingMailSizeMap;
   }
   
   /**
    * Return the map for outgoing mail
    * @return
    */
   private Map<E_EmailColumnList, Integer> getOutgoingMailSizeMap ()
   {
      if (outgoingMailSizeMap == null)
      {
         outgoingMailSizeMap = new HashMap<E_EmailColumnList, Integer> ();
         // This mirrors the incoming map: FROM and RECEIVED get 0, while TO and SENT take their
         // own widths.
         outgoingMailSizeMap.put (E_EmailColumnList.FROM, 0);
         outgoingMailSizeMap.put (E_EmailColumnList.TO, E_EmailColumnList.TO.getWidth());
         outgoingMailSizeMap.put (E_EmailColumnList.SUBJECT, E_EmailColumnList.SUBJECT.getWidth());
         outgoingMailSizeMap.put (E_EmailColumnList.SIZE, E_EmailColumnList.SIZE.getWidth());
         outgoingMailSizeMap.put (E_EmailColumnList.RECEIVED, 0);
         outgoingMailSizeMap.put (E_EmailColumnList.SENT, E_EmailColumnList.SENT.getWidth());
      }
      
      return outgoingMailSizeMap;
   }
   
   /**
    * Return the map for all mail
    * @return
    */
   private Map<E_EmailColumnList, Integer> getAllMailSizeMap ()
   {
      if (allMailSizeMap == null)
      {
         allMailSizeMap = new HashMap<E_EmailColumnList, Integer> ();
         // No column is zeroed here, so mixed folders show sender, recipient and both dates.
         allMailSizeMap.put (E_EmailColumnList.FROM, E_EmailColumnList.FROM.getWidth());
         allMailSizeMap.put (E_EmailColumnList.TO, E_EmailColumnList.TO.getWidth());
         allMailSizeMap.put (E_EmailColumnList.SUBJECT, E_EmailColumnList.SUBJECT.getWidth());
         allMailSizeMap.put (E_EmailColumnList.SIZE, E_EmailColumnList.SIZE.getWidth());
         allMailSizeMap.put (E_EmailColumnList.RECEIVED, E_EmailColumnList.RECEIVED.getWidth());
         allMailSizeMap.put (E_EmailColumnList.SENT, E_EmailColumnList.SENT.getWidth());
      }
      
      return allMailSizeMap;
   }
}
