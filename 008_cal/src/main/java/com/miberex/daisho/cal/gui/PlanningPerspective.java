/*
 * Builds the starting page layout for the standard planning perspective: a fixed navigation view
 * on the left, a folder with the planning view, the action list under it, and quick notes with a
 * context view above them on the right. The editor area is hidden, and shortcuts use the standard
 * perspective ids.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class PlanningPerspective implements IPerspectiveFactory {

	public PlanningPerspective() {
		super();
	}

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// The untitled navigation view takes the left 15% of the editor area. It is then made
		// unclosable and unmovable.
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.15f, editorArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);
		IViewLayout lyTmp = layout.getViewLayout(E_View.NAVIGATION.getViewId());
		lyTmp.setMoveable(false);

		layout.setFixed(false);
		// The folder takes the left 80% of what remains, and the planning view is its only tab.
		IFolderLayout fld_week = layout.createFolder(Messages.getString("Cal_Perspective.1"), IPageLayout.LEFT, 0.8f, editorArea);
		fld_week.addView(E_View.PLANNING_VIEW.getViewId());

		// The action list is placed relative to a view that sits in the folder. The planning view
		// keeps the top 75% and the list gets the bottom quarter.
		layout.addView(E_View.CAL_ACTION_LIST.getViewId(), IPageLayout.BOTTOM, 0.75f, E_View.PLANNING_VIEW.getViewId());
		// With RIGHT, the editor area keeps the left 20% and quick notes take the rest of that
		// space.
		layout.addView(E_View.QUICK_NOTES.getViewId(), IPageLayout.RIGHT, 0.2f, editorArea);
		// Splits the quick notes slot, giving the context view the top 40%.
		layout.addView(E_View.CONTEXT_VIEW.getViewId(), IPageLayout.TOP, 0.4f, E_View.QUICK_NOTES.getViewId());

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
		layout.addPerspectiveShortcut(E_Perspective.CALENDAR.getStandardId());
		layout.addPerspectiveShortcut(E_Perspective.CONTACTS.getStandardId());
	}
}
