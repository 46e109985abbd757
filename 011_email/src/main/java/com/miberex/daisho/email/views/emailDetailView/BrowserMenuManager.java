/*
 * Builds the right-click menu for an SWT Browser, holding one copy entry. The constructor
 * registers the manager as its own menu listener, creates the action and then adds it to the menu.
 * initializeMenu relies on copyAction having been set by createAction first.
 */
package com.miberex.daisho.email.views.emailDetailView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.browser.Browser;

public class BrowserMenuManager extends MenuManager implements IMenuListener {

    private final Browser browser;

    //Actions
    private Action copyAction;

    public BrowserMenuManager( Browser bb ) {
        super();
        this.browser = bb;
        this.addMenuListener( this );

        createAction();
        initializeMenu();
    }


    public void createAction() {
        copyAction = new Action(Messages.getString("BrowserMenuManager.0")) { //$NON-NLS-1$
            public void run() {
                // Copies the current selection by running the document's copy command as script
                // inside the page, so the page itself handles the clipboard.
                browser.execute("javascript:document.execCommand('Copy')"); //$NON-NLS-1$
            }
        };
    }


    private void initializeMenu() {
        this.add( copyAction );
    }

    @Override
    public void menuAboutToShow( IMenuManager imenumanager ) {
    }
}
