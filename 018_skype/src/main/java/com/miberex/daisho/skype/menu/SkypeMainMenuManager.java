/*
 * Builds the Skype menu and rebuilds its items each time it is about to open. If Skype is not
 * installed, only the get-Skype action is shown. Otherwise it shows start (only when Skype is not
 * running), buy credit, import and export. Import and export are enabled only when the current
 * link is already available.
 */
package com.miberex.daisho.skype.menu;

import com.miberex.daisho.skype.actions.BuySkypeCreditAction;
import com.miberex.daisho.skype.actions.ExportToSkypeAction;
import com.miberex.daisho.skype.actions.GetSkypeAction;
import com.miberex.daisho.skype.actions.ImportFromSkypeAction;
import com.miberex.daisho.skype.actions.StartSkypeAction;
import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.skype.Skype;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class SkypeMainMenuManager extends MenuManager implements IMenuListener {
	SkypeConnectionManager connectionManager = SkypeConnectionManager.getInstance();
	
    private final Action getSkypeAction	= new GetSkypeAction();
    private final Action startSkypeAction = new StartSkypeAction();
    private final Action buyCreditAction = new BuySkypeCreditAction();
    private final Action importAction = new ImportFromSkypeAction();
    private final Action exportAction = new ExportToSkypeAction();
    
	public SkypeMainMenuManager() {
		super("Skype"); //$NON-NLS-1$
		addMenuListener(this);
		// One item added at construction so the menu has content; menuAboutToShow replaces it on
		// each opening.
		add(getSkypeAction);
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// The same action instances are reused, so without clearing first, each opening would add
		// them again.
		removeAll();
		if(Skype.isInstalled()) {
			if(!connectionManager.isSkypeRunning()) {
				add(startSkypeAction);
			}
			add(buyCreditAction);
			add(new Separator());
			add(importAction);
			add(exportAction);
			// Passing false judges the existing link only, so opening the menu never starts a
			// connection attempt.
			enableActions(connectionManager.isSkypeAvailable(false));
		}
		else {
			add(getSkypeAction);
		}
	}
	
	private void enableActions(boolean enabled) {
	    importAction.setEnabled(enabled);
	    exportAction.setEnabled(enabled);
	}
}
