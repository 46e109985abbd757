/*
 * Builds a preferences panel for proxy settings and keeps it in step with a DO_WorkEnvironment
 * object. Two radio buttons choose between a direct connection and manual proxy setup; under them
 * sit three sections for proxy hosts and ports, hosts that bypass the proxy, and proxy
 * authentication. The constructor builds the widgets, binds eleven of them to work-environment
 * attributes through attachAttributes, loads their values, sets which widgets are enabled, and
 * only then registers listeners. storeInAttributes writes the bound widgets back to the same
 * attributes, in the same order they were loaded.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Layout is a single-column grid, so children stack top to bottom in creation order: the direct
 * radio, the manual radio, then the config container.
 */
public class ProxyPrefsComposite extends Composite {
	
	/**
	 * Widgets bound to work-environment attributes, in the order attachAttributes adds them;
	 * setValues loads through this list and storeInAttributes saves through it.
	 */
	private ArrayList<IDaishoWidget> lstDaishoGUIElements;
	Button directConnectionToButton;
	/**
	 * Attribute source and target; if it is null when attributes are attached, a fresh object from
	 * DO_WorkEnvironment_Type replaces it.
	 */
	DO_WorkEnvironment workEnvironment; 
	DW_Button manualProxyConfigurationButton;
	Composite configContainer;
	// user name
	public void setUserName(String userName) {
		this.userNameText.setText(userName);
	}

	public String getUserName() {
		return userNameText.getText();
	}

	// password
	public void setPassword(String password) {
		this.passwordText.setText(password);
	}

	public String getPassword() {
		return passwordText.getText();
	}

	// httpProxy
	public void setHttpProxy(String httpProxy) {
		this.httpProxyText.setText(httpProxy);
	}

	public String getHttpProxy() {
		return httpProxyText.getText();
	}

	// httpPort
	public void setHttpPort(String httpPort) {
		// A null port shows as "0" rather than reaching setText; the SSL and SOCKS port setters do
		// the same.
		if (httpPort == null)
			this.httpPortText.setText("0");         
		else
			this.httpPortText.setText(httpPort);
	}

	public String getHttpPort() {
		return httpPortText.getText();
	}

	// sslProxy
	public void setSslProxy(String sslProxy) {
		this.sslProxyText.setText(sslProxy);
	}

	public String getSslProxy() {
		return sslProxyText.getText();
	}

	// sslPort
	public void setSslPort(String sslPort) {
		if (sslPort == null)
			this.sslPortText.setText("0");
		else
			this.sslPortText.setText(sslPort);
	}

	public String getSslPort() {
		return sslPortText.getText();
	}

	// socksProxy
	public void setSocksProxy(String socksProxy) {
		this.socksProxyText.setText(socksProxy);
	}

	public String getSocksProxy() {
		return socksProxyText.getText();
	}

	// socksPort
	public void setSocksPort(String socksPort) {
		if (socksPort == null)
			this.socksPortText.setText("0");
		else
			this.socksPortText.setText(socksPort);
	}

	public String getSocksPort() {
		return socksPortText.getText();
	}

	// authenticate
	public boolean isAuthenticate() {
		return enableProxyAuthenticationButton.getSelection();
	}

	public void setAuthenticate(boolean authenticate) {
		this.enableProxyAuthenticationButton.setSelection(authenticate);
	}

	// proxy
	public boolean isProxy() {
		return manualProxyConfigurationButton.getSelection();
	}

	/**
	 * Only changes the radio's checked state: it neither deselects the direct radio nor changes
	 * which fields are enabled, so callers who need that must also call enableAll.
	 */
	public void setProxy(boolean proxy) {
		this.manualProxyConfigurationButton.setSelection(proxy);
	}

	/**
	 * Returns the live list widget itself, so changes made through it show in the panel and are
	 * saved by storeInAttributes.
	 */
	public DW_SWTList getExceptionList() {
		return list;
	}

	private DW_CheckButton enableProxyAuthenticationButton;
	private Label userNameLabel;
	private DW_Text userNameText;
	private Label passwordLabel;
	private DW_Text passwordText;
	private Composite proxyExceptions;
	private Label noProxyForLabel;
	private Button addHostButton;
	private Button button_1;
	private DW_SWTList list;
	private Button editButton;
	private Composite proxyConfig;
	private Label httpProxyLabel;
	private DW_Text httpProxyText;
	private Label portLabel;
	private DW_Text httpPortText;
	private Button useProxyForSSLButton;
	private Label sslProxyLabel;
	private DW_Text sslProxyText;
	private DW_Text socksPortText;
	private Label portLabel_2;
	private Label portLabel_1;
	private Label socksProxyLabel;
	private DW_Text socksProxyText;
	private DW_Text sslPortText;

