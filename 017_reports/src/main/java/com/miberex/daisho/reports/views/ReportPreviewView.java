/*
 * Shows generated reports, or a single image, in an embedded SWT browser, and keeps the current
 * view in a static field so other code can reach it through getInstance. HTML reports are set as
 * browser text and PDF reports are loaded by URL from the generator. Images are written as PNG to
 * a temp file and shown through a small HTML page that points at that file. dispose clears the
 * static field, so a later getInstance opens the view again.
 */
package com.miberex.daisho.reports.views;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.help.ReportPreviewHelpAction;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;
import com.miberex.daisho.reports.E_ReportArgs;
import com.miberex.daisho.reports.ReportGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.WorkbenchException;

public class ReportPreviewView extends AbstractLockableViewPart
{
	/**
	 * Set at the end of createLockablePartControl and cleared in dispose; non-null means an open
	 * view.
	 */
	private static ReportPreviewView instance = null;
	
	private Action helpAction;
	
	private Browser browser;
	
	/**
	 * Built with the view itself, before the browser exists.
	 */
	private final ReportGenerator generator = new ReportGenerator ( this );
	
	@Override
	public void createLockablePartControl ( Composite parent )
	{
		parent.setLayout ( new FillLayout() );
		
		// Create browser.
		browser = new Browser ( parent, SWT.NONE );
		
		createActions();
		initializeToolBar();
		initializeMenu();
		// Published last, after the browser and toolbar are set up.
		instance = this;
	}
	
	/**
	 * Create the actions.
	 */
	private void createActions()
	{
		helpAction = new ReportPreviewHelpAction();
	}
	
	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar()
	{
		// Fetch toolbar.
		final IToolBarManager toolbarManager =
			getViewSite().getActionBars().getToolBarManager();
			
		toolbarManager.add ( helpAction );
	}
	
	/**
	 * Initialize the menu.
	 */
	private void initializeMenu()
	{
	}
	
	public static ReportPreviewView getInstance()
	{
		// With no open view, asks the workbench to show the preview view in the reports
		// perspective; if that fails, the trace is printed and null is returned.
		if ( instance == null )
		{
			try
			{
				instance =
					( ReportPreviewView ) WorkbenchUtils.showView (
						E_Perspective.REPORTS, E_View.REPORT_PREVIEW );
			}
			catch ( final WorkbenchException e )
			{
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	public void generateReport ( final String reportLocation,
		final HashMap<E_ReportArgs, String> args, final ReportGenerator.ReportType type )
	{
		// Any type other than HTML is treated as PDF: for PDF the generator's result is used as a
		// URL to load, while for HTML it is the page content itself.
		if ( type.equals ( ReportGenerator.ReportType.HTML ) )
		{
			// Generate HTML report.
			browser.setText ( generator.generateHtmlReport ( reportLocation,
				args ) );
		}
		else
		{
			// Generate PDF report.
			browser.setUrl ( generator.generatePdfReport ( reportLocation,
				args ) );
		}
	}
	
	public void generateImagePreview ( final Image image ) throws IOException
	{
		// Formatting the report is simply formatting the image url in some
		// HTML template.
		final String html = generateHtmlPreview ( image );
		browser.setText ( html );
	}
	
	private String generateHtmlPreview ( final Image image ) throws IOException
	{
		// Save image somewhere.
		final String fileName = saveTempFile ( image );
		final String html =
			"<html><body><img src=\"" + fileName + "\"></body></html>"; //$NON-NLS-N$
		return html;
	}
	
	private String saveTempFile ( final Image image ) throws IOException
	{
		// Create temp file.
		final File file = File.createTempFile ( "daisho", null ); //$NON-NLS-1$
		// Open streams, load image.
		final FileOutputStream out = new FileOutputStream ( file );
		// The stream is closed in finally, so a failed save still releases the file handle.
		try
		{
			final ImageLoader loader = new ImageLoader();
			// ImageLoader saves the frames in data; one frame taken from the image's current
			// pixels gives a single PNG.
			loader.data = new ImageData[] { image.getImageData() };
			loader.save ( out, SWT.IMAGE_PNG );
		}
		finally
		{
			out.close();
		}
		// Return file path.
		return file.getAbsolutePath();
	}
	
	public Browser getBrowser()
	{
		return browser;
	}
	
	@Override
	public void dispose()
	{
		// Clears the static field only if it still refers to this view, so a newer view's
		// registration is kept.
		if ( instance == this )
		{
			instance = null;
		}
		super.dispose();
	}
	
	@Override
	protected HelpContext getHelpContext()
	{
		return HelpContext.REPORT_PREVIEW;
	}
}
