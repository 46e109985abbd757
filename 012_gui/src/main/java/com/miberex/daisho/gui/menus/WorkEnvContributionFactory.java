/*
 * Fills the work environment selection menu, named by the location URI passed to the superclass,
 * with one action item per environment. It does this each time the workbench asks it to create the
 * menu's items, in the order the builder returns them.
 */
package com.miberex.daisho.gui.menus;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class WorkEnvContributionFactory extends AbstractContributionFactory {

    public WorkEnvContributionFactory() {
        super("menu:com.miberex.daisho.commands.app.workenvsel", null);
    }

    public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
        List<Action> actions = WorkEnvironmentActionBuilder.build();
        for (Action action : actions) {
            ActionContributionItem item = new ActionContributionItem(action);
            additions.addContributionItem(item, null);
        }
    }
}
