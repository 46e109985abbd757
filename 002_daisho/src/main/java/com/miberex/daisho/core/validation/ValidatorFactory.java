package com.miberex.daisho.core.validation;

import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Color;

/**
 * Validators for the text fields that take an e-mail address, a website or a Skype name. Each
 * checks the whole text; an empty text is not valid.
 */
public class ValidatorFactory {

	/**
	 * Background of a field whose text is not valid.
	 */
	public static final Color INVALID_COLOR = new Color(255, 213, 213);

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+"); //$NON-NLS-1$
	private static final Pattern WEBSITE = Pattern
			.compile("(?i)((https?|ftp)://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?([/?#]\\S*)?"); //$NON-NLS-1$
	/**
	 * Either a "live:" name or 6 to 32 characters starting with a letter.
	 */
	private static final Pattern SKYPE = Pattern.compile("live:[\\w.-]+|[a-zA-Z][\\w.,-]{5,31}"); //$NON-NLS-1$

	public static IValidationDelegate getEmailAddressValidator() {
		// Patterns are compiled once and shared; Pattern is thread-safe and each check gets its
		// own Matcher.
		return new PatternValidator(EMAIL);
	}

	public static IValidationDelegate getWebsiteAddressValidator() {
		return new PatternValidator(WEBSITE);
	}

	public static IValidationDelegate getSkypeValidator() {
		return new PatternValidator(SKYPE);
	}

	private static class PatternValidator implements IValidationDelegate {

		private final Pattern pattern;

		PatternValidator(Pattern pattern) {
			this.pattern = pattern;
		}

		public boolean validate(String text) {
			// null gives false instead of throwing.
			return text != null && pattern.matcher(text).matches();
		}
	}
}
