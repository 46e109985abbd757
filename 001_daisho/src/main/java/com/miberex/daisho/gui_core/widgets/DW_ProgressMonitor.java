/*
 * Shows an Eclipse IProgressMonitor as a composite with a text label above a progress bar, so a
 * long task can report its progress into an SWT view. beginTask sets the label and the bar's
 * maximum, worked moves the bar, and done fills it. The task-name and sub-task calls all overwrite
 * the same label. Cancellation is only a flag: setCanceled stores it and isCanceled reports it,
 * for the running task to poll.
 */
package com.miberex.daisho.gui_core.widgets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class DW_ProgressMonitor extends Composite implements IProgressMonitor {
    private final Label label;
    private final ProgressBar bar;
    /**
     * Changed only through setCanceled; nothing here resets it when a new task begins.
     */
    private boolean cancelled = false;

    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     */
    public DW_ProgressMonitor(Composite parent, int style) {
        super(parent, style);

        setLayout(new FormLayout());

        // The label spans the full width at the top; the bar is attached 6 pixels below it and
        // also spans the full width.
        label = new Label(this, SWT.NONE);
        final FormData fd_label = new FormData();
        fd_label.right = new FormAttachment(100, 0);
        fd_label.top = new FormAttachment(0, 0);
        fd_label.left = new FormAttachment(0, 0);
        label.setLayoutData(fd_label);
        // Initial text from the message bundle, shown until beginTask or one of the name setters
        // replaces it.
        label.setText(Messages.getString("DW_ProgressMonitor.0")); //$NON-NLS-1$

        bar = new ProgressBar(this, SWT.NONE);
        final FormData fd_progressBar = new FormData();
        fd_progressBar.right = new FormAttachment(100, 0);
        fd_progressBar.top = new FormAttachment(label, 6, SWT.DEFAULT);
        fd_progressBar.left = new FormAttachment(0, 0);
        bar.setLayoutData(fd_progressBar);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String,
     * int)
     */
    @Override
    public void beginTask(String name, int totalWork) {
        label.setText(name);
        // totalWork becomes the bar's maximum, so later worked values are measured against it; for
        // example, beginTask("x", 50) followed by worked(25) shows the bar half full.
        bar.setMaximum(totalWork);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#done()
     */
    @Override
    public void done() {
        // Fills the bar by moving it to its maximum, whatever was reported before.
        bar.setSelection(bar.getMaximum());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.IProgressMonitor#internalWorked(double)
     */
    @Override
    public void internalWorked(double work) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#isCanceled()
     */
    @Override
    public boolean isCanceled() {
        return cancelled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.IProgressMonitor#setCanceled(boolean)
     */
    @Override
    public void setCanceled(boolean value) {
        cancelled = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.IProgressMonitor#setTaskName(java.lang.String)
     */
    @Override
    public void setTaskName(String name) {
        label.setText(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.IProgressMonitor#subTask(java.lang.String)
     */
    @Override
    public void subTask(String name) {
        label.setText(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#worked(int)
     */
    @Override
    public void worked(int work) {
        // Sets the position to the given value instead of adding to it, so the bar shows the last
        // value passed: worked(10) called twice leaves it at 10.
        bar.setSelection(work);
    }

}
