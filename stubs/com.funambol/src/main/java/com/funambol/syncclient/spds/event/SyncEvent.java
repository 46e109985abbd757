/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * A step of a sync session.
 */
package com.funambol.syncclient.spds.event;

import java.util.Date;

public class SyncEvent {

	public static final int SYNC_BEGIN = 0;
	public static final int SEND_INITIALIZATION = 1;
	public static final int SEND_MODIFICATION = 2;
	public static final int SEND_FINALIZATION = 3;
	public static final int SYNC_END = 4;
	public static final int SYNC_ERROR = 5;

	private final int type;
	private final String message;
	private final Date date = new Date();

	public SyncEvent(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public Date getDate() {
		return date;
	}
}
