/*
 * Defines the goal perspective's initial layout: a fixed navigation view on the left, the context
 * view at the top with a tabbed folder of goal actions and history beneath it, the goal tree to
 * its right and quick notes to the right of the tree, with the editor area hidden. Each view is
 * placed relative to one added earlier, so the calls must keep this order.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Layout of subviews for goal perspective.
 *
 * @see IPerspectiveFactory
 */
public class GoalPerspective implements IPerspectiveFactory {

	/**
	 * creates goal perspective initial layout.
	 * @param layout initial layout to add subviews to.
	 */
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		addFastViews(layout);
		addViewShortcuts(layout);
		addPerspectiveShortcuts(layout);
		// The editor area serves only as the anchor for the first splits; false hides the title
		// bar, and the next two calls stop users from moving or closing this view.
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.15f, editorArea);
        layout.getViewLayout(E_View.NAVIGATION.getViewId()).setMoveable(false);
        layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);
		layout.addView(E_View.CONTEXT_VIEW.getViewId(), IPageLayout.TOP, 0.2f, editorArea);
		layout.getViewLayout(E_View.CONTEXT_VIEW.getViewId()).setCloseable(false);
        // Each ratio divides the space of the reference part, so the context view must exist
        // before the folder and the goal tree, and the tree before quick notes.
        IFolderLayout folderLayout = layout.createFolder("folder", IPageLayout.BOTTOM, 0.7f, E_View.CONTEXT_VIEW.getViewId());
        folderLayout.addView(E_View.GOAL_ACTIONS.getViewId());
        folderLayout.addView(E_View.GOAL_HISTORY.getViewId());
        layout.addView(E_View.GOAL_TREE.getViewId(), IPageLayout.RIGHT, 0.2f, E_View.CONTEXT_VIEW.getViewId());
        layout.addView(E_View.QUICK_NOTES.getViewId(), IPageLayout.RIGHT, 0.75F, E_View.GOAL_TREE.getViewId());
        
		layout.setFixed(false);
		
		
		// Hidden only after the splits, which still use it as their anchor.
		layout.setEditorAreaVisible(false);
		
	}

	private void addFastViews(IPageLayout layout) {
	}

	private void addViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut(E_View.GOAL_TREE.getViewId());
		layout.addShowViewShortcut(E_View.GOAL_ACTIONS.getViewId());
		layout.addShowViewShortcut(E_View.GOAL_HISTORY.getViewId());
		layout.addShowViewShortcut(E_View.CONTEXT_VIEW.getViewId());
		layout.addShowViewShortcut(E_View.QUICK_NOTES.getViewId());
	}

	private void addPerspectiveShortcuts(IPageLayout layout) {
	}
	

}
