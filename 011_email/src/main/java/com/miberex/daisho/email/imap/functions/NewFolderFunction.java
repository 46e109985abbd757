/*
 * Creates a folder node below whatever is selected. execute() reads the selection through
 * isValid() and picks the kind of folder. A String selection makes a top-level local folder, an
 * email account makes a top-level IMAP folder for that account, and a folder node makes a child
 * folder that is local or IMAP like its parent. createNewFolder asks for a name, builds the node,
 * sets its full name and stores it through IMAPFolderHandler.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.imap.IMAPFolderHandler;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a new folder, either local or on the IMAP account belonging to the
 * current selection.
 */
public class NewFolderFunction extends AbstractIMAPFunction {

  private static IMAPFolderHandler proc = IMAPFolderHandler.getInstance();

  private Object selectedObject;
  private final Shell shell;
  /**
   * Set by execute just before createNewFolder(false, ...), which assigns it to new IMAP folders;
   * it is not used for local folders.
   */
  private DO_EmailAccount acc;

  public NewFolderFunction(ISelectionProvider sp, Shell shell) {
    super(sp);
    this.shell = shell;
  }

  public void execute() {
    if (isValid() == false) {
      return;
    }
    // A selected element of any other type does nothing.
    if (selectedObject instanceof String) {
      createNewFolder(true, null);
    } else if (selectedObject instanceof DO_EmailAccount) {
      this.acc = (DO_EmailAccount) selectedObject;
      createNewFolder(false, null);
    } else if (selectedObject instanceof DO_TagNode) {
      DO_TagNode pNode = (DO_TagNode) selectedObject;
      if (pNode.isLocalFolder()) {
        createNewFolder(true, pNode);
      } else {
        acc = pNode.getEmailAccount();
        createNewFolder(false, pNode);
      }
    }
  }

  private void createNewFolder(boolean isLocal, DO_TagNode pNode) {
    FolderNameDialog diag = new FolderNameDialog(this.shell, null, pNode);
    int retCode = diag.open();

    // Only a return code of 0 creates a folder; any other code leaves everything unchanged.
    if (retCode == 0) {
      String name = diag.getName();

      DO_TagNode node = proc.createIMAPTagNode(name, isLocal);
      node.setName(name);

      if (!isLocal) {
        node.setEmailAccount(acc);
        node.setIsImap(true);
        node.setHidden(false);
        node.setIsSubscribed(true);
        // A new IMAP folder starts visible, subscribed and flagged as changed locally.
        node.setModifiedLocally(true);
      }

      if (pNode != null) {

        String fullName = pNode.getFullName();
        // The parent's account supplies the hierarchy separator; a local parent has no account and
        // takes "/".
        String separator = isLocal ? "/" : pNode.getEmailAccount().getSeparator();

        // For example, parent "INBOX" with separator "." and name "Work" gives the full name
        // "INBOX.Work".
        fullName += separator + name;
        node.setFullName(fullName);
        pNode.addSubTagNode(node);
      } else {
        // A top-level folder's full name is just its name.
        node.setFullName(name);
      }

      proc.storeIMAPTagNode(node);
    }
  }

  public boolean isValid() {
    ISelection selection = this.provider.getSelection();
    if (selection != null && !selection.isEmpty()) {
      StructuredSelection sel = (StructuredSelection) selection;
      // Any non-empty selection is accepted here, whatever its type; execute decides what to do
      // with it.
      this.selectedObject = sel.getFirstElement();
      return true;
    }
    return false;

  }

}
