/*
 * Shows a modal dialog to users without a full license, with a message, a clickable image that
 * opens the comparison page, a checkbox and two buttons. The static showLicenseDialog overloads
 * fill in the default text and the stored preference. They open the dialog only if LicenseUtil
 * reports no full license and the flag is true. Any button press stores the inverted checkbox
 * state as the show preference, saves it and closes the dialog; the license button first opens the
 * purchase page. Images, colors and the cursor are created per instance and released when the
 * dialog shell is disposed.
 */
package com.miberex.daisho.gui_core.trial;

import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LicenseDialog extends Dialog {
	
	public static void showLicenseDialog(Shell shell) {
		showLicenseDialog(shell, TEXT_CONTENT);
	}
	
	/**
	 * Uses the stored preference as the force flag, so once a user has ticked the checkbox this
	 * overload stops opening the dialog.
	 */
	public static void showLicenseDialog(Shell shell, String message) {
		boolean showLicenseDialog = Core_Preferences.getInstance().getShowLicenseDialog();
		showLicenseDialog(shell, message, showLicenseDialog);
	}
	
	/**
	 * Passing true for force ignores the stored preference and still shows the dialog to users
	 * without a full license; a full license suppresses it in every case.
	 */
	public static void showLicenseDialog(Shell shell, String message, boolean force) {
		if(!LicenseUtil.isFullLicense() && force) {
			LicenseDialog dialog = new LicenseDialog(shell, message);
			dialog.open();
		}
	}

	/**
	 * A single preferences instance shared by all dialogs; buttonPressed writes the show flag to
	 * it and saves it.
	 */
	private static final Core_Preferences prefs = Core_Preferences.getInstance();
	private static final String TEXT_NOT_NOW = Messages.getString("LicenseDialog.0"); //$NON-NLS-1$
	private static final String TEXT_LICENSE = Messages.getString("LicenseDialog.1"); //$NON-NLS-1$
	private static final String TEXT_CHECKBOX = Messages.getString("LicenseDialog.2"); //$NON-NLS-1$
	private static final String TEXT_CONTENT = Messages.getString("LicenseDialog.3"); //$NON-NLS-1$
	private static final String TITLE = Messages.getString("LicenseDialog.4"); //$NON-NLS-1$
	/**
	 * These ids are passed to createButton and compared in buttonPressed.
	 */
	private static final int ID_NOT_NOW = 0;
	private static final int ID_LICENSE = 1;
	
	/**
	 * These resources are per instance, unlike the static ones in the view part; the dispose
	 * listener added in createDialogArea frees them when the shell goes away.
	 */
	private final ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.gui_core", Messages.getString("LicenseDialog.5")); //$NON-NLS-1$ //$NON-NLS-2$
	private final Image image = desc.createImage();
	private final ImageDescriptor bannerDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.gui_core", "images/trial/banner.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private final Image banner = bannerDesc.createImage();
	private final Color brown = new Color(Display.getDefault(), 151, 82, 51);
	private final Color white = new Color(Display.getDefault(), 0xFF, 0xFF, 0xFF);
	private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	
	private final String message;
	/**
	 * Assigned in createDialogArea, so buttonPressed depends on the dialog area having been
	 * created first.
	 */
	private Button cb_Button;

	public LicenseDialog(Shell shell, String message) {
		super(shell);
		this.message = message;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
	
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		container.setLayout(layout);		
		container.setBackground(white);
		
		GridData gd;
		
		Label content = new Label(container, SWT.CENTER | SWT.WRAP);
		gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
		gd.verticalIndent = 5;
		content.setLayoutData(gd);
		content.setText(this.message);
		content.setBackground(white);
		
		// The image label acts as a link: it shows a hand cursor when the mouse enters, and a
		// mouse release opens the comparison page.
		final Label background = new Label(container, SWT.CENTER | SWT.WRAP);
		gd = new GridData(SWT.CENTER, SWT.FILL, true, true);
		gd.verticalIndent = 5;
		background.setLayoutData(gd);
		background.setImage(image);
		background.setBackground(white);
		background.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				background.setCursor(handCursor);
			}
		});
		background.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				PurchaseUtil.openComparePage();
			}
		});

		Composite buttonArea = new Composite(container, SWT.NONE);
		buttonArea.setBackground(brown);
		buttonArea.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonArea.setLayout(new GridLayout());
		buttonArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		cb_Button = new Button(buttonArea, SWT.CHECK);
		cb_Button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		cb_Button.setText(TEXT_CHECKBOX);

		// Disposing the shell releases all five resources created in the field initializers.
		getShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				brown.dispose();
				white.dispose();
				handCursor.dispose();
				image.dispose();
				banner.dispose();
			}
		});
		return container;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Wraps the standard button bar in a two-column brown composite with the banner on the
		// left; super.createButtonBar then places the bar in the second column.
		Composite composite = new Composite(parent, 0);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setBackground(brown);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Label bannerLabel = new Label(composite, 0);
		bannerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
		bannerLabel.setImage(banner);

		return super.createButtonBar(composite);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, ID_NOT_NOW, TEXT_NOT_NOW, false);
        // The license button is created as the default button.
        createButton(parent, ID_LICENSE, TEXT_LICENSE, true);
    }
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == ID_LICENSE) {
			PurchaseUtil.openPurchasePage();
		}
		// A ticked checkbox stores false. For example, ticking it and pressing either button makes
		// later calls to showLicenseDialog(shell, message) return without opening.
		boolean value = !cb_Button.getSelection();
		prefs.setShowLicenseDialog(value);
		prefs.save();
		close();
	}

	@Override
	protected Point getInitialSize() {
		return super.getInitialSize();
	}
}
