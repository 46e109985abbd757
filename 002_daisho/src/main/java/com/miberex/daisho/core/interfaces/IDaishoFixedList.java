/*
 * Iterable container addressed by integer position, with get, set and a contains check taking an
 * int.
 */
package com.miberex.daisho.core.interfaces;

import java.util.Iterator;

public interface IDaishoFixedList<E> extends Iterable<E> {
	public Iterator<E> iterator();
	public E get(int i);
	public void set(int i, E value);
	public boolean contains(int i);
}
