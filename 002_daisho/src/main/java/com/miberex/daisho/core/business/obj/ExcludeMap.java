package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.HashSet;
import java.util.Set;

/**
 * Keys of objects a list leaves out until cleared, e.g. mails dragged away from it.
 */
public class ExcludeMap {

	private final Set<PrimaryKey> excluded = new HashSet<PrimaryKey>();

	/**
	 * A key added twice is kept once; lookups depend on PrimaryKey equality.
	 */
	public void addToExclude(PrimaryKey key) {
		excluded.add(key);
	}

	public boolean isExcluded(PrimaryKey key) {
		return excluded.contains(key);
	}

	public void clear() {
		excluded.clear();
	}
}
