/*
 * Numbers the database schema versions as consecutive longs: the first constant is 1 and each one
 * after it is one higher, which makes the last one 18. getRequiredDBVersion returns that last
 * constant. A new version is one more constant chained with +1, also returned from
 * getRequiredDBVersion.
 */
package com.miberex.daisho.core.utils;

public final class DatabaseVersion {
	
	//
	// Please update in getRequiredDBVersion(), when these change.
	//
	public static final long DB_2009_09_08 = 1;
	public static final long DB_2009_12_02 = DB_2009_09_08+1;
	public static final long DB_2010_FEB_22 = DB_2009_12_02+1;
	public static final long DB_2010_JUN_17 = DB_2010_FEB_22+1;
	public static final long DB_2010_OCT_06 = DB_2010_JUN_17+1;
	public static final long DB_2010_OCT_26 = DB_2010_OCT_06+1;
	public static final long DB_2010_NOV_05 = DB_2010_OCT_26+1;
	public static final long DB_2010_NOV_15 = DB_2010_NOV_05+1;
	public static final long DB_2010_DEC_03 = DB_2010_NOV_15+1;
	public static final long DB_2011_MAY_03 = DB_2010_DEC_03+1;
	public static final long DB_2011_AUG_08 = DB_2011_MAY_03+1;
	public static final long DB_2011_AUG_11 = DB_2011_AUG_08+1;
	public static final long DB_2011_AUG_12 = DB_2011_AUG_11+1;
	public static final long DB_2011_AUG_17 = DB_2011_AUG_12+1;
	public static final long DB_2011_AUG_31 = DB_2011_AUG_17+1;
	public static final long DB_2011_SEPT_16 = DB_2011_AUG_31+1;
	public static final long DB_2012_MAR_27 = DB_2011_SEPT_16+1;
	public static final long DB_2012_MAR_28 = DB_2012_MAR_27+1;
	
	/**
	 * Returns 18, the value of the newest constant.
	 */
	public static long getRequiredDBVersion() {
		return DB_2012_MAR_28;
	}
	
}