	public ProxyPrefsComposite(Composite parent, int style, DO_WorkEnvironment we) {
		super(parent, style);
		// The composite's own layout holds only the two radios and the config container; each
		// section sets up its own grid.
		this.setLayout(new GridLayout());

		this.workEnvironment = we; 
		try {
			this.lstDaishoGUIElements = new ArrayList<IDaishoWidget>();
			// Also creates both radio buttons, which attachAttributes and enableAll need, so this
			// call must come before the other build steps.
			Composite container = getConfigContainer();
			buildProxyConfig(container);

			Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

			buildProxyExceptions(container);

			separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

			buildProxyAuthentication(container);
			
			// Cleared first so the loaded attribute alone decides the mode; if loading leaves it
			// unchecked, the direct radio keeps the default selection set in getConfigContainer.
			manualProxyConfigurationButton.setSelection(false);
			this.setValues(); 
			
			// A programmatic setSelection on an SWT radio does not clear its siblings, so the
			// direct radio has to be deselected by hand when the loaded mode is manual.
			if (manualProxyConfigurationButton.getSelection()) {
				directConnectionToButton.setSelection(false);
				enableAll(true);
			} else {
				enableAll(false);
			}
			// Registered after values are loaded, so the modify listeners don't copy HTTP values
			// into the SSL fields while attributes are being filled in.
			allListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebinds every widget to the current work environment, then pulls each attribute value into
	 * its widget in list order.
	 */
	public void setValues() {
		this.attachAttributes();
		Iterator<IDaishoWidget> ite = lstDaishoGUIElements.iterator();
		while (ite.hasNext()) {		
			IDaishoWidget widget = ite.next(); 
			widget.loadFromAttr();
		}
		// If the exception list is still empty after loading, a localized entry is added; it is a
		// real list item, so storeInAttributes saves it like any user entry.
		if (list.getItemCount() == 0)
			list.add(Messages.getString("ProxyPrefsComposite.3")); //$NON-NLS-1$

	}
	
	/**
	 * Binds each widget to its work-environment attribute and records it in lstDaishoGUIElements.
	 */
	private void attachAttributes() {
		// Attach daisho attributes
		lstDaishoGUIElements.clear();
		if (workEnvironment == null ) {
			workEnvironment = DO_WorkEnvironment_Type.getInstance().createNewObj();
		}

		// Each binding has its own try block, so an Err_InvalidAttrType on one attribute is
		// printed and the rest still bind. The widget is added to the list even when its binding
		// failed.
		try {
			this.manualProxyConfigurationButton.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.USE_PROXY.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(manualProxyConfigurationButton);
		// HTTP Proxy
		try {
			this.httpProxyText.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.PROXY_ADDRESS.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(httpProxyText);
		// HTTP Port
		try {
			this.httpPortText.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.PROXY_PORT.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(httpPortText);		
		// SSL Proxy
		try {
			this.sslProxyText.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.SSL_PROXY_ADDRESS.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(sslProxyText);		
		// SSL Port
		try {
			this.sslPortText.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.SSL_PROXY_PORT.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(sslPortText);			
		
		// SOCKS Proxy
		try {
			this.socksProxyText.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.SOCKS_PROXY_ADDRESS.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(socksProxyText);		
		
		
		// SOCKS Port
		try {
			this.socksPortText.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.SOCKS_PROXY_PORT.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(socksPortText);		
		
		// Authentication Enabled
		try {
			this.enableProxyAuthenticationButton.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.IS_AUTHENTICATION.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(enableProxyAuthenticationButton);			
		
		
		// User Name
		try {
			this.userNameText.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.PROXY_USER_NAME.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(userNameText);				
		
		// Password
		try {
			this.passwordText.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.PROXY_PASSWORD.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(passwordText);		
		
		// No Proxy for...
		try {
			this.list.attachAttribute(this.workEnvironment.getAttr(DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.NO_PROXY_FOR.def.getAttrID()));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		// The SSL-link checkbox and the direct-connection radio are never bound, so their states
		// are not loaded or stored.
		lstDaishoGUIElements.add(list);		
	}

	private void allListeners() {
		// Toggles the user-name and password fields from the checkbox state alone; the
		// manual/direct mode is not consulted here, whereas enableAll combines both.
		enableProxyAuthenticationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					if (enableProxyAuthenticationButton.getSelection()) {
						userNameLabel.setEnabled(true);
						userNameText.setEnabled(true);
						passwordLabel.setEnabled(true);
						passwordText.setEnabled(true);
					} else {
						userNameLabel.setEnabled(false);
						userNameText.setEnabled(false);
						passwordLabel.setEnabled(false);
						passwordText.setEnabled(false);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		// When checked, the SSL host and port are locked and filled with the current HTTP values;
		// the modify listeners below keep them matched after that.
		useProxyForSSLButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (useProxyForSSLButton.getSelection()) {
					sslPortText.setEnabled(false);
					sslProxyText.setEnabled(false);
					sslPortText.setText(httpPortText.getText());
					sslProxyText.setText(httpProxyText.getText());
				} else {
					sslPortText.setEnabled(true);
					sslProxyText.setEnabled(true);
				}
			}
		});

		// SWT fires a selection event on both the radio being selected and the one being
		// deselected, so each radio handler acts only when its own button is now selected.
		directConnectionToButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (directConnectionToButton.getSelection()) {
					enableAll(false);
				}
			}
		});

		manualProxyConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (manualProxyConfigurationButton.getSelection()) {
					enableAll(true);
				}
			}
		});

		// Removes the first selected entry; with nothing selected, getSelectionCount is 0 and the
		// list is unchanged.
		button_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (list.getSelectionCount() > 0)
					list.remove(list.getSelectionIndex());
			}
		});

		addHostButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The entered text is appended as a new entry only when the dialog is confirmed.
				PopupTextDialog dialog = new PopupTextDialog(getShell());
				dialog.create();
				dialog.setTitle(Messages.getString("ProxyPrefsComposite.4")); //$NON-NLS-1$
				dialog.setMessage(Messages.getString("ProxyPrefsComposite.5")); //$NON-NLS-1$
				if (dialog.open() == Window.OK)
					list.add(dialog.getText());
			}
		});

