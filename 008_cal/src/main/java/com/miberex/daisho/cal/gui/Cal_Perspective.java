/*
 * Builds the calendar perspective's first layout around a hidden editor area. A navigation view
 * that cannot be closed or moved sits on the far left. A folder holds the week view and the action
 * list, and the quick notes sit to the right with the context view stacked above them. Show-view
 * and perspective shortcuts are registered at the end.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * The standard calendar perspective: the calendar (week and months) with the action list, the
 * context view and the quick notes.
 */
public class Cal_Perspective implements IPerspectiveFactory {

	public static final String ID = E_Perspective.CALENDAR.getStandardId();

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// Standalone without a title; for a horizontal split IPageLayout gives the left part the
		// ratio, so navigation gets 15% of the editor area's width.
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.15f, editorArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);
		IViewLayout lyTmp = layout.getViewLayout(E_View.NAVIGATION.getViewId());
		lyTmp.setMoveable(false);

		// The other views stay movable; only navigation is locked by its own view layout.
		layout.setFixed(false);
		// The folder takes 80% of the width still held by the editor area, on the left.
		IFolderLayout fld_week = layout.createFolder(Messages.getString("Cal_Perspective.1"), IPageLayout.LEFT, 0.8f, editorArea); //$NON-NLS-1$
		fld_week.addView(E_View.CAL_WEEK_VIEW.getViewId());
		fld_week.addView(E_View.CAL_ACTION_LIST.getViewId());

		// With RIGHT and 0.2f the editor area keeps 20% on the left and the quick notes take the
		// rest of that space.
		layout.addView(E_View.QUICK_NOTES.getViewId(), IPageLayout.RIGHT, 0.2f, editorArea);
		// The context view is placed relative to the quick notes, taking the top 40% of their
		// space.
		layout.addView(E_View.CONTEXT_VIEW.getViewId(), IPageLayout.TOP, 0.4f, E_View.QUICK_NOTES.getViewId());

		// The editor area is hidden, so the views placed around it fill the window.
		layout.setEditorAreaVisible(false);

		layout.addShowViewShortcut(E_View.CAL_WEEK_VIEW.getViewId());
		layout.addShowViewShortcut(E_View.PLANNING_VIEW.getViewId());
		layout.addShowViewShortcut(E_View.CAL_ACTION_LIST.getViewId());

		layout.addPerspectiveShortcut(E_Perspective.CALENDAR.getStandardId());
		layout.addPerspectiveShortcut(E_Perspective.CONTACTS.getStandardId());
	}
}
