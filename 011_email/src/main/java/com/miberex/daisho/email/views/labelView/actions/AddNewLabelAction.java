/*
 * Asks the user for a new tag through a dialog. It then hands that tag, the selection provider and
 * the current list of selected objects to SetTagAction, which does the tagging.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.actions.AbstractEmailAction;
import com.miberex.daisho.email.views.labelView.NewTagDialog;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * THis action creates a new tag and then stores the currently selected emails with that tag.
 *
 */
public class AddNewLabelAction extends AbstractEmailAction {

	private final Shell shell;
	/**
	 * Kept separately from the superclass copy because both selection helpers below read it.
	 */
	private ISelectionProvider provider;
	
	public AddNewLabelAction() {
		// Defaults to the selection provider that the selection service registers for email
		// messages.
		this(SelectionService.getInstance().getSelectionProvider(Id.EMAIL_MESSAGE));
	}
	
	public AddNewLabelAction(ISelectionProvider provider) {
		super(provider);
		this.provider = provider;
		shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		setText(Messages.getString("AddNewLabelAction.0")); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		NewTagDialog dtd = new NewTagDialog(shell);
		dtd.open();
		// The selection is read after the dialog is opened, and a null list is passed on when
		// nothing suitable is selected.
		SetTagAction action = new SetTagAction(dtd.getTag(), provider, getSelectedObjectList());
		action.run();
		
	}
	
	/**
	 * Returns the first selected element, or null when the selection is empty or not structured.
	 */
	protected DO_DaishoObject getSelectedObject() {
        ISelection iSelection = provider.getSelection();
        if (iSelection instanceof StructuredSelection) {

            StructuredSelection selection = (StructuredSelection)iSelection;
            if (!selection.isEmpty()) {
                return (DO_DaishoObject)selection.getFirstElement();
            }
        }
        return null;
    }
	
	 protected List<DO_DaishoObject> getSelectedObjectList() {
	        ISelection iSelection = provider.getSelection();
	        if (iSelection instanceof StructuredSelection) {
	            StructuredSelection selection = (StructuredSelection)iSelection;
	            if (!selection.isEmpty())
	            {
	            	Object object = selection.getFirstElement();
	                // Only the first element's type is checked, but the whole selection list is
	                // returned; null stands for an empty, unstructured or non-object selection.
	                if (object instanceof DO_DaishoObject) 
	                {
	                	return selection.toList();
	                }
	            }
	        }
	        return null;
	    }
	

}
