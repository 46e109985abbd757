/*
 * Holds two values, either of which may be null, and compares pairs by value; the static helpers
 * pull one side out of a list of pairs, keeping the list order.
 */
package com.miberex.daisho.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Two values kept together; compared by value, so pairs can be kept in sets and maps.
 */
public class Pair<E1, E2> {

	private final E1 e1;
	private final E2 e2;

	public Pair(E1 e1, E2 e2) {
		this.e1 = e1;
		this.e2 = e2;
	}

	public E1 getE1() {
		return e1;
	}

	public E2 getE2() {
		return e2;
	}

	/**
	 * A null list, or a null pair in it, throws NullPointerException.
	 */
	public static <A, B> List<A> getE1PartsFromList(List<Pair<A, B>> list) {
		List<A> ret = new ArrayList<A>(list.size());
		for (Pair<A, B> pair : list) {
			ret.add(pair.getE1());
		}
		return ret;
	}

	public static <A, B> List<B> getE2PartsFromList(List<Pair<A, B>> list) {
		List<B> ret = new ArrayList<B>(list.size());
		for (Pair<A, B> pair : list) {
			ret.add(pair.getE2());
		}
		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		// Type arguments are erased, so a Pair<String, Integer> equals any other pair that holds
		// equal values.
		return equal(e1, other.e1) && equal(e2, other.e2);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Uses the same null rule as equals, so equal pairs hash alike; (a, null) hashes to 31
		// times a's hash.
		return 31 * (e1 == null ? 0 : e1.hashCode()) + (e2 == null ? 0 : e2.hashCode());
	}
}
