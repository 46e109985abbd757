package com.miberex.daisho.contacts.gui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import com.miberex.daisho.gui_core.E_View;

/**
 * The contacts perspective for small screens: a narrow navigation bar and the contact list and
 * detail view stacked as tabs of one folder.
 */
public class NetbookContactsPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		Contacts_Perspective.addViewShortcuts(layout);

		// 0.05 is the smallest ratio the page layout accepts, so navigation gets 5% of the width.
		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.05f, editorArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setMoveable(false);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);

		// The hidden editor area keeps only 5%; list, details and the placeholder views all share
		// this one folder as tabs.
		IFolderLayout folder = layout.createFolder("contactsFolder", IPageLayout.TOP, 0.95f, editorArea); //$NON-NLS-1$
		folder.addView(E_View.CONTACT_LIST.getViewId());
		folder.addView(E_View.CONTACT_DETAILS.getViewId());
		folder.addPlaceholder(E_View.CONTACT_ACTIONS.getViewId());
		folder.addPlaceholder(E_View.CONTACT_HISTORY.getViewId());
		folder.addPlaceholder(E_View.CONTACT_SEARCH.getViewId());

		layout.setFixed(false);
		layout.setEditorAreaVisible(false);
	}
}
