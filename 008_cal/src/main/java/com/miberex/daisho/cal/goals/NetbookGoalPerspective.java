/*
 * Builds the starting layout of the goals perspective. Show-view shortcuts are registered first.
 * Then come a navigation view pinned to the left, a context view above the hidden editor area, a
 * tabbed folder of goal tree, goal actions and goal history views to the right of the context
 * view, and quick notes beside the goal tree. Each view is placed against one added earlier, so
 * the placement calls must stay in this order.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective for the goals database.
 */
public class NetbookGoalPerspective implements IPerspectiveFactory
{

	public void createInitialLayout(IPageLayout layout)
	{
		String editoArea = layout.getEditorArea();

		addFastViews(layout);
		addViewShortcuts(layout);
		addPerspectiveShortcuts(layout);

		// The false hides the view's title bar. The 0.05 ratio is the smallest IPageLayout accepts
		// and gives the navigation view 5% of the editor area's width.
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false,
				IPageLayout.LEFT, 0.05f, editoArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setMoveable(false);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);

		// The ratio goes to the top part, so the context view takes 20% of the height.
		layout.addView(E_View.CONTEXT_VIEW.getViewId(), IPageLayout.TOP, 0.2f, editoArea);
		layout.getViewLayout(E_View.CONTEXT_VIEW.getViewId()).setCloseable(false);

		
		
		final String folder = "folder";
		// The ratio belongs to the left part, so the context view keeps 15% and the folder takes
		// 85%.
		IFolderLayout folderLayout = layout.createFolder(folder, IPageLayout.RIGHT, 0.15f, E_View.CONTEXT_VIEW.getViewId());
		folderLayout.addView(E_View.GOAL_TREE.getViewId());
		folderLayout.addView(E_View.GOAL_ACTIONS.getViewId());
		folderLayout.addView(E_View.GOAL_HISTORY.getViewId());		
		
		// Anchoring on GOAL_TREE splits the folder that holds it: the folder keeps 75% and quick
		// notes take the right 25%.
		layout.addView(E_View.QUICK_NOTES.getViewId(), IPageLayout.RIGHT, .75f, E_View.GOAL_TREE.getViewId());


		layout.setFixed(false);
		// Hidden or not, the editor area is still the anchor for the views placed against it
		// above.
		layout.setEditorAreaVisible(false);

	}

	private void addFastViews(IPageLayout layout)
	{

	}

	/**
	 * Navigation and quick notes are left out, so they cannot be reopened from the show-view list.
	 */
	private void addViewShortcuts(IPageLayout layout)
	{
		layout.addShowViewShortcut(E_View.GOAL_TREE.getViewId());
		layout.addShowViewShortcut(E_View.GOAL_ACTIONS.getViewId()); 
		layout.addShowViewShortcut(E_View.GOAL_HISTORY.getViewId());
		layout.addShowViewShortcut(E_View.CONTEXT_VIEW.getViewId());
	}

	private void addPerspectiveShortcuts(IPageLayout layout)
	{

	}	

}
