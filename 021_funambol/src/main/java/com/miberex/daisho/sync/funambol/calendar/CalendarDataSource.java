package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.core.business.obj.DH_ActionSyncMap_Handler;
import com.miberex.daisho.sync.funambol.AbstractDataSource;

/**
 * Data source backed by the action sync map handler.
 */
public class CalendarDataSource extends AbstractDataSource {

	public CalendarDataSource() {
		super(DH_ActionSyncMap_Handler.getInstance());
	}

}
