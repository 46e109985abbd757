package com.miberex.daisho.email;

import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.imap.MailService;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Session;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.miberex.daisho.email"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	//Mail Service
	private MailService service = null;
	/**
	 * The constructor
	 */
	public Activator() {
		// The instance registers itself as the shared one on construction, so the last constructed
		// instance wins.
		plugin = this;
	}

	/**
	 * Access the plugin instance
	 */
	public static Activator getDefault() {
		// A missing shared instance is filled by constructing one here, so callers never see null
		// from this method.
		if (plugin == null)
			new Activator();
		return plugin;
	}

	public static String getPluginVersion() {
		// The Bundle-Version manifest header; null is returned when it is absent or not a String.
		Object object = Activator.getDefault().getBundle().getHeaders().get(
				"Bundle-Version");

		if (object instanceof String)
			return (String)object;
		
		return null;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.
	 * BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Selection defaults are set before the mail service starts, so the label view already has
		// its inbox default.
		setSelectionServiceDefaults();
		setMailContentHandlers();
		startMailService();
	}

	/**
	 * JavaMail lists its content handlers (text, multipart, message) in its own bundle's
	 * META-INF/mailcap, which the activation framework finds only through that bundle's loader.
	 */
	private void setMailContentHandlers() {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(Session.class.getClassLoader());
		CommandMap.setDefaultCommandMap(new MailcapCommandMap());
		thread.setContextClassLoader(loader);
	}

	private void startMailService() {
		// Only the first call fetches the service; later starts keep the instance already held.
		if (service == null)
			service = MailService.getInstance(); // make sure it is started
	}

	private void setSelectionServiceDefaults() {
		SelectionService selectionService = SelectionService.getInstance();
		selectionService.setDefaultSelection(Id.EMAIL_LABEL, ViewDefaults.getLabelViewDefaultSelection());
	}
}
