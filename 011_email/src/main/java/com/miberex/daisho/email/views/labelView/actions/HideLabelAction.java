/*
 * Toggles whether the selected tag is hidden, after the user confirms in a question dialog, and
 * then stores the change. run gets the first selected element through getSelectedObject. It builds
 * the dialog title from localized parts chosen by the tag's current hidden state, and only on a
 * yes answer flips the flag and passes the tag to DH_Tag_Handler.store.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This action hides/shows a label from all views.
 * 
 * 
 */
public class HideLabelAction extends Action {

    private ISelectionProvider provider;
    /**
     * Dialogs are parented to the window that was active when this action was created, not when it
     * runs.
     */
    private final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    public HideLabelAction(String text, ISelectionProvider provider) {
        // store the selection provider
        this.provider = provider;

        // set the text
        setText(text);
    }

    @Override
    public void run() {

        // Assumes the selection is a DO_Tag; with nothing selected this is null and nothing is
        // done.
        DO_Tag tag = (DO_Tag) this.getSelectedObject();
        if (tag == null) {
            return;
        }

        // The middle part of the title depends on the current state: a hidden tag uses message 1
        // and a visible tag uses message 2.
        String header = Messages.getString("HideLabelAction.0")
                + (tag.isHidden() ? Messages.getString("HideLabelAction.1") : Messages.getString("HideLabelAction.2"))
                + Messages.getString("HideLabelAction.3");

        String message = Messages.getString("HideLabelAction.4");

        boolean result = MessageDialog.openQuestion(shell, header, message);

        if (result) {
            // The flag is flipped on the in-memory tag before storing; a store failure only prints
            // the stack trace.
            tag.setHidden(!tag.isHidden());
            try {
                DH_Tag_Handler.getInstance().store(tag, null);
            }
            catch (DaishoDB_Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the first element of a non-empty structured selection and null otherwise; with
     * several tags selected only the first is toggled.
     */
    public DO_DaishoObject getSelectedObject() {

        ISelection iSelection = provider.getSelection();

        if (iSelection instanceof StructuredSelection) {
            StructuredSelection selection = (StructuredSelection) iSelection;
            if (!selection.isEmpty()) {
                return (DO_DaishoObject) selection.getFirstElement();
            }
        }
        //no label selected
        return null;
    }

}
