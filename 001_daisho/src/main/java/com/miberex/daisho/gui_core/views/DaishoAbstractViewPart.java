package com.miberex.daisho.gui_core.views;

import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * Provide common functionality across all views.
 */
public abstract class DaishoAbstractViewPart extends AbstractLockableViewPart implements IPartListener2, ISelectionListener {

    /**
     * Flags follow only this view's own part events; all start false until the workbench reports
     * them.
     */
    private boolean viewActivated = false;
    private boolean viewClosed = false;
    private boolean viewVisible = false;

    private IWorkbenchPart cachedPart;
    private ISelection cachedSelection;

    @Override
    public void createLockablePartControl(final Composite parent) {
        // NOP.
    }

    @Override
    public void setFocus() {
        // To implement.
    }

    /**
     * Default constructor, registers this view as a part listener on the active workbench window.
     */
    public DaishoAbstractViewPart() {
        super();
        // Registers during construction, so an active workbench window must exist when the view is
        // created.
        initViewActivationService();
    }

    /**
     * Initializes the part listener on the active workbench
     */
    private void initViewActivationService() {
        IPartService partService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService();
        partService.addPartListener(this);
    }
    
    @Override
    public final void partActivated(IWorkbenchPartReference partRef) {
        // The listener hears every part in the window; only events for this instance are handled.
        if (partRef  .getPart(false) == this) {
            viewActivated = true;
            handlePartActivated();
        }
    }

    /**
     * Sub-classes can override and define functionality.
     */
    protected void handlePartActivated() {
        // NOP
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
        // NOP.
    }

    /**
     * Get activated status of view.
     * @return true if reference to view that called.
     */
    public boolean isViewActivated() {
        return viewActivated;
    }

    /**
     * Get closed status of view.
     * @return true if reference to view that called.
     */
    public boolean isViewClosed() {
        return viewClosed;
    }

    /**
     * Get visible status of view.
     * @return true if reference to view that called.
     */
    public boolean isViewVisible() {
        return viewVisible;
    }


    @Override
    public final void partClosed(IWorkbenchPartReference partRef) {
        if (partRef.getPart(false) == this) {
            viewClosed  = true;
            handlePartClosed(partRef);
        }
    }

    /**
     * Override to customize.
     * @param partRef Ref.
     */
    protected void handlePartClosed(IWorkbenchPartReference partRef) {
        // NOP.
    }

    @Override
    public final void partDeactivated(IWorkbenchPartReference partRef) {
        if (partRef.getPart(false) == this) {
            viewActivated = false;
            handlePartDeactivated(partRef);
        }
    }

    /**
     * Override to customize.
     * @param partRef Ref.
     */
    protected void handlePartDeactivated(IWorkbenchPartReference partRef) {
        // NOP.
    }

    @Override
    public final void partHidden(IWorkbenchPartReference partRef) {
        if (partRef.getPart(false) == this) {
            viewVisible = false;
            handlePartHidden(partRef);
        }
    }

    /**
     * Override to customize.
     * @param partRef Ref.
     */
    protected void handlePartHidden(IWorkbenchPartReference partRef) {
        // NOP.
    }

    @Override
    public final void partInputChanged(IWorkbenchPartReference partRef) {
        // NOP.
    }

    @Override
    public final void partOpened(IWorkbenchPartReference partRef) {
        if (partRef.getPart(false) == this) {
            // Reopening clears the closed flag set by partClosed.
            viewClosed = false;
            handlePartOpened(partRef);
        }
    }

    /**
     * Override to customize.
     * @param partRef Ref.
     */
    protected void handlePartOpened(IWorkbenchPartReference partRef) {
        // NOP.
    }

    @Override
    public final void partVisible(IWorkbenchPartReference partRef) {

        if (partRef.getPart(false) == this) {

            viewVisible = true;

            // Replays the last selection that came in while hidden, so the view catches up when it
            // becomes visible.
            if (cachedSelection != null) {
                selectionChanged(cachedPart, cachedSelection);
            }
            handlePartVisible(partRef);
        }
    }

    /**
     * Override to customize.
     * @param partRef Ref.
     */
    protected void handlePartVisible(IWorkbenchPartReference partRef) {
        // NOP.
    }

    /**
     * Subclasses call this from selectionChanged: true means process now; false means the
     * selection was stored for replay when the view becomes visible. Only the latest hidden
     * selection is kept.
     */
    protected boolean processSelectionChanged(IWorkbenchPart part, ISelection selection) {
        if (isViewVisible()) {
            // Clearing the cache stops a stale selection being replayed later.
            cachedPart = null;
            cachedSelection = null;
            return true;
        } else {
            cachedPart = part;
            cachedSelection = selection;
            return false;
        }
    }

    /**
     * Custom implementation, used to push through selection only when seen. Any View that needs to refresh only when
     * previously visible can extend this functionality.
     * @param part The Part.
     * @param selection The Selection.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // NOP.
    }

}
