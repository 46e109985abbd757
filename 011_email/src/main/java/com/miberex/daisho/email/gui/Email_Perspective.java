/*
 * Builds the initial email layout. An untitled, unmovable navigation view sits at the far left,
 * the labels view has a tabbed folder of the folder and filters views below it, and the email list
 * sits above the detail view. The editor area only anchors this placement and is then hidden.
 * Every view except navigation is also offered through the Show View menu.
 */
package com.miberex.daisho.email.gui;

import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class Email_Perspective implements IPerspectiveFactory
{

	@Override
	public void createInitialLayout( IPageLayout layout )
	{
		String editorArea=layout.getEditorArea();
		
		// Add the ID of the views the perspective is composed of. PLACE THEM IN ORDER OF CREATION
		layout.addStandaloneView( E_View.NAVIGATION.getViewId(), false, IPageLayout.LEFT, 0.15f, editorArea );
		layout.setFixed( false );
		
		IViewLayout navigationLayout=layout.getViewLayout(E_View.NAVIGATION.getViewId());
		navigationLayout.setMoveable(false);
		
		layout.addView( E_View.EMAIL_LABELS.getViewId(), IPageLayout.LEFT, 0.2f, editorArea );
		// Must come after the labels view, which it references; the 0.5 ratio splits the labels'
		// space into equal top and bottom halves.
		IFolderLayout folderLayout=layout.createFolder("folder", IPageLayout.BOTTOM, 0.5f, E_View.EMAIL_LABELS.getViewId()); //$NON-NLS-1$
		folderLayout.addView(E_View.EMAIL_FOLDER.getViewId());
		folderLayout.addView(E_View.EMAIL_FILTERS.getViewId());		
		layout.addView( E_View.EMAIL_LIST.getViewId(), IPageLayout.TOP, 0.4f, editorArea );
		// Placed above the editor area with 0.95 of its remaining space, which leaves almost
		// nothing for the editor area that is hidden next.
		layout.addView( E_View.EMAIL_DETAIL.getViewId(), IPageLayout.TOP, 0.95f, editorArea);
		layout.setEditorAreaVisible(false);

		
		
		addViewShortcuts( layout );
	}
	

	private void addViewShortcuts( IPageLayout layout )
	{
		// Add the views that are available via the Windows->Show View menu
		layout.addShowViewShortcut( E_View.EMAIL_LABELS.getViewId() );
		layout.addShowViewShortcut( E_View.EMAIL_FOLDER.getViewId() );
		layout.addShowViewShortcut( E_View.EMAIL_FILTERS.getViewId() );
		layout.addShowViewShortcut( E_View.EMAIL_LIST.getViewId() );

		layout.addShowViewShortcut( E_View.EMAIL_DETAIL.getViewId() );

	}

}
