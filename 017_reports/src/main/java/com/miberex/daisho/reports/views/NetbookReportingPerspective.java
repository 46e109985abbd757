package com.miberex.daisho.reports.views;

import com.miberex.daisho.gui_core.E_View;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * IPageLayout for reporting which takes most of the space.
 */
public class NetbookReportingPerspective implements IPerspectiveFactory
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui
	 * .IPageLayout)
	 */
	public void createInitialLayout ( final IPageLayout layout )
	{
		// All views placed relative to the editor area.
		final String editorArea = layout.getEditorArea();
		
		// Thin navigation view on the left.
		layout.addStandaloneView ( E_View.NAVIGATION.getViewId(), false,
			IPageLayout.LEFT, 0.05f, editorArea );
			
		// Layout is not fixed.
		layout.setFixed ( false );
		
		// Prevent accidental moving of views.
		layout.getViewLayout ( E_View.NAVIGATION.getViewId() ).setMoveable ( false );
		
		// Folder for report filters.
		final IFolderLayout fld_report =
			layout.createFolder ( Messages.getString ( "ReportingPerspective.1" ), //$NON-NLS-1$
				IPageLayout.TOP, 0.35f, editorArea );
		// The three filter views share one tabbed folder in the top 35 percent of the editor area.
		fld_report.addView ( E_View.REPORT_CALENDAR.getViewId() );
		fld_report.addView ( E_View.REPORT_CONTACT.getViewId() );
		fld_report.addView ( E_View.REPORT_GOAL.getViewId() );
		
		// Folder for displaying the report in full.
		final IFolderLayout folderLayout =
			layout.createFolder ( Messages.getString ( "ReportingPerspective.2" ), //$NON-NLS-1$
				IPageLayout.TOP, 0.65f, editorArea );
		// The preview folder is placed by ratio relative to the editor area, which is later
		// hidden, so these ratios set the initial split.
		folderLayout.addView ( E_View.REPORT_PREVIEW.getViewId() );
		
		// Prevent closing navigation view.
		layout.getViewLayout ( E_View.NAVIGATION.getViewId() ).setCloseable ( false );
		
		// Adds views.
		addViewShortcuts ( layout );
		// Kept for symmetry; this method and addPerspectiveShortcuts add nothing.
		addFastViews ( layout );
		
		// We have no editors opened in this perspective.
		layout.setEditorAreaVisible ( false );
		
		// Add perspective shortcuts, which are to other perspectives.
		addPerspectiveShortcuts ( layout );
	}
	
	/**
	 * Add shortcuts to views.
	 * 
	 * @param layout
	 */
	private void addViewShortcuts ( final IPageLayout layout )
	{
		layout.addShowViewShortcut ( E_View.REPORT_CALENDAR.getViewId() );
		layout.addShowViewShortcut ( E_View.REPORT_CONTACT.getViewId() );
		layout.addShowViewShortcut ( E_View.REPORT_GOAL.getViewId() );
		// Shortcuts list the same four report views placed in the folders, so a closed one can be
		// reopened.
		layout.addShowViewShortcut ( E_View.REPORT_PREVIEW.getViewId() );
	}
	
	/**
	 * Nothing for fast views.
	 * 
	 * @param layout
	 */
	private void addFastViews ( final IPageLayout layout )
	{
	}
	
	/**
	 * Nothing for perspective shortcuts.
	 * 
	 * @param layout
	 */
	private void addPerspectiveShortcuts ( final IPageLayout layout )
	{
	}
	
}
