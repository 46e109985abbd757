/*
 * Command handler whose only effect is registering the work environment menu factory with the
 * workbench menu service when it is constructed. Executing the command does nothing and returns
 * null.
 */
package com.miberex.daisho.gui.menus;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

public class SelectWorkEnvHandler extends AbstractHandler {
    private final WorkEnvContributionFactory factory = new WorkEnvContributionFactory();
    private final IMenuService menuService = PlatformUI.getWorkbench()
            .getService(IMenuService.class);

    public SelectWorkEnvHandler() {
        menuService.addContributionFactory(factory);
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        return null;
    }
}
