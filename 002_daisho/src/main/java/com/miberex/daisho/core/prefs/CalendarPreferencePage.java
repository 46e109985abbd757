/*
 * Builds a preference page titled for network connections, with every control placed by absolute
 * pixel bounds. An upper group offers a direct-or-proxy radio choice and host and port fields for
 * HTTP, SSL and SOCKS proxies. A lower group holds a host table with add, edit and remove buttons.
 * Listeners set up in createPageContents keep these controls consistent: the direct radio locks
 * the proxy fields, the checkbox copies the HTTP values into the SSL fields, and table selection
 * drives the edit and remove buttons.
 */
package com.miberex.daisho.core.prefs;

import com.swtdesigner.FieldLayoutPreferencePage;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CalendarPreferencePage extends FieldLayoutPreferencePage implements
		IWorkbenchPreferencePage {
	private Table table;
	/**
	 * The six Text fields match their labels by position: httpProxyText and text are the HTTP host
	 * and port, httpProxyText_1 and text_2 the SSL pair, and httpProxyText_2 and text_3 the SOCKS
	 * pair.
	 */
	private Text httpProxyText_2;
	private Text text_3;
	private Text text_2;
	private Text httpProxyText_1;
	private Text text;
	private Text httpProxyText;
	Button usesame;
	Logger log = Logger.getLogger(CalendarPreferencePage.class);
	
	
	private String timeFormat;

	public CalendarPreferencePage() {
		super();
		setTitle("Network Connections");
		setDescription("Connect directly to the internet or use proxy settings");
		
	}

	@Override
	public Control createPageContents(Composite parent) {
		timeFormat = Core_Preferences.getInstance().getTimePrintFormat();
		
		// The container has no layout, so each child's setBounds call alone sets its position and
		// size, and moving one control means adjusting its neighbours' coordinates by hand.
		Composite container = new Composite(parent, SWT.NULL);

		// This group starts at y 268, below dateTimeGroup, which spans y 10 to 250.
		Group noProxy = new Group(container, SWT.NONE);
		noProxy.setBounds(10, 268, 435, 151);
		noProxy.setText(Messages.getString("CalendarPreferencePage.3")); //$NON-NLS-1$

		table = new Table(noProxy, SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setBounds(10, 29, 317, 112);

		Button addHostButton = new Button(noProxy, SWT.NONE);
		addHostButton.setBounds(333, 41, 92, 25);
		addHostButton.setText("Add Host");

		final Button editHostButton = new Button(noProxy, SWT.NONE);
		editHostButton.setBounds(333, 72, 92, 25);
		editHostButton.setText("Edit Host");

		final Button removeHostButton = new Button(noProxy, SWT.NONE);
		removeHostButton.setBounds(333, 103, 92, 25);
		removeHostButton.setText("Remove Host");

		Group dateTimeGroup = new Group(container, SWT.NONE);
		dateTimeGroup.setText(Messages.getString("CalendarPreferencePage.11")); //$NON-NLS-1$
		dateTimeGroup.setBounds(10, 10, 435, 240);

		final Button connectDirectly = new Button(dateTimeGroup, SWT.RADIO);
		connectDirectly.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// SWT sends a radio button a selection event both when it gains selection and when
				// it loses it. This one listener therefore covers both choices: picking the proxy
				// option deselects this button and runs the branch that unlocks the fields.
				if (connectDirectly.getSelection() == false) {
					// These fields are assigned further down this method, but the listener runs
					// only after the page is built, so they are set by then.
					httpProxyText_2.setEditable(true);
					text_3.setEditable(true);
					text_2.setEditable(true);
					httpProxyText_1.setEditable(true);
					text.setEditable(true);
					httpProxyText.setEditable(true);
					usesame.setEnabled(true);
				} else {
					httpProxyText_2.setEditable(false);
					text_3.setEditable(false);
					text_2.setEditable(false);
					httpProxyText_1.setEditable(false);
					text.setEditable(false);
					httpProxyText.setEditable(false);
					usesame.setEnabled(false);
				}
			}
		});
		connectDirectly.setText("Connect Directly to the Internet");
		connectDirectly.setBounds(10, 27, 203, 16);

		Button connectDirectly_1 = new Button(dateTimeGroup, SWT.RADIO);
		// This needs no code of its own, because the paired radio's listener reacts to being
		// deselected.
		connectDirectly_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {								
			}
		});
		connectDirectly_1.setBounds(10, 49, 203, 16);
		connectDirectly_1.setText("Use Proxy Settings");

		CLabel httpProxyLabel = new CLabel(dateTimeGroup, SWT.NONE);
		httpProxyLabel.setText("HTTP proxy:");
		httpProxyLabel.setBounds(10, 84, 91, 21);

		httpProxyText = new Text(dateTimeGroup, SWT.BORDER);
		httpProxyText.setBounds(107, 84, 182, 25);
		

		text = new Text(dateTimeGroup, SWT.BORDER);
		text.setBounds(363, 84, 62, 25);

		CLabel portLabel_1 = new CLabel(dateTimeGroup, SWT.NONE);
		portLabel_1.setBounds(306, 84, 51, 21);
		portLabel_1.setText("Port:");

		CLabel sslProxyLabel = new CLabel(dateTimeGroup, SWT.NONE);
		sslProxyLabel.setBounds(10, 161, 91, 21);
		sslProxyLabel.setText("SSL proxy:");

		httpProxyText_1 = new Text(dateTimeGroup, SWT.BORDER);
		httpProxyText_1.setBounds(107, 161, 182, 25);

		CLabel portLabel_1_1 = new CLabel(dateTimeGroup, SWT.NONE);
		portLabel_1_1.setBounds(306, 161, 51, 21);
		portLabel_1_1.setText("Port:");

		text_2 = new Text(dateTimeGroup, SWT.BORDER);
		text_2.setBounds(363, 161, 62, 25);

		text_3 = new Text(dateTimeGroup, SWT.BORDER);
		text_3.setBounds(363, 205, 62, 25);

		CLabel portLabel_1_2 = new CLabel(dateTimeGroup, SWT.NONE);
		portLabel_1_2.setBounds(306, 205, 51, 21);
		portLabel_1_2.setText("Port:");

		httpProxyText_2 = new Text(dateTimeGroup, SWT.BORDER);
		httpProxyText_2.setBounds(107, 205, 182, 25);

		CLabel socksProxyLabel = new CLabel(dateTimeGroup, SWT.NONE);
		socksProxyLabel.setBounds(10, 205, 91, 21);
		socksProxyLabel.setText("SOCKS proxy:");

		usesame = new Button(dateTimeGroup, SWT.CHECK);
		usesame.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// The HTTP values are copied once, when the box is checked. Later edits to the
				// HTTP fields are not mirrored, and unchecking keeps the copied text.
				if (usesame.getSelection() == true) {
					httpProxyText_1.setText(httpProxyText.getText());
					text_2.setText(text.getText());
					// This changes the enabled state, while the radio listener changes
					// editability; the two are separate flags, so a field can be enabled yet
					// read-only.
					httpProxyText_1.setEnabled(false);
					text_2.setEnabled(false);
				} else {
					httpProxyText_1.setEnabled(true);
					text_2.setEnabled(true);
				}
			}
		});
		usesame.setText("Use this Proxy Server for SSL");
		usesame.setBounds(70, 115, 261, 16);

		table.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {

				tableSelection = table.getSelectionIndex();

				// Edit and remove are allowed only when the chosen row's first column has text.
				if (table.getItem(tableSelection).getText(0).isEmpty() == true) {
					editHostButton.setEnabled(false);
					removeHostButton.setEnabled(false);
				} else {
					editHostButton.setEnabled(true);
					removeHostButton.setEnabled(true);
				}
			}
		});

		return container;
	}

	/**
	 * Index of the row last picked in the table, set by the table's selection listener.
	 */
	int tableSelection = 0;

	public void init(IWorkbench workbench) {

	}

	@Override
	protected void performDefaults() {

	}

	@Override
	public boolean performOk() {
		return false;
	}

	@Override
	protected void performApply() {

	}
}
