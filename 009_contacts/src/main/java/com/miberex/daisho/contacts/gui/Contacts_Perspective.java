package com.miberex.daisho.contacts.gui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IFolderLayout;

import com.miberex.daisho.gui_core.E_View;

/**
 * Layout of the contacts perspective: navigation on the left, the contact list with the contact
 * detail view beside it, and a folder below with the contact's history, and the contact's actions and
 * the advanced search (shown when opened).
 */
public class Contacts_Perspective implements IPerspectiveFactory {

	public static final String ID = "com.miberex.daisho.contacts.gui.Contacts_Perspective"; //$NON-NLS-1$

	/**
	 * Each ratio is the share the upper or left part keeps of the reference's space, clipped to
	 * 0.05–0.95: navigation gets 15% of the width, the list 45% of its row, and the folder the
	 * bottom 35% of the list's column.
	 */
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		addViewShortcuts(layout);

		layout.addStandaloneView(E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.15f, editorArea);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setMoveable(false);
		layout.getViewLayout(E_View.NAVIGATION.getViewId()).setCloseable(false);

		layout.addView(E_View.CONTACT_LIST.getViewId(), IPageLayout.TOP, 0.65f, editorArea);
		layout.addView(E_View.CONTACT_DETAILS.getViewId(), IPageLayout.RIGHT, 0.45f, E_View.CONTACT_LIST.getViewId());

		IFolderLayout folder = layout.createFolder("contactsFolder", IPageLayout.BOTTOM, 0.65f, //$NON-NLS-1$
				E_View.CONTACT_LIST.getViewId());
		// Placeholders reserve a tab here for the actions and search views, which open only when
		// shown; history is open from the start.
		folder.addPlaceholder(E_View.CONTACT_ACTIONS.getViewId());
		folder.addView(E_View.CONTACT_HISTORY.getViewId());
		folder.addPlaceholder(E_View.CONTACT_SEARCH.getViewId());

		// Not fixed, so the user may move, resize and close views other than navigation.
		layout.setFixed(false);
		layout.setEditorAreaVisible(false);
	}

	/**
	 * Package-private and static so the netbook perspective offers the same Show View shortcuts.
	 */
	static void addViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut(E_View.CONTACT_LIST.getViewId());
		layout.addShowViewShortcut(E_View.CONTACT_DETAILS.getViewId());
		layout.addShowViewShortcut(E_View.CONTACT_SEARCH.getViewId());
		layout.addShowViewShortcut(E_View.CONTACT_ACTIONS.getViewId());
		layout.addShowViewShortcut(E_View.CONTACT_HISTORY.getViewId());
	}
}
