/*
 * Builds the radar page layout: a locked navigation column whose width share comes from the
 * constructor, the radar taking the rest, and the detail view beside it. The editor area is
 * hidden.
 */
package com.miberex.daisho.contacts.gui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import com.miberex.daisho.gui_core.E_View;

/**
 * The radar perspective: navigation, the contact radar and beside it the contact detail view
 * (narrow navigation bar in the netbook variant).
 */
public class RadarPerspective implements IPerspectiveFactory {

	/**
	 * Share of the window given to navigation: 0.15 with the public constructor, 0.05 as passed by
	 * the netbook variant.
	 */
	private final float navigationRatio;

	public RadarPerspective() {
		this(0.15f);
	}

	RadarPerspective(float navigationRatio) {
		this.navigationRatio = navigationRatio;
	}

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// Shortcuts are offered only for the two views this page shows.
		layout.addShowViewShortcut(E_View.RADAR.getViewId());
		layout.addShowViewShortcut(E_View.CONTACT_DETAILS.getViewId());

		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, navigationRatio, editorArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setMoveable(false);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);

		layout.addView(E_View.RADAR.getViewId(), IPageLayout.TOP, 0.95f, editorArea);
		layout.addView(E_View.CONTACT_DETAILS.getViewId(), IPageLayout.RIGHT, 0.6f, E_View.RADAR.getViewId());

		layout.setFixed(false);
		layout.setEditorAreaVisible(false);
	}
}
