/*
 * Shows running jobs in a dialog with two tabs: one row per job showing its progress, and a list
 * of reported problems. newMonitor hands out a row that works as a progress monitor and reports
 * back here, and progressUpdated folds all rows into one overall percentage for the listener given
 * at construction. addInfo adds problem entries. setFinished closes the dialog when there are
 * none; otherwise it switches to the problems tab and swaps Hide for Close. newMonitor and addInfo
 * need createDialogArea to have run first, because the containers are built there.
 */
package com.miberex.daisho.jobs.gui;

import com.miberex.daisho.jobs.JobManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class ProgressDialog extends TitleAreaDialog implements IProgressListener {
	/**
	 * A button id past the standard JFace ids, so buttonPressed can tell Hide apart from them.
	 */
	private static final int HIDE = IDialogConstants.CLIENT_ID + 1;

	private TabFolder tabFolder = null;
	private Composite progressContainer  = null;
	private ScrolledComposite progressSC = null;
	private Composite infoContainer  = null;
	private ScrolledComposite infoSC = null;
	private final IProgressListener listener;
	private final String title;
	private final String message;

	public ProgressDialog(final Shell parentShell, final String title, final String message, final IProgressListener listener) {
		super(parentShell);
		this.listener = listener;
		this.title  = title;
		this.message = message;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		progressSC = new ScrolledComposite(tabFolder, SWT.V_SCROLL);
		progressSC.setExpandHorizontal(true);
		progressSC.setExpandVertical(true);

		infoSC = new ScrolledComposite(tabFolder, SWT.V_SCROLL);
		infoSC.setExpandHorizontal(true);
		infoSC.setExpandVertical(true);

		TabItem progressTabItem = new TabItem(tabFolder, SWT.NONE);
		progressTabItem.setText(Messages.getString("ProgressDialog.0")); //$NON-NLS-1$
		progressTabItem.setControl(progressSC);

		// This tab is created second, which is why setFinished selects index 1 to show problems.
		TabItem errorsTabItem = new TabItem(tabFolder, SWT.NONE);
		errorsTabItem.setText(Messages.getString("ProgressDialog.1")); //$NON-NLS-1$
		errorsTabItem.setControl(infoSC);

		progressContainer = new Composite(progressSC, SWT.NONE);
		progressContainer.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridLayout progressLayout = new GridLayout();
		// Zero spacing and margins stack the rows edge to edge.
		progressLayout.verticalSpacing = 0;
		progressLayout.marginWidth = 0;
		progressLayout.marginHeight = 0;
		progressLayout.horizontalSpacing = 0;
		progressContainer.setLayout(progressLayout);
		progressSC.setContent(progressContainer);

		infoContainer = new Composite(infoSC, SWT.NONE);
		infoContainer.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridLayout errorLayout = new GridLayout();
		errorLayout.verticalSpacing = 0;
		errorLayout.marginWidth = 0;
		errorLayout.marginHeight = 0;
		errorLayout.horizontalSpacing = 0;
		infoContainer.setLayout(errorLayout);
		infoSC.setContent(infoContainer);

		setTitle(title);
		setMessage(message);
		return area;
	}

	public ProgressMonitorItem newMonitor() {
		ProgressMonitorItem item = new ProgressMonitorItem(progressContainer, SWT.NONE);
		item.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Each row reports to this dialog, which turns its percentage into the overall figure.
		item.setProgresListener(this);
		// The minimum size is recomputed after each new row so the scroll range covers it, and
		// layout() then places the row.
		progressSC.setMinSize(progressContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		progressContainer.layout();
		return item;
	}

	public void addInfo(final IStatus status) {
		try {
			InfoItem item = new InfoItem(infoContainer, SWT.NONE);
			item.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			item.setMessage(status.getMessage());
			item.setSeverity(status.getSeverity());
			infoSC.setMinSize(infoContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			infoContainer.layout();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setFinished() {
		Control[] errors = infoContainer.getChildren();
		// Entries from addInfo are the only children added to infoContainer, so none means there
		// are no problems to show.
		if(errors == null || errors.length == 0) {
			super.close();
		} else {
			// Open up the problem tab and show the errors
			tabFolder.setSelection(1);

			Button hideButton = getButton(HIDE);

			// A dialog reused after an earlier run has its close button already
			if (!hideButton.isDisposed()) {
				Composite parent = hideButton.getParent();

				// Remove the hide button
				hideButton.dispose();

				// Replace it with the close button
				createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
				parent.layout();
			}
			// Makes the shell visible again in case Hide was pressed during the run.
			show();
		}
	}

	@Override
	public boolean close() {
		// Hiding and returning false keeps the widgets alive, so closing the window or pressing
		// Cancel only hides the dialog. It is really closed through super.close(), either from the
		// Close button or from setFinished.
		hide();
		return false;
	}

	public void hide() {
		getShell().setVisible(false);
	}

	public void show() {
		getShell().setVisible(true);
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		createButton(parent, HIDE, Messages.getString("ProgressDialog.2"), true); //$NON-NLS-1$
	}

	@Override
    protected Point getInitialSize() {
		return new Point(500, 400);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ProgressDialog.3")); //$NON-NLS-1$
	}

	public boolean isDisposed() {
		Shell shell = getShell();
		// The shell is null before the dialog is created and is disposed after a real close.
		if(shell == null || shell.isDisposed())
			return true;

		return false;
	}

	@Override
	public void buttonPressed(final int id) {
		if(id == HIDE) {
			hide();
		} else if(id == IDialogConstants.CLOSE_ID) {
			super.close();
		} else if(id == IDialogConstants.CANCEL_ID) {
			// Flag the jobs to be cancelled
			JobManager.getInstance().cancel();
			// Dialog.cancelPressed sets the CANCEL return code and then calls close(), which is
			// overridden here, so the dialog is hidden rather than disposed.
			super.cancelPressed();
		}
	}

	public void progressUpdated(final int percent) {
		// Update the progress bars
		Control[] controls = progressContainer.getChildren();
		double jobCount = controls.length;
		if(jobCount == 0) {
			listener.progressUpdated(0);
			return;
		}

		int completeJobs = 0;

		for(Control control : controls) {
			ProgressMonitorItem item = (ProgressMonitorItem)control;
			if(item.isDone()) {
				completeJobs++;
			}
		}

		// Finished rows count as whole jobs, the reporting row adds its fraction, and the sum is
		// capped at jobCount. With 4 rows, 1 done and percent 50, this gives 100/4 * 1.5 = 37.5,
		// truncated to 37. A row whose done() has already run reports 100 and is also counted as
		// done. So with all 4 done the sum is 5, which is capped to 4 and gives 100.
		int jobCompletion = (int)(100 / jobCount * ((completeJobs + percent / (double)100) > jobCount ? jobCount : completeJobs + percent / (double)100));
		listener.progressUpdated(jobCompletion);
	}
}
