/*
 * Builds the starting page layout for the netbook planning perspective: a fixed navigation view on
 * the left, a folder with the planning view and the action list, and on the right a context view
 * with quick notes below it. The editor area is hidden. Show-view shortcuts and the netbook ids of
 * the calendar and contacts perspectives are then added.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class NetbookPlanningPerpective implements IPerspectiveFactory {

	public NetbookPlanningPerpective() {
		super();
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// In IPageLayout the ratio is the share given to the left or top part, so the untitled
		// navigation view gets 5% of the editor area's width. That is the lowest ratio the API
		// accepts.
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.05f, editorArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);
		IViewLayout lyTmp = layout.getViewLayout(E_View.NAVIGATION.getViewId());
		lyTmp.setMoveable(false);

		layout.setFixed(false);
		// The folder is placed left of what remains of the editor area and takes 85% of that
		// width. Both views it holds appear as tabs in that one slot.
		IFolderLayout fld_week = layout.createFolder(Messages.getString("Cal_Perspective.1"), IPageLayout.LEFT, 0.85f, editorArea);
		fld_week.addView(E_View.PLANNING_VIEW.getViewId());
		fld_week.addView(E_View.CAL_ACTION_LIST.getViewId());

		// With RIGHT, the ratio goes to the editor area on the left, so the context view gets the
		// other 85% of the space next to it.
		layout.addView(E_View.CONTEXT_VIEW.getViewId(), IPageLayout.RIGHT, 0.15f, editorArea);
		// Splits the context view's slot, keeping 30% on top for the context view and giving the
		// lower 70% to quick notes.
		layout.addView(E_View.QUICK_NOTES.getViewId(), IPageLayout.BOTTOM, 0.3f, E_View.CONTEXT_VIEW.getViewId());

		addFastViews(layout);

		layout.setEditorAreaVisible(false);
		addPerspectiveShortcuts(layout);
		addViewShortcuts(layout);
	}

	/**
	 * Add fast views to the perspective.
	 */
	private void addFastViews(IPageLayout layout) {

	}

	/**
	 * Add view shortcuts to the perspective.
	 */
	private void addViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut(E_View.CAL_WEEK_VIEW.getViewId());
		layout.addShowViewShortcut(E_View.PLANNING_VIEW.getViewId());
		layout.addShowViewShortcut(E_View.CAL_ACTION_LIST.getViewId());
	}

	/**
	 * Add perspective shortcuts to the perspective.
	 */
	private void addPerspectiveShortcuts(IPageLayout layout) {
		layout.addPerspectiveShortcut(E_Perspective.CALENDAR.getNetbookId());
		layout.addPerspectiveShortcut(E_Perspective.CONTACTS.getNetbookId());
	}
}
