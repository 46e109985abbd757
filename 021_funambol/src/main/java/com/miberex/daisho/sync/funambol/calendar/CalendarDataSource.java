package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.core.business.obj.DH_ActionSyncMap_Handler;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.funambol.AbstractDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source backed by the action sync map handler.
 */
public class CalendarDataSource extends AbstractDataSource {

	private final Boolean todos;

	/**
	 * The events and the to-dos share the action sync map; todos picks the to-dos' mappings (true),
	 * the events' (false) or all of them (null).
	 */
	public CalendarDataSource(Boolean todos) {
		super(DH_ActionSyncMap_Handler.getInstance());
		this.todos = todos;
	}

	@Override
	public List<ISyncItemMapping> getSyncItemMappings(ISyncItemMapping.SyncMapState state, boolean notIgnored,
			boolean includeItemsWithErrors) {
		return ownKind(super.getSyncItemMappings(state, notIgnored, includeItemsWithErrors), todos);
	}

	/**
	 * The action mappings of one kind, told by the calendar data they keep: the to-dos' when todos
	 * is true, the events' when false, all when null.
	 */
	public static <T> List<T> ownKind(List<T> mappings, Boolean todos) {
		List<T> own = new ArrayList<T>();
		for (T mapping : mappings) {
			String data = ((ISyncItemMapping) mapping).getDataCache();
			if (todos == null || todos == (data != null && data.contains("BEGIN:VTODO"))) { //$NON-NLS-1$
				own.add(mapping);
			}
		}
		return own;
	}

}
