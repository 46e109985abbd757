/*
 * Builds the plain-text body of a bug report by joining localized labels from Messages with the
 * formatted date, the system information, the component, the title and the description. Sections
 * are separated by blank lines, and the text ends with a rule of equals signs.
 */
package com.miberex.daisho.bug.report.report;

import java.text.DateFormat;
import java.util.GregorianCalendar;

public class EmailFormatter {

	private static final DateFormat FORMAT = DateFormat
			.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

	public static String formatMessage(String information, String title, String desc,
			String comp, GregorianCalendar now) {
		String message = "\n"; 
		message += Messages.getString("EmailFormatter.1") + FORMAT.format(now.getTime()); //$NON-NLS-1$
		message += "\n\n"; //$NON-NLS-1$
		message += Messages.getString("EmailFormatter.3"); //$NON-NLS-1$
		message += information;
		message += "\n\n"; //$NON-NLS-1$
		// When comp equals the text of key EmailFormatter.6, the text of EmailFormatter.7 is shown
		// instead; a null comp throws NullPointerException.
		message += Messages.getString("EmailFormatter.5") + (comp.equals(Messages.getString("EmailFormatter.6")) ? Messages.getString("EmailFormatter.7") : comp); //$NON-NLS-1$ //$NON-NLS-2$
		message += "\n\n"; //$NON-NLS-1$
		message += Messages.getString("EmailFormatter.9") + title; //$NON-NLS-1$
		message += "\n\n"; //$NON-NLS-1$
		message += Messages.getString("EmailFormatter.11"); //$NON-NLS-1$
		message += desc;
		message += "\n\n"; //$NON-NLS-1$
		message += "================================================="; //$NON-NLS-1$
		return message;
	}
}
