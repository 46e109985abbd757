/*
 * Builds the synchronisation wizard's page sequence from a delegate provider and its
 * Configuration. The constructor asks the provider for one delegate per page, wraps it in its page
 * class and adds it. The page order is therefore the order of the addPage calls: intro first, then
 * each optional page whose configuration flag is set, and the finish page last. Pages take their
 * name, title and message from their delegate, and the wizard keeps no other state. Finishing does
 * no work of its own.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.sync.delegate.AbstractApplyChangesDelegate;
import com.miberex.daisho.sync.delegate.AbstractErrorDelegate;
import com.miberex.daisho.sync.delegate.AbstractFetchDelegate;
import com.miberex.daisho.sync.delegate.AbstractFinishDelegate;
import com.miberex.daisho.sync.delegate.AbstractIntroDelegate;
import com.miberex.daisho.sync.delegate.AbstractMapDelegate;
import com.miberex.daisho.sync.delegate.AbstractMergeDelegate;
import com.miberex.daisho.sync.delegate.AbstractReviewDelegate;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.model.Configuration;

import org.eclipse.jface.wizard.Wizard;

public class SyncWizard extends Wizard {

    /**
     * Names the page kinds in wizard order; inside this class the simple name SyncWizardPage means
     * this enum, not the page base class of the same package.
     */
    public enum SyncWizardPage {
        INTRO,
        FETCH,
        ERROR,
        NEW,
        MAP,
        UPDATED,
        MERGE,
        DELETED,
        REVIEW,
        APPLY,
        FINISH
    }

    /**
     * Intro and finish pages are always added; each page between them is added only when its
     * include flag is true, so a delegate getter is never called for a page that is left out.
     */
    public SyncWizard(final ISyncWizardDelegate wd) {
        Configuration config = wd.getConfig();
        
        AbstractIntroDelegate introDelegate = wd.getIntroDelegate();
        addPage(new IntroPage(introDelegate));

        if (config.includeFetchPage() ) { 
            AbstractFetchDelegate fetchDelegate = wd.getFetchDelegate();
            addPage(new FetchChangesPage(fetchDelegate));
        }
            
        if (config.includeErrorPage() ) {
            AbstractErrorDelegate errorDelegate = wd.getErrorDelegate();
            addPage(new ErrorListPage(errorDelegate));
        }

        // The new, updated and deleted selection steps share ObjectSelectionPage and differ only
        // by the delegate passed in.
        if (config.includeSelectNewPage() ) {
            AbstractSelectionDelegate newDelegate = wd.getNewObjectDelegate();
            addPage(new ObjectSelectionPage(newDelegate));
        }

        if (config.includeMapPage() ) {
            AbstractMapDelegate mapDelegate = wd.getMapDelegate();
            addPage(new MapRemoteObjectsPage(mapDelegate));
        }

        if (config.includeSelectUpdatedPage() ) {
            AbstractSelectionDelegate updateDelegate = wd.getUpdatedObjectDelegate();
            addPage(new ObjectSelectionPage(updateDelegate));
        }

        if (config.includeMergePage() ) {
            AbstractMergeDelegate mergeDelegate = wd.getMergeDelegate();
            addPage(new MergeChangesPage(mergeDelegate));
        }

        if (config.includeSelectDeletedPage() ) {
            AbstractSelectionDelegate deleteDelegate = wd.getDeletedObjectDelegate();
            addPage(new ObjectSelectionPage(deleteDelegate));
        }

        if (config.includeReviewPage() ) {
            AbstractReviewDelegate reviewDelegate = wd.getReviewDelegate();
            addPage(new ReviewChangesPage(reviewDelegate));
        }

        if (config.includeApplyPage() ) {
            AbstractApplyChangesDelegate applyDelegate = wd.getApplyChangesDelegate();
            addPage(new ApplyChangesPage(applyDelegate));
        }

        AbstractFinishDelegate finishDelegate = wd.getFinishDelegate();
        addPage(new FinishPage(finishDelegate));
    }

    /**
     * Returning true lets the dialog close on Finish without doing any work here.
     */
    @Override
    public boolean performFinish() {
        return true;
    }

    @Override
    public boolean canFinish() {
        return super.canFinish();
    }
}
