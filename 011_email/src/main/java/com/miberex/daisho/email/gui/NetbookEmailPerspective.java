/*
 * Builds a compact email layout. An untitled, unmovable navigation view takes a thin 0.05 strip at
 * the left, the labels, filters and folder views share one tabbed folder, and the detail view sits
 * below the email list. The editor area only anchors this placement and is then hidden. Every view
 * except navigation is offered through the Show View menu.
 */
package com.miberex.daisho.email.gui;

import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class NetbookEmailPerspective implements IPerspectiveFactory
{

	@Override
	public void createInitialLayout( IPageLayout layout )
	{
		String editorArea=layout.getEditorArea();
		
		// Add the ID of the views the perspective is composed of. PLACE THEM IN ORDER OF CREATION
		layout.addStandaloneView( E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.05f, editorArea );
		layout.setFixed( false );
		IViewLayout navigationLayout=layout.getViewLayout(E_View.NAVIGATION.getViewId());
		navigationLayout.setMoveable(false);
		layout.setFixed( false );
		IViewLayout navigationLayout2=layout.getViewLayout(E_View.NAVIGATION.getViewId());
		navigationLayout2.setMoveable(false);

		// The folder is placed before the list and detail views, so it claims 0.17 of the editor
		// area's width on the left first; its tabs follow the order in which the views are added.
		IFolderLayout folderLayout=layout.createFolder("folder", IPageLayout.LEFT, 0.17f, editorArea); //$NON-NLS-1$
		folderLayout.addView(E_View.EMAIL_LABELS.getViewId());
		folderLayout.addView(E_View.EMAIL_FILTERS.getViewId());
		folderLayout.addView(E_View.EMAIL_FOLDER.getViewId());
		layout.addView( E_View.EMAIL_LIST.getViewId(), IPageLayout.TOP, 0.4f, editorArea );
		// Must come after the email list, which it references; the list's space is split between
		// the list and the detail view.
		layout.addView( E_View.EMAIL_DETAIL.getViewId(), IPageLayout.BOTTOM, 0.3f , E_View.EMAIL_LIST.getViewId());
		
		layout.setEditorAreaVisible(false);

		addViewShortcuts( layout );
	}


	private void addViewShortcuts( IPageLayout layout )
	{
		// Add the views that are available via the Windows->Show View menu
		layout.addShowViewShortcut( E_View.EMAIL_LABELS.getViewId() );
		layout.addShowViewShortcut( E_View.EMAIL_FILTERS.getViewId() );
		layout.addShowViewShortcut( E_View.EMAIL_FOLDER.getViewId() );
		layout.addShowViewShortcut( E_View.EMAIL_LIST.getViewId() );
		layout.addShowViewShortcut( E_View.EMAIL_DETAIL.getViewId() );
	}

}
