/*
 * Splits a line into fields at each delimiter outside an escape region opened by escapeStartChar
 * and closed by escapeEndChar; escape chars stay in the field unless trimEscapeChars strips an
 * outer pair. Every delimiter yields a field, so "a,,b" gives [a, "", b] and an empty line gives
 * one empty field.
 */
package com.miberex.daisho.core.dsv;

import java.util.ArrayList;

public class DSVLineTokenizer implements ILineTokenizer {

	private final char delimiter;
	private final char escapeStartChar;
	private final char escapeEndChar;
	private final String escapeStartString;
	private final String escapeEndString;
	private final boolean trimWhitespace;
	private final boolean trimEscapeChars;


	public DSVLineTokenizer(char delimiter, char escapeStartChar, char escapeEndChar, boolean trimWhitespace, boolean trimEscapeChars){
		this.delimiter = delimiter;
		this.escapeStartChar = escapeStartChar;
		this.escapeEndChar = escapeEndChar;
		escapeStartString = new String(new char[]{escapeStartChar});
		escapeEndString = new String(new char[]{escapeEndChar});
		this.trimWhitespace = trimWhitespace;
		this.trimEscapeChars = trimEscapeChars;

	}

	@Override
	public String[] tokenize(String line) {
		char[] lineCharArray = line.toCharArray();
		ArrayList<String> tokens = new ArrayList<String>(100);
		StringBuilder buffer = new StringBuilder(100);
		boolean inEscape = false;

		// The end check is an else-if, so when both escape chars are the same, one occurrence
		// opens a region and the next one closes it.
		for(char ch : lineCharArray){
			if(!inEscape && ch == escapeStartChar){
				inEscape = true;

			}else if(inEscape && ch == escapeEndChar){
				inEscape = false;

			}

			if(!inEscape && ch == delimiter){
				addToken(buffer, tokens);

			}else{
				buffer.append(ch);

			}
		}

		addToken(buffer, tokens);

		return tokens.toArray(new String[0]);
	}

	private void addToken(StringBuilder buffer, ArrayList<String> tokens){
		String token = buffer.toString();
		String tmp;

		// With ',' and '"', the field ' "a,b" ' is trimmed and loses its outer quotes to become
		// a,b; spaces inside the quotes go only if trimWhitespace is set.
		if(token != null && !token.isEmpty()){

			if(trimEscapeChars){
				tmp = token.trim();

				if(tmp.length() > 1 && tmp.startsWith(escapeStartString) && tmp.endsWith(escapeEndString)){
					token = tmp.substring(1, tmp.length() - 1);

				}
			}

			if(trimWhitespace){
				token = token.trim();
			}
		}

		tokens.add(token);
		buffer.delete(0, buffer.length());
	}

}
