/*
 * Lays out the dashboard page: a fixed navigation view at the far left, the notes view with the
 * context view above it, contact and calendar side by side with events beneath, and the shared
 * editor area hidden. createInitialLayout places each view relative to the editor area or to a
 * view added earlier, so the order of the addView calls matters. It then registers show-view
 * shortcuts for the five views other than navigation.
 */
package com.miberex.daisho.dashboard;

import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DashboardPerspective implements IPerspectiveFactory
{

	public void createInitialLayout(IPageLayout layout)
	{
		String editorArea = layout.getEditorArea();

		addFastViews(layout);

		// add the navigation view to the left side of the editor area
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.15f, editorArea);
		// Navigation is pinned, so the user can neither drag it elsewhere nor close it.
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setMoveable(false);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);

		layout.addView(E_View.QUICK_NOTES.getViewId(), IPageLayout.LEFT, 0.20f, editorArea);

		layout.addView(E_View.CONTEXT_VIEW.getViewId(), IPageLayout.TOP, 0.40f, E_View.QUICK_NOTES.getViewId());

		// right side
		layout.addView(E_View.QUICK_CONTACT.getViewId(), IPageLayout.LEFT, 0.50f, editorArea);
		// Contact keeps the top 68% of its space and events takes the rest; calendar then takes
		// the left half of what contact kept.
		layout.addView(E_View.QUICK_EVENTS.getViewId(), IPageLayout.BOTTOM, 0.68f,
				E_View.QUICK_CONTACT.getViewId());
		layout.addView(E_View.QUICK_CALENDAR.getViewId(), IPageLayout.LEFT, 0.50f,
				E_View.QUICK_CONTACT.getViewId());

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
