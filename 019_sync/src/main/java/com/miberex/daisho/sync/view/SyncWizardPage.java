/*
 * Base class for sync wizard pages, each driven by a delegate that supplies its name, title,
 * message and optional sub-message. createControl builds a shared frame and hands a content area
 * to the subclass's createContents. Each time the page becomes visible, it asks the subclass for
 * an optional IRunnableCallback and runs it after the page is drawn. The callback runs either
 * under its own monitor or in a progress dialog, and the outcome is reported back to it.
 * SyncWizardDialog calls nextPressed before the wizard advances.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.sync.delegate.IWizardDelegate;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class SyncWizardPage extends WizardPage {

    private final IWizardDelegate delegate;

    /**
     * A long-running job together with its outcome handlers: run is called, then finished, error
     * or interrupted depending on how it ended.
     */
    public interface IRunnableCallback extends IRunnableWithProgress {
        public void finished();
        public void interrupted(InterruptedException e);
        public void error(InvocationTargetException e);
        public IProgressMonitor getMonitor();
        public boolean fork();
        public boolean cancelable();
    }

	/**
	 * Defaults: no monitor, so run shows a progress dialog; forked, not cancelable, and error or
	 * interruption ignored.
	 */
	public static abstract class RunnableCallbackAdapter implements IRunnableCallback {
        public void interrupted(InterruptedException e) {}
        public void error(InvocationTargetException e) {}
        public IProgressMonitor getMonitor() { return null; }
        public boolean fork() { return true; }
        public boolean cancelable() { return false; }
	}

    public SyncWizardPage(IWizardDelegate delegate) {
        this(delegate, true);
    }

    public SyncWizardPage(IWizardDelegate delegate, boolean complete) {
        // The delegate's page value, as text, becomes the page name.
        super(delegate.getPage().toString());
        this.setTitle(delegate.getTitle());
        this.setMessage(delegate.getMessage());
        this.setPageComplete(complete);
        this.delegate = delegate;
    }        

    @Override
    public final void createControl(Composite parent) {

        final GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;

        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        container.setLayout(gl);

        String text = this.delegate.getSubMessage();
        // The label is added only for non-empty text; otherwise the content area fills the whole
        // frame.
        if (text != null && !text.isEmpty()) {
            final Label subMsg = new Label(container, SWT.WRAP);
            subMsg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            subMsg.setText(text);
        }

        final Composite content = new Composite(container, SWT.NONE);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        this.createContents(content);

        this.setControl(container);
    }

    public abstract void createContents(Composite parent);

    public void nextPressed() {
    }

    public void setCancelEnabled(boolean pEnabled) {
        // Assumes the page is hosted by SyncWizardDialog; any other container fails the cast.
        final SyncWizardDialog container = (SyncWizardDialog)this.getWizard().getContainer(); 
        if (container != null) {
            container.setCancelEnabled(pEnabled);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Posted with asyncExec so the callback is built and run after the page switch has
            // completed, rather than inside setVisible.
            this.getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    final IRunnableCallback runnable = pageWasSetVisible();
                    if (runnable != null) {
                        SyncWizardPage.this.run(runnable);
                    }
                }
            });
        }
    }

    protected abstract IRunnableCallback pageWasSetVisible();

    public void run(final IRunnableCallback runnable) {
        boolean cancelable = runnable.cancelable();
        boolean fork = runnable.fork();
        IProgressMonitor monitor = runnable.getMonitor();
        try {
            if (monitor != null) {
                // With a monitor, the job runs in a modal context that forks only if the callback
                // asks.
                ModalContext.run(runnable, fork, monitor,
                        getShell().getDisplay());
            } else {
                // Without one, the progress dialog always forks, so fork() is ignored here;
                // cancelable decides whether Cancel is offered.
                ProgressMonitorDialog pmd = new ProgressMonitorDialog(
                        getShell());
                pmd.run(true, cancelable, runnable);
            }
            // Reached only when the job returned normally.
            runnable.finished();
        } catch (InvocationTargetException e) {
            runnable.error(e);
        } catch (InterruptedException e) {
            runnable.interrupted(e);
        }
    }

}
