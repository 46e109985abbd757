package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;

import org.eclipse.core.expressions.Expression;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Abstract parent class. From this we get our command, and then we bind it to
 * the appropriate sync source config via the expression (which determines it
 * visibility).
 */
public abstract class SyncContributionItem extends CommandContributionItem {
	
	private final Expression expression;
	
	public SyncContributionItem(IServiceLocator serviceLocator, String label, String commandId, SyncSourceConfig config) {
		// The command is built from the label and command id, while visibility is kept apart in an
		// expression tied to the config.
		super(new SyncContributionItemParameter(serviceLocator, label, commandId));
		expression = new SyncItemExpression(config);
	}
	
	/**
	 * The caller has to pass this to addContributionItem; without it the item is always visible.
	 */
	public Expression getExpression() {
		return expression;
	}
	
	
}
