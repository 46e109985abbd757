/*
 * Adapts an IContactGroupFunction to a JFace Action: run reads the provider's current selection as
 * a list of contact groups, lets the function validate it, then executes it with the stored shell.
 * Nothing happens if the function or shell is null or the selection is rejected.
 */
package com.miberex.daisho.contacts.groups.functions;

import com.miberex.daisho.core.business.obj.DO_ContactGroup;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class GroupFunctionActionAdapter extends Action {
	
	private Shell shell;
	private IContactGroupFunction function;
	private ISelectionProvider selectionProvider;
	
	public GroupFunctionActionAdapter(Shell shell, 
									 IContactGroupFunction groupFunction,
									 ISelectionProvider selectionProvider) {
		
		this.shell = shell;
		this.function = groupFunction;
		this.selectionProvider = selectionProvider;
	}
	
	public void run(){
		
		List<DO_ContactGroup> selections = this.getSelctions();
		
		if(this.function != null && function.isValidSelection(selections)){
			if(shell != null){
				this.function.execute(selections, shell);
			}
			
		}
	}
	
	
	/**
	 * Retrieve the list of selected DO_ContactGroup from the target 
	 * selection provider.
	 * @return
	 */
	private List<DO_ContactGroup> getSelctions(){
		// The provider must return a StructuredSelection; any other selection type makes this cast
		// throw ClassCastException.
		StructuredSelection selections = (StructuredSelection) this.selectionProvider.getSelection();
		return selections.toList();
	}

}
