/*
 * Shows the product's About dialog: a white banner with a bundled image beside a wrapped text
 * block, then a separator, an OK button and a button that opens the license file. The text is
 * built once per instance while the fields initialize. It is made from localized strings, the
 * software version, the license details and the current year, so it does not change while the
 * dialog is open. JFace calls the overridden methods while it builds the window, and calls
 * buttonPressed on each click.
 */
package com.miberex.daisho.gui.about;

import com.miberex.daisho.core.activation.LicenseDetails;
import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.gui.framework.DaishoPlugin;
import com.miberex.daisho.update.util.UpdateUtils;
import com.swtdesigner.ResourceManager;

import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class AboutScreen extends Dialog {
	private static final String IMAGE = "icons/samurai_about.bmp"; //$NON-NLS-1$

	/**
	 * Two line breaks, so each section appended with it is followed by a blank line.
	 */
	private static final String NEWLINE = "\n\n"; //$NON-NLS-1$
	private static final String TITLE = Messages.getString("AboutScreen.12"); //$NON-NLS-1$
	private static final String SLOGAN = Messages.getString("AboutScreen.1"); //$NON-NLS-1$
	
	private static final String VERSION = Messages.getString("AboutScreen.2"); //$NON-NLS-1$
	private static final String COPYRIGHT = Messages.getString("AboutScreen.4"); //$NON-NLS-1$
	
	private static final String INFO_1 = Messages.getString("AboutScreen.5"); //$NON-NLS-1$
	private static final String INFO_2 = Messages.getString("AboutScreen.6"); //$NON-NLS-1$

	private static final String SHOW_LICENSE = Messages.getString("AboutScreen.8"); //$NON-NLS-1$		
	
	/**
	 * Bundle-relative path of the license file, taken from the message bundle like the other
	 * texts.
	 */
	private static final String PATH = Messages.getString("AboutScreen.16"); //$NON-NLS-1$	
	
	/**
	 * System colors fetched from the default display when the class loads; they belong to the
	 * display, so this dialog never disposes them.
	 */
	private static final Color BLACK = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	private static final Color WHITE = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	
	/**
	 * Field initializers run in declaration order, so version and licenseDetails are set before
	 * message calls getMessage; moving message above them would make getVersion append "null" and
	 * getLicenseDetails fail on a null reference.
	 */
	private String version = UpdateUtils.getSoftwareVersion();
	private LicenseDetails licenseDetails = LicenseUtil.getLicenseDetails();
	private final String message = getMessage();
	
	public AboutScreen(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent's dialog area is reused, but its margins and spacing are zeroed so the banner
		// reaches the window edges.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		container.setLayout(layout);
		
		Composite bannerContainer = new Composite(container, SWT.NONE);
		bannerContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		bannerContainer.setBackground(WHITE);
		
		// Two columns: the image label sits in the first, and the text label in the second takes
		// the spare width.
		GridLayout bannerLayout = new GridLayout(2, false);
		bannerLayout.marginWidth = 0;
		bannerLayout.marginHeight = 0;
		bannerContainer.setLayout(bannerLayout);
		
		// INHERIT_FORCE makes both labels draw on the white banner background instead of their own
		// default background.
		bannerContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Image image = ResourceManager.getPluginImage(DaishoPlugin.getDefault(), IMAGE);
		Label imageLabel = new Label(bannerContainer, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		imageLabel.setImage(image);
		
		// SWT.WRAP lets the long message break into lines within the width the layout gives the
		// label.
		Label about = new Label(bannerContainer, SWT.WRAP);
		about.setForeground(BLACK);
		about.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		about.setText(message);

		Label label = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR); 
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		return container;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button and closes the dialog; the second button reuses the DETAILS id
		// so buttonPressed can recognize it.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.DETAILS_ID, SHOW_LICENSE, false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Dialog.buttonPressed only acts on the OK and Cancel ids, so after showLicense the dialog
		// stays open.
		if(buttonId == IDialogConstants.DETAILS_ID) {
			showLicense();
		}
		super.buttonPressed(buttonId);
	}
	
	protected Point getInitialSize() {
		// SWT.DEFAULT (-1) for both hints sizes the window to the preferred size of its contents
		// rather than a fixed size.
		return getShell().computeSize(-1, -1);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}
	
	@SuppressWarnings("deprecation")
	private void showLicense() {
		try {
			Bundle bundle = DaishoPlugin.getDefault().getBundle();
			// FileLocator.find resolves PATH inside the plugin bundle, and toFileURL turns that
			// bundle URL into a file: URL so Program.launch can hand it to the operating system's
			// default program.
			URL url = FileLocator.find(bundle, new Path(PATH), null);
			String license = FileLocator.toFileURL(url).toString();
			Program.launch(license);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getMessage() {
		StringBuilder b = new StringBuilder();
		b.append(SLOGAN);
		b.append(getVersion());
		b.append(NEWLINE); 
		b.append(getLicenseDetails());
		b.append(NEWLINE);
		b.append(getCopyright());
		b.append(INFO_1);
		b.append(INFO_2);		
		return b.toString();
	}
	
	private String getVersion() {
		return new StringBuilder(VERSION).append(version).toString();
	}
	
	private String getLicenseDetails() {
		return licenseDetails.toString();
	}
	
	private String getCopyright() {
		int year = new GregorianCalendar().get(Calendar.YEAR);
		return String.format(COPYRIGHT, year);
	}
}
