package com.miberex.daisho.update;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.update.util.UpdateUtils;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.Bundle;

/**
 * Searches the update site (Core_Preferences.getUpdateServer(), set with '-updateSite') for
 * features that are newer than the installed ones, or not installed at all.
 */
public class UpdateFinder implements IRunnableWithProgress {

    private static final Logger log = Logger.getLogger(UpdateFinder.class);

    private final List<ISiteFeatureReference> newFeatures = new ArrayList<ISiteFeatureReference>();

    /**
     * Only set by the local scan, which is reached only when the update site offers at least one
     * feature; stays null if no configured site is updatable.
     */
    private ISite targetSite = null;

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        monitor.beginTask(Messages.getString("UpdateFinder.0"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
        try {
            String server = Core_Preferences.getInstance().getUpdateServer();
            log.debug("Searching updates on " + server); //$NON-NLS-1$
            ISite updateSite = SiteManager.getSite(new URL(server), monitor);
            ISiteFeatureReference[] available = updateSite.getFeatureReferences();
            // An empty site ends the run here: no new features, no target site, and the finally
            // block still closes the monitor.
            if (available.length == 0) {
                return;
            }
            // Cancel is checked once, after the remote fetch and before the local scan.
            if (monitor.isCanceled()) throw new InterruptedException();

            // the installed features, and the first site updates can be installed into
            List<VersionedIdentifier> installed = new ArrayList<VersionedIdentifier>();
            for (IConfiguredSite configured : SiteManager.getLocalSite().getCurrentConfiguration()
                    .getConfiguredSites()) {
                // Only the first updatable site is kept.
                if (targetSite == null && configured.isUpdatable()) {
                    targetSite = configured.getSite();
                }
                for (IFeatureReference feature : configured.getConfiguredFeatures()) {
                    installed.add(feature.getVersionedIdentifier());
                }
            }

            for (ISiteFeatureReference feature : available) {
                VersionedIdentifier offered = feature.getVersionedIdentifier();
                // The running bundle's version is added so the site feature is compared against
                // what actually runs; otherwise every offered feature would count as new.
                String version = installedVersion(offered.getIdentifier());
                if (version != null) {
                    installed.add(new VersionedIdentifier(offered.getIdentifier(), version));
                }
                // Installed 1.2.0 against offered 1.2.0 is not new; offered 1.3.0 is.
                if (isNew(offered, installed)) {
                    newFeatures.add(feature);
                }
            }
        } catch (InterruptedException e) {
            // Passed through unchanged so the caller sees a cancel; any other failure is wrapped
            // as IRunnableWithProgress requires.
            throw e;
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        } finally {
            monitor.done();
        }
    }

    /**
     * The installed version of a site feature: that of the bundle of its id, or the program's version
     * for the running product's id; null when neither is installed. (The program runs from its
     * plugins, so the local site above lists no features.)
     */
    private static String installedVersion(String id) {
        Bundle bundle = Platform.getBundle(id);
        if (bundle != null) {
            return bundle.getVersion().toString();
        }
        IProduct product = Platform.getProduct();
        // The product's version here is major.minor.micro only, without a qualifier.
        return (product != null && id.equals(product.getId())) ? UpdateUtils.getSoftwareVersion() : null;
    }

    /**
     * True when no installed feature with the same id has the same or a higher version.
     */
    private boolean isNew(VersionedIdentifier feature, List<VersionedIdentifier> installed) {
        for (VersionedIdentifier local : installed) {
            if (local.getIdentifier().equals(feature.getIdentifier())
                    && !feature.getVersion().isGreaterThan(local.getVersion())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The features found by the last run; empty if none.
     */
    public List<ISiteFeatureReference> getNewFeatures() {
        return newFeatures;
    }

    /**
     * The local site to install into; null until a run found updates.
     */
    public ISite getTargetSite() {
        return targetSite;
    }
}
