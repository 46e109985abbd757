package com.miberex.daisho.email.views.emailDetailView;

import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.actions.AddLabelManager;
import com.miberex.daisho.email.actions.RemoveLabelManager;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Context menu holding the add-label and remove-label actions, both bound to the email message
 * selection provider.
 */
public class LabelMenuManager extends MenuManager implements IMenuListener {

    /**
     * Fetched once when the instance is created, so every label action built here shares this
     * provider.
     */
    private final ISelectionProvider selectionProvider = SelectionService.getInstance().getSelectionProvider(Id.EMAIL_MESSAGE);
    private AddLabelManager addLabelManager;
    private RemoveLabelManager removeLabelManager;

    public LabelMenuManager() {
        super();
        this.createActions();
        // Registered after the actions exist; the listener callback itself does nothing.
        this.addMenuListener(this);
    }

    private void createActions() {
        addLabelManager = new AddLabelManager(selectionProvider);
        add(addLabelManager);
        
        removeLabelManager = new RemoveLabelManager(selectionProvider);
        add(removeLabelManager);
    }

    @Override
    public void menuAboutToShow(IMenuManager manager) {
        // Does nothing. This method is necessary to implement IMenuListener
    }
}
