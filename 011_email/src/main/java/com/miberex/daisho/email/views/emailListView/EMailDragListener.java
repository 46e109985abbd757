/*
 * Handles dragging the selected mails out of the email table through JFace's
 * LocalSelectionTransfer. dragStart stores the table selection in the shared transfer, and
 * dragSetData clears it when the requested type is not supported. After a real drop, dragFinished
 * excludes each dragged mail through the EmailListFilter, removes the mails from the table and
 * then clears the transfer.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.business.obj.DO_Mail;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Class responsible for responding to a drag operation for
 * the list of eMails.
 **/
public class EMailDragListener implements DragSourceListener
{
   /**
    * Exclusions added to this filter make its showObject return false for the dropped mails.
    */
   private EmailListFilter emailListFilter;
   
   final  TableViewer tableViewer;

   public EMailDragListener (  final  TableViewer tableViewer
                             , EmailListFilter emailListFilter)
   {
      this.tableViewer = tableViewer;
      this.emailListFilter = emailListFilter;
   }

   public void dragStart (DragSourceEvent event)
   {
      ISelection selection = tableViewer.getSelection();
      // An empty or null selection cancels the drag by setting doit to false, but the selection is
      // still stored below.
      if (selection == null || selection.isEmpty())
      {                  // Cancel the drag operation
         event.doit = false;
      }

      LocalSelectionTransfer.getTransfer().setSelection (tableViewer.getSelection());
   }

   public void dragSetData (DragSourceEvent event)
   {
      LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();

      if (!transfer.isSupportedType (event.dataType))         
         transfer.setSelection (null);
   }


   public void dragFinished (DragSourceEvent event)
   {
      // DROP_NONE means the drop was refused or cancelled, so no mail leaves the list.
      if (event.detail != DND.DROP_NONE)   // The drag ended with a drop
      {
         StructuredSelection ss = (StructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
         
         for (Object obj : ss.toArray())
         {
            if (obj instanceof DO_Mail)
            {
            	DO_Mail mail = (DO_Mail) obj;
            	emailListFilter.exclude (mail);
            }
         }
         // Removal takes the dropped mails out of the table at once; the refresh then rebuilds the
         // table, and the exclusions keep those mails from returning.
         tableViewer.remove (ss);
         tableViewer.refresh();
      }
      // The transfer is cleared whether or not a drop happened, so no old selection carries over
      // to the next drag.
      LocalSelectionTransfer.getTransfer().setSelection (null);
   }
}
