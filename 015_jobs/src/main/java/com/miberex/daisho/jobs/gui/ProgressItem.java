/*
 * Draws one job row with a status icon, a title, a progress bar, a message and a stop button. Its
 * setters can be called from any thread: each one posts its widget change to the UI thread with
 * asyncExec and skips it if the widget was disposed first. After each work update it reports the
 * bar's percentage to an optional listener, which runs on the UI thread inside the posted task.
 */
package com.miberex.daisho.jobs.gui;

import com.miberex.daisho.jobs.Activator;
import com.miberex.daisho.jobs.E_JobStatus;
import com.swtdesigner.ResourceManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ProgressItem extends Composite {

	private final static String stopPath = "icons/stop.gif";
	/**
	 * The stop image is loaded once for the class and shared by every row.
	 */
	private final static ImageDescriptor stopDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.jobs", stopPath);
	private final static Image stopIcon = stopDesc.createImage();

	private final Label statusLabel;
	private final Label titleLabel;
	private final Label messageLabel;
	private final Button cancelButton;
	private final ProgressBar progressBar;
	private IProgressListener listener = null;

	public ProgressItem(Composite parent, int style) {
		super(parent, style);
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridLayout gridLayout = new GridLayout();
		// Creation order fills the grid. The status icon and stop button each span three rows, on
		// the left and right, while the title, progress bar and message stack in the middle
		// column.
		gridLayout.numColumns = 3;
		setLayout(gridLayout);

		statusLabel = new Label(this, SWT.NONE);
		GridData gd_statusLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 3);
		statusLabel.setLayoutData(gd_statusLabel);
		statusLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/waiting.gif"));

		titleLabel = new Label(this, SWT.NONE);
		GridData gd_titleLabel = new GridData(SWT.FILL, SWT.CENTER, true, false);
		titleLabel.setLayoutData(gd_titleLabel);

		cancelButton = new Button(this, SWT.NONE);
		GridData gd_cancelButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 3);
		cancelButton.setLayoutData(gd_cancelButton);
		cancelButton.setImage(stopIcon);

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Pressing stop goes through setCanceled, which subclasses override to record the
				// request.
				setCanceled(true);
			}
		});

		progressBar = new ProgressBar(this, SWT.NONE);
		GridData gd_progressBar = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_progressBar.heightHint = 10;
		progressBar.setLayoutData(gd_progressBar);

		messageLabel = new Label(this, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	@Override
    protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	protected void setTotalWork(final int totalWork) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(progressBar.isDisposed()) {
					return;
				}
				// The bar keeps its default minimum of 0, so a later selection equal to this total
				// fills it.
				progressBar.setMaximum(totalWork);
			}
		});
	}

	protected void setTotalWorkDone(final int totalWorkDone) {
		if(progressBar != null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if(progressBar.isDisposed()) {
						return;
					}
					progressBar.setSelection(totalWorkDone);
					// Runs after the selection is set, so the listener reads the new value.
					updateProgressListener();
				}
			});
		}
	}

	protected void setMessage(final String name) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(messageLabel.isDisposed()) {
					return;
				}
				messageLabel.setText(name);
			}
		});
	}

	public void setTitle(final String name) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(titleLabel.isDisposed()) {
					return;
				}
				titleLabel.setText(name);
			}
		});
	}

	protected void setCanceled(boolean cancelled) {
		// Disabling the button stops it from being pressed again; ProgressMonitorItem records the
		// flag.
		cancelButton.setEnabled(false);
	}

	public void setStatus(final int severity) {
		E_JobStatus status = null;

		// OK and INFO show success and CANCEL shows canceled; every other severity, WARNING and
		// ERROR included, shows failure.
		switch(severity) {
		case IStatus.OK:
		case IStatus.INFO:
			status = E_JobStatus.SUCCESS;
			break;
		case IStatus.CANCEL:
			status = E_JobStatus.CANCELED;
			break;
		default:
			status = E_JobStatus.FAILURE;
			break;
		}

		setStatus(status);
	}


	public void setStatus(final E_JobStatus status) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(statusLabel.isDisposed()) {
					return;
				}

				switch(status) {
				case WAITING:
					statusLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/waiting.gif"));
					break;
				case RUNNING:
					statusLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/running.gif"));
					break;
				case CANCELED:
					statusLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/cancel.gif"));
					// Besides the icon, a canceled or failed job also switches the bar to the
					// paused or error state.
					progressBar.setState(SWT.PAUSED);
					break;
				case SUCCESS:
					statusLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/complete.gif"));
					break;
				case FAILURE:
					statusLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/error.gif"));
					progressBar.setState(SWT.ERROR);
					break;
				}
			}
		});
	}

	/**
	 * Only one listener is kept, so a second call replaces the first.
	 */
	public void setProgresListener(final IProgressListener listener) {
		this.listener = listener;
	}

	private void updateProgressListener() {
		if(listener != null) {
			int totalWork = progressBar.getMaximum();
			int workDone = progressBar.getSelection();
			// Integer division truncates: 3 of 8 units gives 300 / 8 = 37.
			int percent = workDone * 100 / totalWork;
			listener.progressUpdated(percent);
		}		
	}
}
