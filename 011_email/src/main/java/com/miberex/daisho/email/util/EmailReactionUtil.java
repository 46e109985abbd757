/*
 * Builds the header block (From, To, Cc, Date, Subject) placed before a reply or a printed email,
 * and the reply and forward subject prefixes. Labels come from codeStringTable in the language set
 * in EmailPreferenceStore. For HTML mail, lines end in <br/>, rules are <hr/> and field values
 * have angle brackets escaped. Plain text uses CRLF and a dashed line instead.
 */
package com.miberex.daisho.email.util;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.pref.EmailPreferenceStore;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * Returns the reaction block that your typical email client puts in front of a reaction email.
 */
public class EmailReactionUtil {

	private static int MEDIUM = java.text.DateFormat.MEDIUM;
	/**
	 * Shared formatter with medium date and medium time style in the default locale, used by
	 * getDate for every header.
	 */
	private static DateFormat format = DateFormat.getDateTimeInstance(MEDIUM, MEDIUM);

	/**
	 * Replicate that reaction header that normal people's email clients have for their replies.
	 * 
	 * @param email
	 *            - The email being reacted to
	 * @return a block of text to be prepended to the reaction
	 */
	public static String getReactionHeader(DO_Mail email) {

		String lineEnd = "\r\n";
		String horizontalRule = "------------------------------------------";

		if (email.isHtml()) {
			lineEnd = "<br/>";
			horizontalRule = "<hr/>";
		}

		String from = codeStringTable(Part.FROM) + getFrom(email) + lineEnd;
		String to = codeStringTable(Part.TO) + getTo(email) + lineEnd;
		String cc = codeStringTable(Part.CC) + getCC(email)+ lineEnd;
		String date = "";
		// The received time is used when present, otherwise the sent time; if both are null,
		// getDate leaves the date empty.
		if (email.getReceived() != null) {
			date = codeStringTable(Part.DATE) + getDate(email.getReceived()) + lineEnd;
		} else {
			date = codeStringTable(Part.DATE) + getDate(email.getSent()) + lineEnd;
		}
		String subject = codeStringTable(Part.SUBJECT) + getSubject(email) + lineEnd;

		// Layout: two line ends, the rule, the five field lines, then two line ends; unlike
		// getHeader, no rule closes the block.
		return lineEnd + lineEnd + horizontalRule + lineEnd + from + to + cc + date + subject + lineEnd + lineEnd;
	}

	/**
	 * Builds the header block framed by horizontal rules that is put in front of an email when printing it.
	 * 
	 * @param email
	 *            - The email to build the header for
	 * @return a block of text to be prepended to the message
	 */
	public static String getHeader(DO_Mail email) {

		String lineEnd = "\r\n";
		// In plain text the rule carries its own line end so it stands on its own line; the HTML
		// <hr/> is a block element and needs none.
		String horizontalRule = "------------------------------------------" + lineEnd;

		if (email.isHtml()) {
			lineEnd = "<br/>";
			horizontalRule = "<hr/>";
		}

		String from = codeStringTable(Part.FROM) + getFrom(email) + lineEnd;
		String to = codeStringTable(Part.TO) + getTo(email) + lineEnd;
		String cc = codeStringTable(Part.CC) + getCC(email)+ lineEnd;
		String date = "";
		if (email.getReceived() != null) {
			date = codeStringTable(Part.DATE) + getDate(email.getReceived()) + lineEnd;
		} else {
			date = codeStringTable(Part.DATE) + getDate(email.getSent()) + lineEnd;
		}
		String subject = codeStringTable(Part.SUBJECT) + getSubject(email) + lineEnd;

		// The rule is repeated after Subject, so the fields are framed above and below.
		return lineEnd + horizontalRule + from + to + cc + date + subject + horizontalRule;
	}

	private static String getDate(GregorianCalendar date) {
		if (date != null) {
			return format.format(date.getTime());
		}
		return "";
	}

	/**
	 * Values are escaped only for HTML mail; getTo, getCC and getSubject follow the same pattern.
	 */
	private static String getFrom(DO_Mail email) {
		String from = email.getFrom();
		if (email.isHtml()) {
			from = prepForHtml(from);
		}
		return from;
	}

	private static String getTo(DO_Mail email) {
		String to = email.getTo();
		if (email.isHtml()) {
			to = prepForHtml(to);
		}
		return to;
	}

	private static String getCC(DO_Mail email) {
		String cc = email.getCc();
		if (email.isHtml()) {
			cc = prepForHtml(cc);
		}
		return cc;
	}

	private static String getSubject(DO_Mail email) {
		String subject = email.getSubject();
		if (email.isHtml()) {
			subject = prepForHtml(subject);
		}
		return subject;
	}

	private static String prepForHtml(String string) {
		if (string != null) {
			string = string.replaceAll(">", "&gt;");
			string = string.replaceAll("<", "&lt;");
		}
		else {
			string = "";
		}
		return string;
	}

	private enum Part {
		FROM, TO, DATE, SUBJECT, SENT, CC
	}

	// language: 0 = English, 1 = German, 2 = French
	private static String codeStringTable(Part part) {
		EmailPreferenceStore prefs = EmailPreferenceStore.getInstance();
		int language = prefs.getLanguageHeader();

		// Each inner switch returns for languages 0 to 2. For any other value it matches nothing,
		// and control falls through the following outer cases until default returns an empty
		// string, so the label is left out.
		switch (part) {

			case FROM:
				switch (language) {
				case 0:
					return "From: ";

				case 1:
					return "Von: ";

				case 2:
					return "De: ";
				}

			case TO:
				switch (language) {
					case 0:
						return "To: ";
	
					case 1:
						return "An: ";
	
					case 2:
						return "À: ";
				}

			case DATE:
				switch (language) {
				case 0:
					return "Date: ";

				case 1:
					return "Datum: ";

				case 2:
					return "Envoyé: ";
				}
			case SENT:
				switch (language) {
				case 0:
					return "Sent: ";

				case 1:
					return "Gesendet: ";

				case 2:
					return "Envoyé: ";
				}

			case SUBJECT:
				switch (language) {
				case 0:
					return "Subject: ";

				case 1:
					return "Betreff: ";

				case 2:
					return "Objet: ";
				}

			case CC:
				switch (language) {
				case 0:
					return "Cc: ";

				case 1:
					return "Cc: ";

				case 2:
					return "Cc: ";
				}


			default:
				return "";
		}
	}

	/**
	 * Language 1 gives AW:, and every other value, including 2, gives Re:.
	 */
	public static String getSubjectLineReplyPrefix() {
		int language = EmailPreferenceStore.getInstance().getLanguageHeader();
		switch (language) {
			case 1:
				return "AW: ";

			case 2:
				//add explicit case when needed
			case 0:
			default:
				return "Re: ";
		}
	}

	/**
	 * Language 1 gives WG:, 2 gives Tr:, and any other value gives Fwd:.
	 */
	public static String getSubjectLineForwardPrefix() {
		int language = EmailPreferenceStore.getInstance().getLanguageHeader();
		switch (language) {
			case 1:
				return "WG: ";

			case 2:
				return "Tr: ";
			case 0:
			default:
				return "Fwd: ";
		}
	}
}
