/*
 * Builds a submenu with one AddLabelAsFolderAction for each tag from the shared tag handler that
 * is a DO_Tag; other tag types are skipped. The list is filled once, in the constructor, so tags
 * added later appear only in a newly built manager.
 */
package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.imap.actions.AddLabelAsFolderAction;

import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;

public class AddLabelAsFolderMenuManager extends MenuManager {
	private static final DH_Tag_Handler tagHandler = DH_Tag_Handler.getInstance();
	private final ISelectionProvider provider;
	
	
	
	public AddLabelAsFolderMenuManager(ISelectionProvider provider) {
		super(Messages.getString( "AddLabelAsFolderMenuManager.0"));
		// The provider must be stored before addActions runs, because each action is built with
		// it.
		this.provider = provider;
		addActions();
	}

	private void addActions() {
		List<I_Tag> iTagList = tagHandler.getAll();
		for(I_Tag iTag : iTagList) {
			if(iTag instanceof DO_Tag) {
				DO_Tag label = (DO_Tag)iTag;
				// The second argument is passed as null for every action.
				this.add(new AddLabelAsFolderAction(provider, null, label));
			}
		}
		
		
		
	}
	

}
