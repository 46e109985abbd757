package com.miberex.daisho.core.utils;

import org.apache.log4j.Logger;

public class AttachmentSizeUtilities {
	static Logger log = Logger.getLogger(AttachmentSizeUtilities.class);
	private static final long MEGABYTE = 1024L * 1024L;

	/**
	 * Gives a readable size for the given number of bytes.
	 * Sizes up to 4 KB are shown in bytes.
	 * @param size the size in bytes
	 * @return the size with its unit
	 */
	public static String getSize(long size) {
		Long retSize = (long) 0;
		// Strictly greater, so exactly 1048576 bytes shows as 1024 KB; shifts truncate, e.g.
		// 1572864 gives 1 MB and 5000 gives 4 KB.
		if(size > MEGABYTE) {
			retSize = size >> 20;
			return retSize.toString() + " MB";
		}
		if(size > 4096) {
			retSize = size >> 10;
			return retSize.toString() + " KB";
		}
		retSize = size;
		return retSize.toString() + " B";
	}
}
