/*
 * Opens the calendar item edit dialog for the first selected row of a table, passing the dialog a
 * clone of the row's action. For rows that belong to a repeating series or are an exception to
 * one, it first asks whether to edit the single occurrence or the whole series, and takes the
 * matching action.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.cal.gui.dialog.Dialog_SingleOrRepeatEdit;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EditAction extends Action {

    private final ISelectionProvider provider;
    private final Shell shell;
    
    public EditAction(ISelectionProvider provider) {
        this.provider = provider;
        // Captured at construction from the window that is active then; it parents both dialogs.
        this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        setText(Messages.getString("EditAction.0")); //$NON-NLS-1$
        setImageDescriptor(ResourceManager
                .getPluginImageDescriptor(Daisho_Calendar.getDefault(),
                        "images/edit-2.png")); //$NON-NLS-1$
        
    }

    @Override
    public void run() {
        // Read at run time. A selection that is not a non-empty StructuredSelection with an
        // ActionToGenericTodo as first element is ignored, and rows after the first are never
        // looked at.
        ISelection sel = provider.getSelection();
        if (sel instanceof StructuredSelection) {
            StructuredSelection selection = (StructuredSelection) sel;
            if (!selection.isEmpty()) {
                Object object = selection.getFirstElement();
                if (object instanceof ActionToGenericTodo) {
                    ActionToGenericTodo genericAction = (ActionToGenericTodo) object;
                    try {
                        DO_Action action = null;
                        if (genericAction.isRepeatEntry()
                                || genericAction.isRepeatException()) {
                            Dialog_SingleOrRepeatEdit singleEditDialog 
                                = new Dialog_SingleOrRepeatEdit(shell);
                            // Blocking open means getReturnCode below already reflects the user's
                            // choice when open returns.
                            singleEditDialog.setBlockOnOpen(true);
                            singleEditDialog.open();

                            // Cancelling the single-or-series choice ends here, and no edit dialog
                            // opens.
                            if (singleEditDialog.getReturnCode() == Dialog.OK) {
                                boolean do_single = singleEditDialog.isSingleSelected();
                                // A single edit starts from the repeat exception; a series edit
                                // starts from the repeat series.
                                if (do_single) {
                                    action 
                                        = (DO_Action) genericAction.getRepeatException().clone();
                                } else {
                                    action 
                                        = (DO_Action) genericAction.getRepeatSeries().clone();
                                }

                                Dialog_CalItem_Edit dialog_new 
                                    = new Dialog_CalItem_Edit(
                                            shell, action);

                                dialog_new.open();
                            }
                        } else {
                            action = (DO_Action) genericAction.getAction().clone();

                            Dialog_CalItem_Edit dialog_new 
                                = new Dialog_CalItem_Edit(
                                        shell,
                                        action);

                            dialog_new.open();
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
