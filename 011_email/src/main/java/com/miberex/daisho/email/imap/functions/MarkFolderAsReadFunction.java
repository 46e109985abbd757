/*
 * Marks every mail in the selected folder node as read. execute() calls isValid() to take the
 * first selected element as the node, casts each object in the node's mail list to DO_Mail, and
 * hands that list to MarkAsRead with the workbench shell.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.views.functions.MarkAsRead;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MarkFolderAsReadFunction extends AbstractIMAPFunction {

  private DO_TagNode node = null;
  /**
   * Read when the object is built, so an active workbench window must exist at construction.
   */
  private Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
      .getShell();

  public MarkFolderAsReadFunction(ISelectionProvider provider) {
    super(provider);
  }

  public void execute() {
    if (isValid() == false) {
      return;
    }

    List<DO_DaishoObject> objList = node.getMails();
    List<DO_Mail> mailList = new ArrayList<DO_Mail>();
    for (DO_DaishoObject obj : objList) {
      // Every object in the node's mail list must be a DO_Mail, or the cast throws
      // ClassCastException.
      mailList.add((DO_Mail) obj);
    }
    new MarkAsRead().execute(mailList, shell);
  }

  public boolean isValid() {
    StructuredSelection selection = (StructuredSelection) provider
        .getSelection();
    Object obj = selection.getFirstElement();
    // Only the first selected element counts; when it is not a node, the node field keeps its
    // previous value and false is returned.
    if (obj instanceof DO_TagNode) {
      this.node = (DO_TagNode) obj;
      return true;
    }
    return false;
  }

}
