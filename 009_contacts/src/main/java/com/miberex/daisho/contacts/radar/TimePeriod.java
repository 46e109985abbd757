package com.miberex.daisho.contacts.radar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class only serves as a default constructed wrapper of two GregorianCalendar objects.
 */
public class TimePeriod {
	/**
	 * Both fields default to now; the constructor moves beginning back one month.
	 */
	public GregorianCalendar beginning = new GregorianCalendar();
	public GregorianCalendar end = new GregorianCalendar();

	public TimePeriod() {
		// Steps one month back; Calendar's lenient mode rolls January back to December of the
		// previous year.
		beginning.set(Calendar.MONTH, beginning.get(Calendar.MONTH) - 1);
		beginning.set(Calendar.HOUR, 0);
		beginning.set(Calendar.MINUTE, 0);
		beginning.set(Calendar.SECOND, 0);
	}
}
