/*
 * Builds a fixed-size white panel about the trial: a wrapped message, a 533x250 picture, and a
 * brown 533x50 strip holding a banner plus not-now and license buttons. The Shell constructor also
 * records the shell, so either button closes it, and the license button first opens the purchase
 * page. With the Composite constructor no shell is stored, so the buttons close nothing and the
 * license button only opens the page.
 */
package com.miberex.daisho.gui_core.trial;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TrialExpiredComposite extends Composite {
	
	/**
	 * Public message texts that callers can pass as the message argument.
	 */
	public static final String EXPIRY_MESSAGE = Messages.getString("TrialExpiredComposite.0"); //$NON-NLS-1$
	public static final String LICENSE_MESSAGE = Messages.getString("TrialExpiredComposite.1"); //$NON-NLS-1$

	/**
	 * The fixed position given to the license button when the not-now button is hidden.
	 */
	private static final Point CENTER = new Point(216, 265);
	
	private static final ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.gui_core", "images/trial/reflections2.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Image image = desc.createImage();
	private static final ImageDescriptor bannerDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.gui_core", "images/trial/banner.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Image banner = bannerDesc.createImage();
	private static final Font font = new Font(Display.getDefault(), "", 11, SWT.NORMAL);
	private static final Color BROWN = new Color(Display.getDefault(), 151, 82, 51);

	private final Button notNowButton;
	private final Button licenseButton;
	
	/**
	 * Set only by the Shell constructor and null otherwise, in which case close does nothing.
	 */
	private Shell shell;
	
	public TrialExpiredComposite(Shell shell, int style, String message, boolean showNotNow) {
		// Adds SWT.WRAP to the caller's style before building the panel.
		this(shell, style | SWT.WRAP, message);
		notNowButton.setVisible(showNotNow);
		if(!showNotNow) {
			// Moves the license button to an absolute point within its button composite.
			licenseButton.setLocation(CENTER);
		}
		// Assigned after the panel is built; the listeners read it only on click, so that order
		// does not matter.
		this.shell = shell;
	}
	
	public TrialExpiredComposite(Composite parent, int style, String message) {
		super(parent, style);
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);
		
		Label label = new Label(this, SWT.CENTER | SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label.setText(message);
		label.setFont(font);
		
		Canvas canvas = new Canvas(this, 0);
		canvas.setLayoutData(new GridData(533, 250));
		canvas.setBackgroundImage(image);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(533, 50));
		composite.setBackground(BROWN);
		GridLayout compLayout = new GridLayout();
		compLayout.numColumns = 2;
		compLayout.marginHeight = 0;
		composite.setLayout(compLayout);
		
		Label bannerLabel = new Label(composite, SWT.NONE);
		bannerLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		bannerLabel.setImage(banner);
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		// Equal-width columns keep both buttons the same width, sized to the wider label.
		buttonLayout.makeColumnsEqualWidth = true;
		buttonComposite.setLayout(buttonLayout);
		notNowButton = new Button(buttonComposite, SWT.NONE);
		notNowButton.setText(Messages.getString("TrialExpiredComposite.4")); //$NON-NLS-1$
		notNowButton.setBackground(BROWN);
		notNowButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		notNowButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				notNow();
			}
		});
		
		licenseButton = new Button(buttonComposite, SWT.NONE);
		licenseButton.setText(Messages.getString("TrialExpiredComposite.5")); //$NON-NLS-1$
		licenseButton.setBackground(BROWN);
		// Gives the license button the initial keyboard focus.
		licenseButton.setFocus();
		licenseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		licenseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				license();
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}
	
	private void notNow() {
		close();
	}

	private void license() {
		PurchaseUtil.openPurchasePage();
		close();
	}

	private void close() {
		if(shell != null) {
			shell.close();
		}
	}
}
