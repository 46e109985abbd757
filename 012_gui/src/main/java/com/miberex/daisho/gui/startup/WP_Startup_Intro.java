/*
 * Provides the opening page of the startup wizard. It shows a wrapping blurb, whose text depends
 * on whether the preferences mark a newly created database, and a checkbox for using an existing
 * database. The page is complete from construction, so Next is enabled at once. getNextPage sends
 * the wizard to the page named "use.existing.db" when the box is ticked, and otherwise to the
 * wizard's default next page.
 */
package com.miberex.daisho.gui.startup;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The objects encapsulates a wizard page that displays the intro screen of the startup procedure and lets the user choose to use an existing
 * database.
 */
public class WP_Startup_Intro extends WizardPage {

	public static final String NAME = "INTRO"; //$NON-NLS-1$
	private Button useExistingDbButton;

	// ---------------------------------------------------- PAGE --------------------------------------------------------

	/**
	 * Creates a new instance.
	 */
	public WP_Startup_Intro() {
		super(WP_Startup_Intro.NAME);

		this.setTitle(Messages.getString("WP.FirstTime.Intro.0")); //$NON-NLS-1$
		this.setDescription(Messages.getString("WP.FirstTime.Intro.1")); //$NON-NLS-1$

		// Nothing on this page needs input, so it starts complete.
		this.setPageComplete(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		this.setControl(container);

		// blurb text
		Label blurb = new Label(container, SWT.WRAP);
		blurb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (Core_Preferences.getInstance().isCreatedNew()) {
			blurb.setText(Messages.getString("WP.FirstTime.Intro.3")); //$NON-NLS-1$
		} else {
			blurb.setText(Messages.getString("WP.FirstTime.Intro.2")); //$NON-NLS-1$
		}

		Label useExistingDbLabel = new Label(container, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The 20-pixel indent separates the existing-database option from the blurb above it.
		gd.verticalIndent = 20;
		useExistingDbLabel.setLayoutData(gd);
		useExistingDbLabel.setText(Messages.getString("WP_Startup_Intro.0")); //$NON-NLS-1$

		this.useExistingDbButton = new Button(container, SWT.CHECK);
		this.useExistingDbButton.setText(Messages.getString("WP_Startup_Intro.3"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canFlipToNextPage() {
		// Only completeness is checked. The default JFace check that a next page exists is left
		// out.
		return this.isPageComplete();
	}

	@Override
	public IWizardPage getNextPage() {

		// The null check covers calls made before createControl has built the checkbox. In that
		// case the default next page is used.
		if (this.useExistingDbButton != null && this.useExistingDbButton.getSelection()) {
			return this.getWizard().getPage("use.existing.db"); //$NON-NLS-1$
		} else {
			return super.getNextPage();
		}
	}
}
