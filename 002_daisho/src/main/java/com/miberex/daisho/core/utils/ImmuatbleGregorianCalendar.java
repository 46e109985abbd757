package com.miberex.daisho.core.utils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A calendar whose value cannot be changed once built; the changing methods throw
 * UnsupportedOperationException. Used for shared constants such as DT_Utils.MAX_DATE_GREGORIAN.
 * A clone is an ordinary, changeable GregorianCalendar with the same value.
 */
public class ImmuatbleGregorianCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 4211356418562203171L;

	/**
	 * Stays false until the constructor has copied the value, so its setTimeInMillis call is
	 * allowed.
	 */
	private boolean immutable = false;

	public ImmuatbleGregorianCalendar(GregorianCalendar value) {
		super(value.getTimeZone());
		setTimeInMillis(value.getTimeInMillis());
		immutable = true;
	}

	private void checkMutable() {
		if (immutable) {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void set(int field, int value) {
		checkMutable();
		super.set(field, value);
	}

	@Override
	public void add(int field, int amount) {
		checkMutable();
		super.add(field, amount);
	}

	@Override
	public void roll(int field, boolean up) {
		checkMutable();
		super.roll(field, up);
	}

	@Override
	public void roll(int field, int amount) {
		checkMutable();
		super.roll(field, amount);
	}

	@Override
	public void setTimeInMillis(long millis) {
		checkMutable();
		super.setTimeInMillis(millis);
	}

	@Override
	public void setTimeZone(TimeZone zone) {
		checkMutable();
		super.setTimeZone(zone);
	}

	@Override
	public Object clone() {
		// A plain GregorianCalendar; super.clone would copy the immutable flag, and the copy could
		// not be changed either.
		GregorianCalendar ret = new GregorianCalendar(getTimeZone());
		ret.setTimeInMillis(getTimeInMillis());
		return ret;
	}
}
