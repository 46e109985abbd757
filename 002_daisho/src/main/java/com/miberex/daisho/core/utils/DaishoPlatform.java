package com.miberex.daisho.core.utils;

import org.eclipse.core.runtime.Platform;

/**
 * This class is used to give a nice enum for the platform constants.
 * 
 * Use .id to get the platform string of a value.
 */
public class DaishoPlatform {
	
	/**
	 * Each id is matched case-insensitively against the platform string reported at runtime.
	 */
	public enum Arch {
		ARCH_IA64("ia64"),
		ARCH_IA64_32("ia64_32"),
		ARCH_PA_RISC("PA_RISC"),
		ARCH_PPC("ppc"),
		ARCH_SPARC("sparc"),
		ARCH_X86("x86"),
		ARCH_X86_64("x86_64");
		
		public final String id;
		
		private Arch(String id) {
			this.id = id;
		}
	}

	public enum OS {
		AIX("aix"),
		HPUX("hpux"),
		LINUX("linux"),
		MACOSX("macosx"),
		QNX("qnx"),
		SOLARIS("solaris"),
		UNKNOWN("unknown"),
		WIN32("win32");
		
		public final String id;
		
		private OS(String id) {
			this.id = id;
		}
	}
	
	public enum WS {
		WS_CARBON("carbon"),
		WS_COCOA("cocoa"),
		WS_GTK("gtk"),
		WS_MOTIF("motif"),
		WS_PHOTON("photon"),
		WS_UNKNOWN("unknown"),
		WS_WIN32("win32"),
		WS_WPF("wpf");
		
		public final String id;
		
		private WS(String id) {
			this.id = id;
		}
	}
	
	private static OS os = null;
	private static WS ws = null;
	private static Arch arch = null;

	/**
	 * Return the OS, if known by the system
	 * @return the OS, or null if unknown
	 */
	public static OS getOS() {
		// An unmatched id leaves the cache null, so the lookup is repeated on every call and null
		// is returned.
		if (os == null) {
			String osId = Platform.getOS();			
			// The loop variable shadows the static field, hence the qualified assignment.
			for (OS os : OS.values()) {
				if (os.id.equalsIgnoreCase(osId)) {
					DaishoPlatform.os = os;
					break;
				}
			}
		}
		return os;
	}
	
	public static Arch getArch() {
		if (arch == null) {
			String archId = Platform.getOSArch();
			for (Arch arch : Arch.values()) {
				if (arch.id.equalsIgnoreCase(archId)) {
					DaishoPlatform.arch = arch;
					break;
				}
			}
		}
		return arch;
	}
	
	public static WS getWS() {
		if (ws == null) {
			String wsId = Platform.getWS();
			for (WS ws : WS.values()) {
				if (ws.id.equalsIgnoreCase(wsId)) {
					DaishoPlatform.ws = ws;
					break;
				}
			}
		}
		return ws;
	}

}
