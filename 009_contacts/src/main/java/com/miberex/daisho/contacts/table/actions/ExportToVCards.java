/*
 * Action that exports the selected contacts to vCards by handing the selection provider to an
 * ExportVCardAction marked as coming from the contact table.
 */
package com.miberex.daisho.contacts.table.actions;

import com.miberex.daisho.v.card.actions.ExportVCardAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;

public class ExportToVCards extends Action{

	private final ISelectionProvider provider;

	public ExportToVCards(ISelectionProvider provider) {
		this.provider = provider;
		setText(Messages.getString("ExportToVCards.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// With no provider the action does nothing.
		if(provider!=null){
			ExportVCardAction export = new ExportVCardAction(provider, ExportVCardAction.Source.CONTACT_TABLE);
			export.export();
		}
	}

}
