package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_TagNode;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Renames the selected folder node through a name dialog and stores it.
 */
public class RenameFunction extends AbstractIMAPFunction {

  private DO_TagNode node;
  private final Shell shell;

  public RenameFunction(ISelectionProvider provider, Shell shell) {
    super(provider);
    this.shell = shell;
  }

  public void execute() {

    if (isValid() == false) {
      return;
    }

    // The dialog gets the node and its parent; the name change itself happens inside the dialog.
    FolderNameDialog diag = new FolderNameDialog(shell, this.node, this.node
        .getSuperTagNode());

    int retValue = diag.open();

    if (retValue == 0) {
      // The full name follows the new name, as a new folder's does; marked as locally modified so
      // the rename is sent to the server on the next sync.
      DO_TagNode parent = this.node.getSuperTagNode();
      setFullName(this.node, parent == null ? diag.getName()
          : parent.getFullName() + (this.node.isLocalFolder() ? "/" : this.node.getEmailAccount().getSeparator()) + diag.getName());
      this.node.setModifiedLocally(true);
      proc.storeIMAPTagNode(this.node);
    }
  }

  /** The subfolders' full names follow too: the server renames them with the folder. */
  private void setFullName(DO_TagNode node, String fullName) {
    node.setFullName(fullName);
    for (DO_TagNode sub : node.getSubTagNodes()) {
      setFullName(sub, fullName + (node.isLocalFolder() ? "/" : node.getEmailAccount().getSeparator()) + sub.getName());
      proc.storeIMAPTagNode(sub);
    }
  }

  public boolean isValid() {
    // Selection is re-read on each call, so it may differ from the one checked before.
    if (this.provider.getSelection() == null
        || this.provider.getSelection().isEmpty()) {
      return false;
    }

    StructuredSelection selection = (StructuredSelection) this.provider
        .getSelection();

    Object obj = selection.getFirstElement();

    if (obj instanceof DO_TagNode) {
      this.node = (DO_TagNode) obj;
      return true;
    } else {
      return false;
    }
  }

}
