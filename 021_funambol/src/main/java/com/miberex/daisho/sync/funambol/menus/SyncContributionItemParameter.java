/*
 * Builds push-style command item parameters with an empty item id, then sets the label through the
 * inherited field, because the super constructor used here takes no label.
 */
package com.miberex.daisho.sync.funambol.menus;

import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.services.IServiceLocator;

public class SyncContributionItemParameter extends CommandContributionItemParameter {

	public SyncContributionItemParameter(IServiceLocator serviceLocator, String label, String commandId) {
		super(serviceLocator, "", commandId, CommandContributionItem.STYLE_PUSH); //$NON-NLS-1$
		this.label = label;
	}

}
