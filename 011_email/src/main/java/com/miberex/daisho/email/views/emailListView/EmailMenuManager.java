/*
 * Builds the right-click menu for an email table, rebuilding its items each time the menu opens.
 * The constructor creates one instance of every action and sub-menu, all bound to the same
 * TableViewer, and registers this manager as its own menu listener. Because of that,
 * menuAboutToShow runs before each display: it clears the old items, reads the viewer's current
 * selection, and adds one set of items for a single email and another for several. It then adds
 * label, flag and archive entries. When the selection is empty no items are added.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.email.actions.AddLabelManager;
import com.miberex.daisho.email.actions.AddMultipleLabels;
import com.miberex.daisho.email.actions.FlagMenuManager;
import com.miberex.daisho.email.actions.FwdEmailAction;
import com.miberex.daisho.email.actions.MarkAsArchivedAction;
import com.miberex.daisho.email.actions.MarkAsCurrentAction;
import com.miberex.daisho.email.actions.MarkAsReadAction;
import com.miberex.daisho.email.actions.MarkAsUnreadAction;
import com.miberex.daisho.email.actions.MoveToTrashAction;
import com.miberex.daisho.email.actions.OpenEmailAction;
import com.miberex.daisho.email.actions.PermenantDeleteAction;
import com.miberex.daisho.email.actions.PrintEmailAction;
import com.miberex.daisho.email.actions.RemoveFromTrashAction;
import com.miberex.daisho.email.actions.RemoveLabelManager;
import com.miberex.daisho.email.actions.ReplyAllEmailAction;
import com.miberex.daisho.email.actions.ReplyEmailAction;
import com.miberex.daisho.email.actions.SaveEmailAsAction;
import com.miberex.daisho.email.views.labelView.actions.AddNewLabelAction;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * This is a context menu for the email
 * 
 */
public class EmailMenuManager extends MenuManager implements IMenuListener {

    /**
     * The viewer whose selection decides the menu content; every action and sub-menu is
     * constructed with it and reads the selection from it when run.
     */
    private final TableViewer tableViewer;

    //Email actions
    private Action openEmail;
    private Action replyEmail;
    private Action replyAllEmail;
    private Action fwdEmail;
    private Action saveEmailAs;
    private Action markAsUnread;
    private Action markAsRead;
    private Action moveToTrash;
    private Action removeFromTrash;
    private Action permenantDelete;
    private Action printEmail;

    //Label actions
    private Action createLabel;
    private Action addMultipleLabels;

    //Sub actions
    private AddLabelManager addLabelManager;
    private RemoveLabelManager removeLabelManager;
    private FlagMenuManager flagManager;

    //Archive actions
    private MarkAsArchivedAction archiveMail;
    private MarkAsCurrentAction unarchiveMail;

    /**
     * Actions are created once here and reused on every opening; only which of them get added
     * changes from one opening to the next.
     */
    public EmailMenuManager(TableViewer tableViewer) {
        super();
        this.tableViewer = tableViewer;
        createActions();
        this.addMenuListener(this);
    }

    private void createActions() {
        openEmail = new OpenEmailAction(this.tableViewer);
        replyEmail = new ReplyEmailAction(this.tableViewer);
        replyAllEmail = new ReplyAllEmailAction(this.tableViewer);
        fwdEmail = new FwdEmailAction(this.tableViewer);
        saveEmailAs = new SaveEmailAsAction(this.tableViewer);
        markAsRead = new MarkAsReadAction(this.tableViewer);
        markAsUnread = new MarkAsUnreadAction(this.tableViewer);
        moveToTrash = new MoveToTrashAction(this.tableViewer);
        removeFromTrash = new RemoveFromTrashAction(this.tableViewer);
        printEmail = new PrintEmailAction(this.tableViewer);
        createLabel = new AddNewLabelAction(this.tableViewer);
        permenantDelete = new PermenantDeleteAction(this.tableViewer);

        addLabelManager = new AddLabelManager(this.tableViewer);
        addMultipleLabels = new AddMultipleLabels(this.tableViewer);
        removeLabelManager = new RemoveLabelManager(this.tableViewer);
        flagManager = new FlagMenuManager(this.tableViewer);

        archiveMail = new MarkAsArchivedAction(this.tableViewer);
        unarchiveMail = new MarkAsCurrentAction(this.tableViewer);
    }

