package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the most recently used objects of one type by primary key; once the size is reached, the
 * least recently used object is dropped.
 */
public class DaishoObjectCache {

	private final LinkedHashMap<PrimaryKey, DO_DaishoObject> map;

	/**
	 * The map never holds more than cacheSize objects, because removeEldestEntry is asked after
	 * every put.
	 */
	public DaishoObjectCache(DO_DaishoObjectType objType, final Integer cacheSize) {
		// access order, so get() moves an object to the young end
		map = new LinkedHashMap<PrimaryKey, DO_DaishoObject>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<PrimaryKey, DO_DaishoObject> eldest) {
				// cacheSize must not be null: it is unboxed here on every put.
				return size() > cacheSize;
			}
		};
	}

	/**
	 * containsKey does not count as a use, so it does not change which object is dropped next.
	 */
	public synchronized boolean contains(PrimaryKey key) {
		return map.containsKey(key);
	}

	public synchronized DO_DaishoObject get(PrimaryKey key) {
		return map.get(key);
	}

	/**
	 * The key is copied, because an object's own key instance changes when a new key is assigned.
	 */
	public synchronized void put(DO_DaishoObject obj) {
		PrimaryKey key = obj.getPrimaryKey();
		map.put(new PrimaryKey(key.getNodeId(), key.getLocalObjId()), obj);
	}

	public synchronized void remove(PrimaryKey key) {
		map.remove(key);
	}

	public synchronized void remove(DO_DaishoObject obj) {
		map.remove(obj.getPrimaryKey());
	}
}
