/*
 * Base for wizard pages that run one long operation when first shown and then show its text
 * result. createContents builds a progress monitor and a wrapping result label, and
 * pageWasSetVisible hands back a callback whose run calls the subclass's fetch and keeps the
 * string it returns. On success the label shows that string and the page becomes complete. On
 * interruption or error a dialog opens and the wizard dialog closes. createContents must run
 * before the callback's finished or getMonitor, since both use the fields it sets.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.gui_core.progress.TalkingProgressMonitor;
import com.miberex.daisho.sync.delegate.IWizardDelegate;
import com.miberex.daisho.sync.model.SynchronizeException;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractChangesPage extends SyncWizardPage{

	private Composite container = null;
	private TalkingProgressMonitor monitor = null;
	private Label resultLabel = null;
	/**
	 * Makes the operation run only once per page instance, even when the user shows the page
	 * again.
	 */
	private boolean alreadyShown = false;

	public AbstractChangesPage(IWizardDelegate delegate) {
		super(delegate, false);
	}

	@Override
	public void createContents(Composite container) {
		this.container = container;
		container.setLayout(new GridLayout());
		monitor = new TalkingProgressMonitor(container, SWT.NONE);
		monitor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		monitor.setCanCancel(isCancelable());

		resultLabel = new Label(container, SWT.WRAP);
		resultLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	@Override
	protected SyncWizardPage.IRunnableCallback pageWasSetVisible() {
		if (alreadyShown) {
			// A null callback means there is nothing to run on later visits.
			return null;
		}

		alreadyShown = true;

		final SyncWizardDialog dialog = (SyncWizardDialog) getWizard().getContainer();
		// Cancel stays off while the operation runs and comes back on only in finished; the
		// interrupted and error paths close the dialog.
		setCancelEnabled(false);
		final SyncWizardPage.IRunnableCallback callback = new RunnableCallbackAdapter() {
			// Starts empty, so the label stays blank if fetch never assigns it.
			private String result = ""; //$NON-NLS-1$
			@Override
			public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
				try {
					result = fetch(monitor);
				} catch (InterruptedException e) {
					throw e;
				} catch (Exception e) {
					// Any other failure, SynchronizeException included, is wrapped so error can
					// unwrap it again in getMessage.
					throw new InvocationTargetException(e);
				} finally {
					// Closes the progress monitor on every path, including failure.
					monitor.done();
				}
			}

			@Override
			public void interrupted(InterruptedException target) {
				MessageDialog.openInformation(getShell(), Messages.getString("AbstractChangesPage.1"), Messages.getString("AbstractChangesPage.2")); //$NON-NLS-1$ //$NON-NLS-2$
				dialog.close();
				// The page is marked complete even here, after the dialog has been closed.
				setPageComplete(true);
			}

			@Override
			public void finished() {
				resultLabel.setText(result);
				container.layout();
				setPageComplete(true);
				setCancelEnabled(true);
			}
			@Override
			public void error(InvocationTargetException target) {
				// Logs the full stack before the user sees only the short message.
				Logger.getLogger(FetchChangesPage.class).error(target.getMessage(), target);
				String message = getMessage(target);
				MessageDialog.openError(getShell(), Messages.getString("AbstractChangesPage.3"), message); //$NON-NLS-1$
				dialog.close();
				setPageComplete(true);
			}

			@Override
			public IProgressMonitor getMonitor() {
				return AbstractChangesPage.this.monitor;
			}

			@Override
			public boolean fork() {
				return true;
			}
		};
		return callback;
	}

	/**
	 * Only a SynchronizeException cause shows its own text, for example its Type's message; any
	 * other cause gets one generic bundle string.
	 */
	protected String getMessage(InvocationTargetException ite) {
		Throwable targetThrowable = ite.getCause();
		if (targetThrowable instanceof SynchronizeException) {
			SynchronizeException s = (SynchronizeException) targetThrowable;
			return s.getMessage();
		}
		return Messages.getString("AbstractChangesPage.4"); //$NON-NLS-1$
	}

	/**
	 * Runs inside the callback's run; the returned text becomes the result label, and throwing
	 * InterruptedException leads to the interrupted dialog.
	 */
	protected abstract String fetch(IProgressMonitor monitor) throws SynchronizeException, InterruptedException;
	/**
	 * Read once in createContents to set whether the monitor offers cancel.
	 */
	protected abstract boolean isCancelable();

}
