package com.miberex.daisho.cal.gui;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * An alternative calendar layout for netbooks, where the space is at a
 * premium.
 * 
 */
public class NetbookCalendarPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// 0.05 gives the navigation view 5% of the width on the left, keeping room for the
		// calendar.
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, .05f, editorArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);
    	IViewLayout lyTmp;
		lyTmp = layout.getViewLayout(E_View.NAVIGATION.getViewId());
		lyTmp.setMoveable(false);

		layout.setFixed(false);

		// The folder takes 85% of what remains, to the left of the editor area, which is hidden
		// below.
		IFolderLayout fld_week = layout.createFolder(Messages.getString("Cal_Perspective.1"), IPageLayout.LEFT, 0.85f, editorArea); //$NON-NLS-1$
		fld_week.addView(E_View.CAL_WEEK_VIEW.getViewId());
		fld_week.addView(E_View.CAL_ACTION_LIST.getViewId());
		fld_week.addView(E_View.CONTEXT_VIEW.getViewId());
		fld_week.addView(E_View.QUICK_NOTES.getViewId());
		addFastViews(layout);

		layout.setEditorAreaVisible(false);

    	addPerspectiveShortcuts(layout);
    	addViewShortcuts(layout);


	}
	
	/**
	 * Add all the view shortcuts to the perspective layout.
	 *
	 * @param layout the layout to which the shortcuts are added.
	 */
	private void addViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut(E_View.CAL_WEEK_VIEW.getViewId());
		layout.addShowViewShortcut(E_View.PLANNING_VIEW.getViewId());
		layout.addShowViewShortcut(E_View.CAL_ACTION_LIST.getViewId());
	}

	/**
	 * Left empty, so this perspective has no fast views.
	 */
	private void addFastViews(IPageLayout layout) {
	}

	/**
	 * Add all the perspective shortcuts to the perspective layout.
	 *
	 * @param layout the layout to which the shortcuts are added.
	 */
	private void addPerspectiveShortcuts(IPageLayout layout) {
		// The netbook ids are used so that the shortcuts stay within the netbook layouts.
		layout.addPerspectiveShortcut(E_Perspective.CALENDAR.getNetbookId());
		layout.addPerspectiveShortcut(E_Perspective.CONTACTS.getNetbookId());
	}
}
