/*
 * Marks the first selected table row as done and stores it, for rows that are either an
 * ActionToGenericTodo or an ActionToGUIMapper. Other row types and empty selections are ignored.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

public class MarkAsDoneAction extends Action {
    
    private final ISelectionProvider provider;
    private final DH_Action_Handler actionHandler;

    public MarkAsDoneAction(ISelectionProvider provider) {
        super(Messages.getString("MarkAsDoneAction.0")); //$NON-NLS-1$
        this.provider = provider;
        this.actionHandler = DH_Action_Handler.getInstance();
    }
    
    @Override
    public void run() {
        // The provider must return a StructuredSelection for this cast to succeed. Only its first
        // element is acted on, even when several rows are selected.
        StructuredSelection selection = (StructuredSelection)provider.getSelection();
        if (!selection.isEmpty()) {
            Object object = selection.getFirstElement();
            if (object instanceof ActionToGenericTodo) {
                ActionToGenericTodo actionToGenericToDo = (ActionToGenericTodo) object;
                actionToGenericToDo.markAsDoneAndStore(true);
            }
            else if (object instanceof ActionToGUIMapper) {
                ActionToGUIMapper actionMapper = (ActionToGUIMapper) object;
                actionMapper.markAsDoneAndStore(true);
            }
        }
    }
    
    
}
