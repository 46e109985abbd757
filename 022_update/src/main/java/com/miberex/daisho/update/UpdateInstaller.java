/*
 * Installs a list of site features into a target site one at a time, in the order Graph produces
 * from that list, and records whether any install went through. Progress counts two units per
 * feature, one for fetching the feature and one for installing it. Cancellation is checked before
 * each feature; InterruptedException passes through unchanged, while any other exception is
 * wrapped in InvocationTargetException, and features installed before a failure stay installed.
 */
package com.miberex.daisho.update;

import com.miberex.daisho.update.model.Graph;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;

/**
 * Installs the given features into the target site, features providing plugins before those
 * importing them (see {@link Graph}).
 */
public class UpdateInstaller implements IRunnableWithProgress {

    private static final Logger log = Logger.getLogger(UpdateInstaller.class);

    private final List<ISiteFeatureReference> features;

    private final ISite targetSite;

    /**
     * Set after each successful install and never reset, so it stays true even if a later feature
     * fails.
     */
    private boolean installed = false;

    public UpdateInstaller(List<ISiteFeatureReference> features, ISite targetSite) {
        super();
        this.features = features;
        this.targetSite = targetSite;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // For example, 3 features give a total of 6 units, matching the two one-unit sub-monitors
        // per feature below.
        monitor.beginTask(Messages.getString("UpdateInstaller.0"), features.size() * 2); //$NON-NLS-1$
        try {
            for (ISiteFeatureReference reference : new Graph(features).getSortedFeatures()) {
                // Checked only between features, so a fetch or install already under way runs to
                // its end.
                if (monitor.isCanceled()) throw new InterruptedException();
                monitor.subTask(reference.getName());
                IFeature feature = reference.getFeature(new SubProgressMonitor(monitor, 1));
                log.info("Installing " + feature.getVersionedIdentifier()); //$NON-NLS-1$
                targetSite.install(feature, null, new SubProgressMonitor(monitor, 1));
                installed = true;
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        } finally {
            // Runs on success, cancellation and failure alike.
            monitor.done();
        }
    }

    /**
     * True once at least one feature was installed.
     */
    public boolean restartRequired() {
        return installed;
    }
}
