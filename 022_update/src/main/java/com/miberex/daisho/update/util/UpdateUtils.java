package com.miberex.daisho.update.util;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

public class UpdateUtils {

    /**
     * The version of the software as major.minor.micro: that of the bundle defining the running
     * product, or else of this bundle; "0.0.0" outside a running platform.
     */
    public static String getSoftwareVersion() {
        // The product is only asked for while the platform runs.
        IProduct product = Platform.isRunning() ? Platform.getProduct() : null;
        Bundle bundle = (product != null) ? product.getDefiningBundle() : FrameworkUtil.getBundle(UpdateUtils.class);
        if (bundle == null) {
            return "0.0.0"; //$NON-NLS-1$
        }
        Version version = bundle.getVersion();
        // The qualifier is dropped: "1.4.2.qualifier" becomes "1.4.2".
        return version.getMajor() + "." + version.getMinor() + "." + version.getMicro(); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
