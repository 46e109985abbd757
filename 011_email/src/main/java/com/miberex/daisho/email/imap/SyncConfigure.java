package com.miberex.daisho.email.imap;

public class SyncConfigure {

	/**
	 * The fetch size of each fetching thread.
	 */
	public static final int THREAD_FETCH_SIZE = 10;

	/**
	 * The maximum thread that can be initiated.
	 */
	public static final int MAX_THREAD_SIZE = 3;
	
	/**
	 * the total size of fetching threads.
	 */
	public static final int MAX_FETCH_SIZE = THREAD_FETCH_SIZE * MAX_THREAD_SIZE;

	/**
	 * The fetch size for a single fetch.
	 */
	public static final int SINGLE_FETCH_SIZE = 50;
}