    @Override
    public void menuAboutToShow(IMenuManager manager) {
        // The same manager and action objects are reused, so without clearing first every opening
        // would append another copy of the items.
        this.removeAll();
        // Both archive flags start true and only the single-selection branch clears one, so with
        // several emails both archive and unarchive are offered.
        boolean showUnArchive = true;
        boolean showArchive = true;
        // Controls the remove-label sub-menu: it is set for one email that has tag relations and
        // is set unconditionally for several emails.
        boolean removeAllLabels = false;

        ISelection selection = tableViewer.getSelection();

        if (!selection.isEmpty()) {
            StructuredSelection sSelection = (StructuredSelection) selection;
            int selectionSize = sSelection.size();
            // The first element stands for the whole selection: in the single case it is the email
            // itself, and in the multi case only its deleted state decides whether permanent
            // delete is offered.
            DO_Mail selectedEmail = null;

            try {
                selectedEmail = (DO_Mail) sSelection.getFirstElement();
            } catch (NullPointerException e) {
            }

            if (selectionSize == 1) {
                add(openEmail);
                // Reply, reply-all and forward need a sent or a received value; an email with both
                // null gets only open in this group, followed by save-as.
                if (selectedEmail.getSent() != null|| selectedEmail.getReceived()!=null) {
                    add(replyEmail);
                    add(replyAllEmail);
                    add(fwdEmail);
                }
                add(new Separator());
                add(saveEmailAs);

                add(new Separator());
                //1 selection
                add(printEmail);
                // Only the opposite of the current state is offered, e.g. a read email gets
                // mark-as-unread and an email in the trash gets remove-from-trash.
                add(selectedEmail.isRead() ? markAsUnread : markAsRead);
                add(selectedEmail.isDeleted() ? removeFromTrash : moveToTrash);

                if (selectedEmail.isDeleted()) {
                    add(permenantDelete);
                }

                if (!selectedEmail.getAllTagRelations().isEmpty()) {
                    removeAllLabels = true;
                }

                // Exactly one archive flag is cleared here, so a single email gets either archive
                // or unarchive but not both.
                if (selectedEmail.isArchived()) {
                    showArchive = false;
                }
                else {
                    showUnArchive = false;
                }

                try {
                    // The multiple-labels action is added only when more than one tag exists; with
                    // exactly one tag it is left out.
                    List<DO_DaishoObject> t = DH_Tag_Handler.getInstance().getAll(
                            DO_Tag_Type.getInstance());
                    if (!t.isEmpty()) {
                        if (t.size() > 1) add(addMultipleLabels);
                    }
                }
                catch (DaishoDB_Exception e) {
                    // On a database error the stack trace is printed and the menu is still built,
                    // just without the multiple-labels item.
                    e.printStackTrace();
                }

            }
            else {
                // >1 selection
                add(markAsUnread);
                // With several emails the selection may mix states, so both read toggles and both
                // trash actions are offered together.
                add(markAsRead);
                add(new Separator());
                add(removeFromTrash);
                add(moveToTrash);
                if (selectedEmail != null) {
                    if (selectedEmail.isDeleted()) {
                        add(permenantDelete);

                    }

                }
                removeAllLabels = true;
            }

            add(new Separator());
            //can always add a label.
            add(createLabel);

            List<DO_DaishoObject> allLabels;
            try {
                // The add and remove label sub-menus appear only when at least one tag exists, and
                // remove additionally needs removeAllLabels.
                allLabels = DH_Tag_Handler.getInstance().getAll(DO_Tag_Type.getInstance());

                if (!allLabels.isEmpty()) {
                    add(addLabelManager);
                    if (removeAllLabels) {
                        removeLabelManager.setVisible(true);
                        add(removeLabelManager);
                    }
                }

            }
            catch (DaishoDB_Exception e) {
                // A database error here drops only the label sub-menus; the flag and archive
                // entries below are still added.
                e.printStackTrace();
            }

            // add flag menu
            add(flagManager);

            add(new Separator());

            if (showArchive) {
                add(archiveMail);
            }

            if (showUnArchive) {
                add(unarchiveMail);
            }

        }

    }

}
