/*
 * Lays out the netbook dashboard page: a narrower navigation strip, the notes view with context
 * above it, and the contact, calendar and events views stacked as tabs in one folder instead of
 * tiled, with the editor area hidden. Views are placed relative to the editor area or to parts
 * added before them, and the same five show-view shortcuts as the full dashboard are registered.
 */
package com.miberex.daisho.dashboard;

import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class NetbookDashboardPerspective implements IPerspectiveFactory
{

	public void createInitialLayout(IPageLayout layout)
	{
		String editorArea = layout.getEditorArea();

		addFastViews(layout);

		// add the navigation view to the left side of the editor area
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.05f, editorArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setMoveable(false);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);

		layout.addView(E_View.QUICK_NOTES.getViewId(), IPageLayout.LEFT, 0.25f, editorArea);

		layout.addView(E_View.CONTEXT_VIEW.getViewId(), IPageLayout.TOP, 0.40f, E_View.QUICK_NOTES.getViewId());

		// The folder takes the right half of the editor area's space; its three views become tabs
		// in the order they are added.
		IFolderLayout folder = layout.createFolder("folder", IPageLayout.RIGHT, 0.50f, editorArea);
		folder.addView(E_View.QUICK_CONTACT.getViewId());
		folder.addView(E_View.QUICK_CALENDAR.getViewId());
		folder.addView(E_View.QUICK_EVENTS.getViewId());

		addViewShortcuts(layout);
		addPerspectiveShortcuts(layout);

		layout.setEditorAreaVisible(false); // hide default global editor area
	}

	private void addFastViews(IPageLayout layout)
	{
	}

	/**
	 * Adds view shortcuts to the perspective.
	 */
	private void addViewShortcuts(IPageLayout layout)
	{
		layout.addShowViewShortcut(E_View.QUICK_NOTES.getViewId());
		layout.addShowViewShortcut(E_View.QUICK_CONTACT.getViewId());
		layout.addShowViewShortcut(E_View.QUICK_EVENTS.getViewId());
		layout.addShowViewShortcut(E_View.QUICK_CALENDAR.getViewId());
		layout.addShowViewShortcut(E_View.CONTEXT_VIEW.getViewId());
	}

	private void addPerspectiveShortcuts(IPageLayout layout)
	{
	}

}