		// Replaces the selected entry in place: the old item is removed and the dialog's text is
		// inserted at the same index. The return value of open is not checked, so the item is
		// replaced with getText whichever way the dialog closes. With nothing selected, selIndex
		// is -1 and no dialog is opened.
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PopupTextDialog dialog = new PopupTextDialog(getShell());
				dialog.create();
				dialog.setTitle(Messages.getString("ProxyPrefsComposite.6")); //$NON-NLS-1$
				// setting the initial text
				int selIndex = list.getSelectionIndex();
				if (selIndex >= 0) {
					dialog.setInitialText(list.getSelection()[0]);
					dialog.setMessage(Messages.getString("ProxyPrefsComposite.7")); //$NON-NLS-1$
					dialog.open();
					list.remove(selIndex);
					// Clears the selection before the new item goes in at the old index.
					list.setSelection(-1);
					list.add(dialog.getText(), selIndex);
				}
			}
		});

		// Mirrors every edit of the HTTP host into the SSL host while the link checkbox is
		// checked.
		httpProxyText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (useProxyForSSLButton.getSelection()) {
					sslProxyText.setText(httpProxyText.getText());
				}
			}
		});

		// Vetoes any insertion that has a non-digit character. Typing "8080" passes; pasting "80a"
		// is rejected as a whole. Deletions carry empty text, so the loop doesn't run and they
		// always pass. No length or range limit is applied.
		httpPortText.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String string = event.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						event.doit = false;
						return;
					}
				}
			}
		});

		// Copies the HTTP port into the SSL port while linked; this triggers the SSL port's own
		// modify listener, which then finds the two equal and stops.
		httpPortText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String port = httpPortText.getText();
				if (useProxyForSSLButton.getSelection()) {
					sslPortText.setText(port);
				}
			}
		});

		// Same digits-only rule as the HTTP port; a second, identical verify listener follows it.
		sslPortText.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String string = event.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						event.doit = false;
						return;
					}
				}
			}
		});

		sslPortText.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String string = event.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						event.doit = false;
						return;
					}
				}
			}
		});

		// While linked, any change to the SSL port is overwritten with the HTTP port. The
		// inequality test stops recursion, because setText raises another modify event that then
		// sees equal values.
		sslPortText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (useProxyForSSLButton.getSelection() && !sslPortText.getText().equals(httpPortText.getText())) {
					sslPortText.setText(httpPortText.getText());
				}
			}
		});

		// Same digits-only rule for the SOCKS port.
		socksPortText.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String string = event.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						event.doit = false;
						return;
					}
				}
			}
		});

	}

	/**
	 * Two-column grid: the checkbox spans both columns, then each row pairs a right-aligned label
	 * with a text field that takes the extra width.
	 */
	private void buildProxyAuthentication(Composite container) {
		Composite proxyAuthContainer = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		proxyAuthContainer.setLayout(gridLayout);
		proxyAuthContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		enableProxyAuthenticationButton = new DW_CheckButton(proxyAuthContainer, SWT.CHECK);
		enableProxyAuthenticationButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		enableProxyAuthenticationButton.setText(Messages.getString("ProxyPrefsComposite.8")); //$NON-NLS-1$

		userNameLabel = new Label(proxyAuthContainer, SWT.NONE);
		userNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		userNameLabel.setText(Messages.getString("ProxyPrefsComposite.9")); //$NON-NLS-1$

		userNameText = new DW_Text(proxyAuthContainer, SWT.BORDER);
		userNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		passwordLabel = new Label(proxyAuthContainer, SWT.NONE);
		passwordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		passwordLabel.setText(Messages.getString("ProxyPrefsComposite.10")); //$NON-NLS-1$

		// SWT.PASSWORD masks what is typed; getPassword still returns the plain text.
		passwordText = new DW_Text(proxyAuthContainer, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Two-column grid. The label row needs an empty placeholder in column 2, so the list starts a
	 * new row. The list spans four rows of column 1, and the three buttons stack in column 2
	 * beside it.
	 */
	private void buildProxyExceptions(Composite container) {
		proxyExceptions = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		proxyExceptions.setLayout(gridLayout);
		proxyExceptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		noProxyForLabel = new Label(proxyExceptions, SWT.NONE);
		noProxyForLabel.setText(Messages.getString("ProxyPrefsComposite.11")); //$NON-NLS-1$
		new Label(proxyExceptions, SWT.NONE);

		list = new DW_SWTList(proxyExceptions, SWT.BORDER);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));

		addHostButton = new Button(proxyExceptions, SWT.NONE);
		addHostButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		addHostButton.setText(Messages.getString("ProxyPrefsComposite.12")); //$NON-NLS-1$

		button_1 = new Button(proxyExceptions, SWT.NONE);
		button_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		button_1.setText(Messages.getString("ProxyPrefsComposite.13")); //$NON-NLS-1$

		editButton = new Button(proxyExceptions, SWT.NONE);
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		editButton.setText(Messages.getString("ProxyPrefsComposite.14")); //$NON-NLS-1$
	}

	/**
	 * Four-column grid whose rows read host label, host field, port label, port field; only the
	 * HTTP host field grabs extra width.
	 */
	private void buildProxyConfig(Composite container) {
		proxyConfig = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		proxyConfig.setLayout(gridLayout);
		proxyConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		httpProxyLabel = new Label(proxyConfig, SWT.NONE);
		httpProxyLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		httpProxyLabel.setText(Messages.getString("ProxyPrefsComposite.15")); //$NON-NLS-1$

		httpProxyText = new DW_Text(proxyConfig, SWT.BORDER);
		GridData gd_httpProxyText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		httpProxyText.setLayoutData(gd_httpProxyText);

		portLabel = new Label(proxyConfig, SWT.NONE);
		portLabel.setText(Messages.getString("ProxyPrefsComposite.16")); //$NON-NLS-1$

		httpPortText = new DW_Text(proxyConfig, SWT.BORDER);
		GridData gd_httpPortText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// Port fields get a 50-pixel width hint so they stay narrow next to the host fields.
		gd_httpPortText.widthHint = 50;
		httpPortText.setLayoutData(gd_httpPortText);

		// new label to create an additional grid
		Label label = new Label(proxyConfig, SWT.NONE);

		// Spanning three columns after the placeholder label in column 1 fills this row exactly: 1
		// + 3 = 4 columns.
		useProxyForSSLButton = new Button(proxyConfig, SWT.CHECK);
		useProxyForSSLButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		useProxyForSSLButton.setText(Messages.getString("ProxyPrefsComposite.17")); //$NON-NLS-1$

		sslProxyLabel = new Label(proxyConfig, SWT.NONE);
		sslProxyLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		sslProxyLabel.setText(Messages.getString("ProxyPrefsComposite.18")); //$NON-NLS-1$

		sslProxyText = new DW_Text(proxyConfig, SWT.BORDER);
		GridData gd_sslProxyText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		sslProxyText.setLayoutData(gd_sslProxyText);

		portLabel_1 = new Label(proxyConfig, SWT.NONE);
		portLabel_1.setText(Messages.getString("ProxyPrefsComposite.19")); //$NON-NLS-1$

		sslPortText = new DW_Text(proxyConfig, SWT.BORDER);
		GridData gd_sslPortText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_sslPortText.widthHint = 50;
		sslPortText.setLayoutData(gd_sslPortText);

		socksProxyLabel = new Label(proxyConfig, SWT.NONE);
		socksProxyLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		socksProxyLabel.setText(Messages.getString("ProxyPrefsComposite.20")); //$NON-NLS-1$

		socksProxyText = new DW_Text(proxyConfig, SWT.BORDER);
		GridData gd_socksProxyText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		socksProxyText.setLayoutData(gd_socksProxyText);

		portLabel_2 = new Label(proxyConfig, SWT.NONE);
		portLabel_2.setText(Messages.getString("ProxyPrefsComposite.21")); //$NON-NLS-1$

		socksPortText = new DW_Text(proxyConfig, SWT.BORDER);
		GridData gd_socksPortText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_socksPortText.widthHint = 50;
		socksPortText.setLayoutData(gd_socksPortText);
	}



	/**
	 * Sets enabled state for every field in the three sections. Some widgets also depend on a
	 * checkbox: with enable true and authentication unchecked, the user-name and password widgets
	 * stay disabled; with the SSL link checked, the SSL host label and field stay disabled. The
	 * SSL port follows enable alone. The radio buttons themselves are never touched, so the mode
	 * can always be switched.
	 */
	public void enableAll(boolean enable) {
		userNameLabel.setEnabled(enable && enableProxyAuthenticationButton.getSelection());
		userNameText.setEnabled(enable && enableProxyAuthenticationButton.getSelection());
		passwordLabel.setEnabled(enable && enableProxyAuthenticationButton.getSelection());
		passwordText.setEnabled(enable && enableProxyAuthenticationButton.getSelection());

		// Both the section composites and their children are set, because disabling a composite
		// blocks input to its children without changing how they look.
		proxyExceptions.setEnabled(enable);
		noProxyForLabel.setEnabled(enable);
		addHostButton.setEnabled(enable);
		button_1.setEnabled(enable);
		list.setEnabled(enable);
		editButton.setEnabled(enable);

		proxyConfig.setEnabled(enable);
		httpProxyLabel.setEnabled(enable);
		httpProxyText.setEnabled(enable);
		portLabel.setEnabled(enable);
		httpPortText.setEnabled(enable);

		useProxyForSSLButton.setEnabled(enable);

		sslProxyLabel.setEnabled(enable && !useProxyForSSLButton.getSelection());
		sslProxyText.setEnabled(enable && !useProxyForSSLButton.getSelection());
		socksPortText.setEnabled(enable);
		portLabel_2.setEnabled(enable);
		portLabel_1.setEnabled(enable);
		socksProxyLabel.setEnabled(enable);
		socksProxyText.setEnabled(enable);
		sslPortText.setEnabled(enable);
		enableProxyAuthenticationButton.setEnabled(enable);
	}

	/**
	 * Creates both radios directly under this composite so SWT treats them as one exclusive group.
	 * Direct connection starts selected, and the empty single-column container returned here
	 * receives the three sections.
	 */
	private Composite getConfigContainer() {

		directConnectionToButton = new Button(this, SWT.RADIO);
		directConnectionToButton.setText(Messages.getString("ProxyPrefsComposite.22")); //$NON-NLS-1$
		directConnectionToButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		directConnectionToButton.setSelection(true);

		manualProxyConfigurationButton = new DW_Button(this, SWT.RADIO);
		manualProxyConfigurationButton.setText(Messages.getString("ProxyPrefsComposite.23")); //$NON-NLS-1$
		manualProxyConfigurationButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

		configContainer = new Composite(this, SWT.NONE);
		configContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		configContainer.setLayout(new GridLayout());

		return configContainer;
	}

	@Override
	protected void checkSubclass() {
		// allow subclassing of this SWT composite
	}
	/**
	 * Pushes each widget's current value into its bound attribute, in the order attachAttributes
	 * built. It relies on setValues having run, as it does in the constructor; otherwise the list
	 * is empty and nothing is written. Only the eleven bound widgets are saved.
	 */
	public void storeInAttributes() {
		Iterator<IDaishoWidget> ite = lstDaishoGUIElements.iterator();
		while (ite.hasNext()) {		
			IDaishoWidget widget = ite.next(); 
			widget.storeInAttr();
		}				
	}
}
