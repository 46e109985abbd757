/*
 * Runs a modal dialog that checks an email account in five steps: network access, incoming server
 * connection, SMTP connection, incoming login and SMTP login. open builds the shell, starts a
 * worker thread and then runs the event loop until the OK button disposes the shell. The worker
 * calls EmailConnection for each step in turn and hands each result to setText, which posts an
 * update to the UI thread that replaces the step's placeholder label with the success or failure
 * text. The constructor's POP3 or IMAP choice decides the incoming row captions and the
 * authenticator type used for the incoming login.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.util.EmailConnection;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConnectionTest extends Dialog
{
	static Logger log = Logger.getLogger(ConnectionTest.class);

	/**
	 * Both result texts are read once when the class loads and shared by every dialog.
	 */
	private static final String SUCCESS = Messages
			.getString("ConnectionTest.0"); //$NON-NLS-1$
	private static final String FAILURE = Messages
			.getString("ConnectionTest.1"); //$NON-NLS-1$

	protected Shell shell;
	private Label networkCheckingLabel;
	private Label popConnectionCheckingLabel;
	private Label smtpConnectionCheckingLabel;
	private Label popLoginCheckingLabel;
	private Label smtpLoginCheckingLabel;
	/**
	 * Stays null when the account is neither POP3 nor IMAP; the incoming captions then stay empty,
	 * and null is passed on for the incoming login test.
	 */
	private DialogAuthenticator.Type type = null;
	private final DO_EmailAccount account;

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public ConnectionTest(Shell parent, DO_EmailAccount account)
	{
		super(parent, SWT.NONE);

		this.account = account;

		if (account.isPOP3())
			type = DialogAuthenticator.Type.POP3;
		else if (account.isIMAP())
			type = DialogAuthenticator.Type.IMAP;
	}

	/**
	 * Open the dialog
	 */
	public void open()
	{
		// Contents must exist before the test starts, because each result is written into one of
		// these labels.
		createContents();
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();

		startConnectionTest();

		// Blocks until the shell is disposed, processing the label updates queued by the worker
		// thread meanwhile.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents()
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(Messages.getString("ConnectionTest.2")); //$NON-NLS-1$

		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 20;
		gridLayout.marginBottom = 25;
		gridLayout.marginTop = 25;
		gridLayout.marginRight = 25;
		gridLayout.marginLeft = 25;
		// Two columns: each row pairs a caption with its status label.
		gridLayout.numColumns = 2;
		shell.setLayout(gridLayout);

		Label networkConnectionLabel = new Label(shell, SWT.NONE);
		networkConnectionLabel.setText(Messages.getString("ConnectionTest.3")); //$NON-NLS-1$

		networkCheckingLabel = new Label(shell, SWT.NONE);
		networkCheckingLabel.setText(Messages.getString("ConnectionTest.4")); //$NON-NLS-1$

		Label incomingServerConnectionLabel = new Label(shell, SWT.NONE);
		if(type == DialogAuthenticator.Type.POP3)
			incomingServerConnectionLabel.setText(Messages.getString("ConnectionTest.5")); //$NON-NLS-1$
		else if (type == DialogAuthenticator.Type.IMAP)
			incomingServerConnectionLabel.setText(Messages.getString("ConnectionTest.15")); //$NON-NLS-1$

		popConnectionCheckingLabel = new Label(shell, SWT.NONE);
		popConnectionCheckingLabel.setText(Messages.getString("ConnectionTest.6")); //$NON-NLS-1$

		Label smtpServerConnectionLabel = new Label(shell, SWT.NONE);
		smtpServerConnectionLabel.setText(Messages.getString("ConnectionTest.7")); //$NON-NLS-1$

		smtpConnectionCheckingLabel = new Label(shell, SWT.NONE);
		smtpConnectionCheckingLabel.setText(Messages.getString("ConnectionTest.8")); //$NON-NLS-1$

		Label incomingServerLoginLabel = new Label(shell, SWT.NONE);
		if(type == DialogAuthenticator.Type.POP3)
			incomingServerLoginLabel.setText(Messages.getString("ConnectionTest.9")); //$NON-NLS-1$
		else if (type == DialogAuthenticator.Type.IMAP)
			incomingServerLoginLabel.setText(Messages.getString("ConnectionTest.16")); //$NON-NLS-1$

		popLoginCheckingLabel = new Label(shell, SWT.NONE);
		popLoginCheckingLabel.setText(Messages.getString("ConnectionTest.10")); //$NON-NLS-1$

		Label smtpServerLoginLabel = new Label(shell, SWT.NONE);
		smtpServerLoginLabel.setText(Messages.getString("ConnectionTest.11")); //$NON-NLS-1$

		smtpLoginCheckingLabel = new Label(shell, SWT.NONE);
		smtpLoginCheckingLabel.setText(Messages.getString("ConnectionTest.12")); //$NON-NLS-1$
		// Filler labels occupy cells so that the OK button ends up in the right column, one spacer
		// row below the last status.
		new Label(shell, SWT.NONE);

		Label label = new Label(shell, SWT.NONE);
		label.setText("  "); //$NON-NLS-1$
		new Label(shell, SWT.NONE);

		Button okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				ok();
			}
		});
		GridData gd_okButton = new GridData(SWT.FILL, SWT.CENTER, false,
				false);
		okButton.setLayoutData(gd_okButton);
		okButton.setText(Messages.getString("ConnectionTest.14")); //$NON-NLS-1$

		// SWT.DEFAULT for both hints, so the shell takes its preferred size.
		shell.setSize(shell.computeSize(-1, -1));
	}

	protected void ok()
	{
		// Disposing the shell ends the event loop in open().
		shell.dispose();
	}

	/**
	 * Runs the connection test on a background thread; each sub test updates
	 * its corresponding text label when done.
	 */
	private void startConnectionTest()
	{
		// Runs off the UI thread, so the blocking network checks do not freeze the dialog.
		Thread thread = new Thread()
		{
			public void run()
			{
				runConnectionTest();
			}
		};
		thread.start();
	}

	/**
	 * Test the various aspects of the Connection.
	 */
	private void runConnectionTest()
	{
		// Steps run one after another, and each runs whatever the earlier results were, so labels
		// fill in progressively.
		testNetwork();
		testIncomingConnection();
		testSmtpConnection();

		testIncomingLogin();
		testSmtpLogin();
	}

	/**
	 * Check general network access.
	 */
	private void testNetwork()
	{
		boolean ok = EmailConnection.testInternetConnection();

		setText(networkCheckingLabel, ok);
	}

	/**
	 * Use EmailConnection to test the connection to the incoming mail server.
	 */
	private void testIncomingConnection()
	{
		boolean ok = EmailConnection.testConnection(account);

		setText(popConnectionCheckingLabel, ok);
	}

	private void testSmtpConnection()
	{
		boolean ok = EmailConnection.testSmtpConnection(account);

		setText(smtpConnectionCheckingLabel, ok);
	}

	private void testIncomingLogin()
	{
		// The authenticator uses the TESTING preference together with the incoming type chosen in
		// the constructor.
		DialogAuthenticator auth = new DialogAuthenticator(account, type,
				DialogAuthenticator.Pref.TESTING);

		boolean ok = EmailConnection.testIncomingLogin(account, type, auth);

		setText(popLoginCheckingLabel, ok);
	}

	private void testSmtpLogin()
	{
		DialogAuthenticator auth = new DialogAuthenticator(account,
				DialogAuthenticator.Type.SMTP, DialogAuthenticator.Pref.TESTING);

		boolean ok = EmailConnection.testSmtpLogin(account, auth);

		setText(smtpLoginCheckingLabel, ok);
	}

	/**
	 * Shows the test result in the given label on the UI thread.
	 */
	private void setText(final Label label, final boolean pass)
	{
		// SWT labels may only be touched on the UI thread; asyncExec queues the update there and
		// returns at once, so the worker moves straight on to the next step.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				// The dialog may have been closed before the test finished
				if (label.isDisposed())
					return;

				if (pass)
					label.setText(SUCCESS);
				else
					label.setText(FAILURE);
			}
		});
	}
}
