package com.miberex.tools;

import org.eclipse.core.runtime.Platform;

public class Debug {

	/** @return true when the platform runs in debug mode (launcher option -debug) */
	public static boolean isDebug() {
		// False outside a running platform, as in plain unit tests.
		return Platform.isRunning() && Platform.inDebugMode();
	}
}
