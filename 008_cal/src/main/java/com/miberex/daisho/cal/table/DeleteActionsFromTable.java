/*
 * Menu action that deletes the actions selected in a given table by handing the selection and the
 * active window's shell to ActionDelete.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteActionsFromTable extends Action {
    
    private final ISelectionProvider provider;
    
    public DeleteActionsFromTable(ISelectionProvider provider) {
        this.provider = provider;
        setText(Messages.getString("DeleteAction.0")); //$NON-NLS-1$
        setImageDescriptor(ResourceManager
                .getPluginImageDescriptor(Daisho_Calendar.getDefault(),
                        "images/cross.png")); //$NON-NLS-1$
    }
    
    @Override
    public void run() {
        // The shell and the selection are both read when the action runs, so it acts on whatever
        // the provider holds at that moment.
        Shell shell 
            = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ActionDelete.deleteActionFromTableViewer(provider.getSelection(), shell);
    }

}
