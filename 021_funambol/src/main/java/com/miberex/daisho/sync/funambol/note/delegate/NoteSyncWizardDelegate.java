/*
 * Assembles the note sync wizard by handing out the note configuration and, for each wizard step,
 * a page delegate built around objects created once per wizard instance. The error checker, data
 * source, runner and NoteSyncDelegate are fields, so every page delegate from one instance works
 * on the same shared objects, even though each getter returns a new delegate object on every call.
 * The test helper fetch relies on this: it runs fetchModifications on one fetch delegate and then
 * asks a second, new one for the next page. Notes have no map or merge step.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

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
import com.miberex.daisho.sync.funambol.note.NoteDataSource;
import com.miberex.daisho.sync.funambol.note.NoteErrorChecker;
import com.miberex.daisho.sync.funambol.note.NoteSyncConfig;
import com.miberex.daisho.sync.funambol.note.NoteSyncDelegate;
import com.miberex.daisho.sync.funambol.note.NoteSyncRunner;
import com.miberex.daisho.sync.model.Configuration;

/**
 * Builds the note wizard pages; the error, fetch, selection, review and apply delegates share one
 * error checker and sync delegate.
 */
public class NoteSyncWizardDelegate implements ISyncWizardDelegate
{
    private final NoteSyncConfig   config       = new NoteSyncConfig();
    private final NoteErrorChecker errorChecker = new NoteErrorChecker();
    private final NoteDataSource   ds           = new NoteDataSource();
    private final NoteSyncRunner   runner       = new NoteSyncRunner();
    /**
     * Takes the same error checker instance that getErrorDelegate and getFetchDelegate pass on, so
     * those pages and the sync delegate share one checker.
     */
    private final NoteSyncDelegate delegate     = new NoteSyncDelegate(ds, errorChecker);

    public Configuration getConfig()
    {
        return config;
    }

    public AbstractIntroDelegate getIntroDelegate()
    {
        return new IntroDelegate();
    }

    public AbstractErrorDelegate getErrorDelegate()
    {
        return new ErrorDelegate(errorChecker);
    }

    public AbstractFetchDelegate getFetchDelegate()
    {
        // The fetch and apply delegates receive the same runner, so whatever the fetch step leaves
        // in it is still there when applyChanges runs.
        return new FetchChangesDelegate(delegate, runner, errorChecker);
    }

    public AbstractSelectionDelegate getNewObjectDelegate()
    {
        return new NewItemSelectionDelegate(delegate);
    }

    public AbstractSelectionDelegate getUpdatedObjectDelegate()
    {
        return new UpdatedItemSelectionDelegate(delegate);
    }

    public AbstractSelectionDelegate getDeletedObjectDelegate()
    {
        return new DeletedItemSelectionDelegate(delegate);
    }

    public AbstractReviewDelegate getReviewDelegate()
    {
        return new ReviewPageDelegate(delegate);
    }

    public AbstractApplyChangesDelegate getApplyChangesDelegate()
    {
        return new ApplyChangesDelegate(delegate, runner);
    }

    public AbstractFinishDelegate getFinishDelegate()
    {
        return new FinishDelegate();
    }

    public AbstractMapDelegate getMapDelegate()
    {
        // No map step for notes; callers get null here and must not dereference it.
        return null;
    }

    public AbstractMergeDelegate getMergeDelegate()
    {
        // No merge step for notes either; null again.
        return null;
    }
}
