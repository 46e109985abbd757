package com.miberex.daisho.email.net.util;

import com.miberex.daisho.core.utils.Pair;

import java.util.Iterator;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.BCodec;
import org.apache.commons.codec.net.QCodec;

public class StringDecoder {

	/**
	 * Anything outside digits, ASCII letters, underscore, space, apostrophe, dot and the German
	 * umlauts and ß is stripped.
	 */
	public static final String ILLEGAL_CHAR_REGEX = "[^0-9a-zA-Z_ '\\.äöüÄÖÜß]";
	private static final String ISO_8859_1 = "ISO-8859-1";
	public static final String BASE_64 = "base64";

	/**
	 * Splits a header value into alternating plain and encoded-word tokens; the Boolean in each
	 * pair is true for an encoded word.
	 */
	private static class EncodedWordTokenizer implements
			Iterable<Pair<Boolean, String>>,
			Iterator<Pair<Boolean, String>> {

		private final char[] encodedChars;
		private int pointer = 0;

		public EncodedWordTokenizer(final String encodedString) {
			this.encodedChars = encodedString.toCharArray();
		}

		@Override
		public Iterator<Pair<Boolean, String>> iterator() {
			// Resets the cursor, so each for-each loop starts again from the first character.
			this.pointer = 0;
			return this;
		}

		@Override
		public boolean hasNext() {

			// Tokens remain while any character is left unread.
			return (this.pointer < this.encodedChars.length);

		}

		@Override
		public Pair<Boolean, String> next() {
			// The first two characters of a token decide its kind: "=?" starts an encoded word,
			// anything else starts plain text.
			boolean isEncoded = false;
			boolean initialState = true;
			int termination = 0;
			final StringBuilder sb = new StringBuilder();
			while (this.pointer < (this.encodedChars.length - 1)) {
				final char c1 = this.encodedChars[this.pointer];
				final char c2 = this.encodedChars[this.pointer + 1];
				if (initialState) {
					if (c1 == '=' && c2 == '?') {
						isEncoded = true;
					}
					initialState = false;
				}

				if (isEncoded) {
					sb.append(c1);
					if (c1 == '?') {
						termination++;
						// The word ends at the fourth '?' followed by '='. For example,
						// "=?ISO-8859-1?Q?abc?=" reaches that '?' after "abc".
						if (termination > 3 && c2 == '=') {
							sb.append(c2);
							this.pointer += 2;
							break;
						}
					}
				} else {
					// Plain text stops just before the next "=?", so the next call starts on the
					// encoded word.
					if (c1 == '=' && c2 == '?') {
						break;
					}
					sb.append(c1);
				}

				this.pointer++;
			}
			if (!isEncoded && this.pointer == this.encodedChars.length - 1) {
				sb.append(this.encodedChars[this.pointer]);
				this.pointer++;
			}

			String string = sb.toString();
			// A token of only whitespace becomes empty, so spaces between two adjacent encoded
			// words are dropped.
			if (string.trim().isEmpty()) {
				string = "";
			}
			return new Pair<Boolean, String>(isEncoded, string);
		}

		@Override
		public void remove() {
		}

	}
		
	/**
	 * Decodes any encoded words ("=?charset?encoding?text?=") contained in the
	 * passed String. Encoded words are decoded with the q-encoding if the
	 * character after the second '?' is 'q' or 'Q', otherwise with the Base64
	 * encoding. Words that cannot be decoded are kept as they are. A String
	 * without encoded words is returned unchanged.
	 * 
	 * @param string
	 *            String to check for encoding
	 * @return the decoded String
	 */
	public static String checkEncoding(String string) {
		if (string != null && string.contains("=?")) {
			final EncodedWordTokenizer tokenizer = new EncodedWordTokenizer(
					string);
			final StringBuilder sb = new StringBuilder(string.length()); 
			// Both codecs use ISO-8859-1 as their default charset.
			QCodec qCodec = new QCodec(ISO_8859_1);
			BCodec bCodec = new BCodec(ISO_8859_1);
			for (Pair<Boolean, String> pair : tokenizer) {
				boolean encoded = pair.getE1();
				String decodedString = pair.getE2();
				if (encoded) {
					// A word that fails to decode is appended unchanged.
					if (qEncoded(decodedString)) {
						try {
							decodedString = qCodec.decode(decodedString);
						} catch (DecoderException e) {
							e.printStackTrace();
						}
					} else {
						try {
							decodedString = bCodec.decode(decodedString);
						} catch (DecoderException e) {
							e.printStackTrace();
						}
					}		
				}
				sb.append(decodedString);
				
			}
			string = sb.toString();
		}
		return string;
	}

	/**
	 * Returns the input unchanged if BCodec cannot decode it.
	 */
	public static String decodeBase64(String decodee) {
		BCodec bCodec = new BCodec(ISO_8859_1);
		try {
			decodee = bCodec.decode(decodee);
			return decodee;
		} catch (DecoderException e) {
			return decodee;
		}

	}

	/**
	 * Returns true if the character following the second '?' of the encoded
	 * word is 'q' or 'Q'.
	 * 
	 * @param decodedString
	 * @return true if the word is q-encoded
	 */
	private static boolean qEncoded(final String decodedString) {

		char[] df = decodedString.toCharArray();

		boolean qCodeDetected = false;

		// The character after the second '?' names the encoding; a word with fewer than two '?'
		// counts as not Q.
		for (int i = 0; i < df.length - 1; i++) {
			char c = df[i];
			if (c == '?') {
				if (qCodeDetected) {
					c = df[i + 1];
					if (c == 'q' || c == 'Q') {
						return true;
					} else {
						return false;
					}

				} else {
					qCodeDetected = true;
				}

			}
		}

		return false;
	}
	
	/**
	 * Remove any illegal character as defined by the regex. Returns a new String
	 * with the characters removed. 
	 * The original String is not changed
	 * 
	 * @param stringToStrip
	 * @return new String less any illegal character based on the regex
	 */
	public static String stripIllegalCharacters(String stringToStrip) {
		if(stringToStrip != null) {
			return stringToStrip.replaceAll(ILLEGAL_CHAR_REGEX, "");
		}
		return stringToStrip;
	}	

}
