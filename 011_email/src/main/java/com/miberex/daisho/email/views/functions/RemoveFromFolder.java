/*
 * Removes the selected mails from the IMAP label folder currently selected in the folder tree:
 * each mail loses that node's tag and tag node, then the whole list is stored with the trash flag
 * set. Nothing happens when the folder selection is not a tag node or when the node's account is
 * not IMAP.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.imap.treeView.FolderViewSelection;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class RemoveFromFolder implements IEmailFunction
{

    private static final SelectionService service = SelectionService.getInstance();
    private static final DH_Mail_Handler handler = DH_Mail_Handler.getInstance();
    
    @Override
    public void execute(List<DO_Mail> p_mailList, Shell p_shell)
    {
        if (!isValidSelection(p_mailList))
        {
            return;
        }

        // The folder to remove from comes from the shared selection service, not from the mails;
        // the cast expects a StructuredSelection under EMAIL_FOLDER.
        StructuredSelection selection = (StructuredSelection) service.getSelection(Id.EMAIL_FOLDER);
        Object o = selection.getFirstElement();
        if (o instanceof FolderViewSelection)
        {
            FolderViewSelection folderSelection = (FolderViewSelection) o;

            DO_DaishoObject o1 = folderSelection.getFilterSelection();

            if (o1 instanceof DO_TagNode)
            {
                DO_TagNode node = (DO_TagNode) o1;
                DO_EmailAccount account = node.getEmailAccount();
                if (!account.isIMAP())
                {
                    return;
                }

                for (DO_Mail mail: p_mailList)
                {
                    mail.removeTag((DO_Tag) node.getTag());
                    mail.removeTagNode(node);
                }
                // One call stores the trash flag for all mails after every tag was removed in
                // memory.
                handler.storeTrashFlag(p_mailList, true, null);
            }
        }
    }
    
    @Override
    public boolean isValidSelection(List<DO_Mail> p_mailList)
    {
        return p_mailList != null && !p_mailList.isEmpty();
    }
}
