/*
 * Hosts a ProxyPrefsComposite for the startup proxy settings. An anonymous subclass overrides
 * setValues to preset the three ports to "0" and put "localhost" in the exception list.
 * nextPressed copies every proxy value from the composite into the shared StartupConfig proxy
 * data, which the review page then shows. The page does no checks of its own and always allows
 * moving on.
 */
package com.miberex.daisho.gui.startup;

import com.miberex.daisho.core.startup.StartupConfig;
import com.miberex.daisho.gui_core.widgets.ProxyPrefsComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class WP_Startup_Proxy extends StartupWizardPage {
	/**
	 * This stays null if building the composite fails. nextPressed and disableAllControls
	 * dereference it, so they depend on createControl having succeeded.
	 */
	ProxyPrefsComposite prefs = null;
	
	/**
	 * Create the wizard page.
	 */
	public WP_Startup_Proxy(String name) {
		super(name);
		setTitle(Messages.getString("WP_Startup_Proxy.1")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Startup_Proxy.2")); //$NON-NLS-1$
	}

	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());
		setControl(container);

		try {
			prefs = new ProxyPrefsComposite(
						container, SWT.NONE, null) {
						// Each port defaults to "0". The review page shows a "0" port as blank.
						public void setValues() {
							setHttpPort("0"); //$NON-NLS-1$
							setSslPort("0"); //$NON-NLS-1$
							setSocksPort("0"); //$NON-NLS-1$
							getExceptionList().add("localhost");
						}
				};
			prefs.setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, false));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void nextPressed() {
		StartupConfig.ProxyData config = 
					StartupConfig.getProxyConfig();
		// The exception list is stored as a single string built by listToString.
		config.setException(prefs.getExceptionList().listToString());
		config.setHttpAddress(prefs.getHttpProxy());
		config.setHttpPort(prefs.getHttpPort());
		config.setProxyEnabled(prefs.isProxy());
		config.setProxyPassword(prefs.getPassword());
		config.setProxyUsername(prefs.getUserName());
		config.setSocksAddress(prefs.getSocksProxy());
		config.setSocksPort(prefs.getSocksPort());
		config.setSslAddress(prefs.getSslProxy());
		config.setSslPort(prefs.getSslPort());
	}

	public void disableAllControls() {
		prefs.enableAll(false);
	}

	/**
	 * Always returns true, so the Next button does not depend on the page-complete state.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}
}
