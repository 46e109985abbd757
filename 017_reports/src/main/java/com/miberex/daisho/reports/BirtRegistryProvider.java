package com.miberex.daisho.reports;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.spi.IRegistryProvider;

/**
 * The report engine runs on its own plug-in registry (the runtime jar's plug-ins), which it sets as
 * the default registry when its platform starts; the workbench needs its own default registry.
 * This provider answers the engine's registry only on a thread that is running the engine, and
 * the workbench's everywhere else.
 */
class BirtRegistryProvider implements IRegistryProvider {
	private static final ThreadLocal<Boolean> inEngine = new ThreadLocal<Boolean>();
	private final IRegistryProvider workbench;
	private final IRegistryProvider engine;

	private BirtRegistryProvider(IRegistryProvider workbench, IRegistryProvider engine) {
		this.workbench = workbench;
		this.engine = engine;
	}

	public IExtensionRegistry getRegistry() {
		// No mark (null) counts as being outside the engine.
		return Boolean.TRUE.equals(inEngine.get()) ? engine.getRegistry() : workbench.getRegistry();
	}

	/** Starts the report engine platform once, then installs the switching provider. */
	static synchronized void startup(PlatformConfig config) throws BirtException, CoreException {
		IRegistryProvider workbench = RegistryProviderFactory.getDefault();
		// Already installed: later calls do nothing, and the engine platform is not started twice.
		if (workbench instanceof BirtRegistryProvider)
			return;
		// Cleared so the engine can set its own default registry during startup.
		RegistryProviderFactory.releaseDefault();
		boolean before = enter();
		try {
			Platform.startup(config);
		} finally {
			// Runs even when startup fails, so the workbench default is always put back.
			exit(before);
			IRegistryProvider engine = RegistryProviderFactory.getDefault();
			RegistryProviderFactory.releaseDefault();
			// When the engine set no registry, the workbench provider goes back alone.
			RegistryProviderFactory.setDefault(engine == null ? workbench
					: new BirtRegistryProvider(workbench, engine));
		}
	}

	/** Marks the current thread as running the engine; returns the previous mark. */
	static boolean enter() {
		boolean before = Boolean.TRUE.equals(inEngine.get());
		inEngine.set(Boolean.TRUE);
		return before;
	}

	static void exit(boolean before) {
		// null rather than FALSE clears this thread's entry, while an outer enter's mark is kept.
		inEngine.set(before ? Boolean.TRUE : null);
	}
}
