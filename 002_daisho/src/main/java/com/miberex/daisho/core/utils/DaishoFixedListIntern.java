/*
 * Stores elements in insertion order and maps an attribute id to each element's index, so values
 * can be read by id and iterated in order. add stores a value only if no equal element is present,
 * so a second id with an equal value gets no mapping. get returns null for an id that was never
 * mapped.
 */
package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.interfaces.IDaishoFixedList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class DaishoFixedListIntern<E> implements Iterable<E>, IDaishoFixedList<E> {

	private ArrayList<E> elements;
	private Hashtable<Integer, Integer> lookup;
	
	public DaishoFixedListIntern() {
		elements = new ArrayList<E>();
		lookup = new Hashtable<Integer, Integer>();
	}

	@Override
	public Iterator<E> iterator() {
		return elements.iterator();
	}
	
	public E get(int attrID) {
		Integer id = lookup.get(attrID);
		if (id == null) return null;
		return elements.get(id);
	}
	
	public void set(int attrID, E value) {
		// The id must already be mapped; an unknown id gives a null index, and unboxing it throws
		// NullPointerException.
		elements.set(lookup.get(attrID), value);
	}
	
	public void add(int attrID, E value) {
		if (!elements.contains(value)) {
			elements.add(value);
			// The value was absent before the add, so indexOf finds it at the new last position.
			Integer index = elements.indexOf(value);
			lookup.put(attrID, index);
		}
	}

	public boolean contains(int attrID) {
		return lookup.containsKey(attrID);
	}
	
	protected void finalize() throws Throwable {
		elements.removeAll(elements);
		lookup.clear();
		super.finalize();
	}

}
