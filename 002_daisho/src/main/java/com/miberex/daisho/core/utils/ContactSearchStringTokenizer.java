/*
 * Splits a contact search string into terms. Outside double quotes, spaces separate trimmed words;
 * inside quotes the text, spaces included, forms one term. The constructor tokenizes at once and
 * the iterator walks the stored terms. For example, foo "a b" bar gives foo, a b and bar.
 */
package com.miberex.daisho.core.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactSearchStringTokenizer implements Iterable<String>{
	
	private final char DQUOTE = '"';
	private final char EMPTY_SPACE = ' ';
	
	private String main;
	List<String> results;

	public ContactSearchStringTokenizer(String main) {
		this.main = main;
		this.results = new ArrayList<String>();
		
		work();
	}
	
	public void work() {
		String currentString = "";
		boolean insideQuotes = false;
		
		for (int i=0; i<main.length(); i++) {
			char car = main.charAt(i);
			
			// A quote either closes the current term or opens a new one; text right before an
			// opening quote, as ab in ab"c", is kept as its own term.
			if (car == DQUOTE) {
				if (insideQuotes) {
					if (!currentString.isEmpty()) {
						results.add(currentString);
					}
					currentString = "";
					insideQuotes = false;
				}
				else {
					if (!currentString.isEmpty()) {
						results.add(currentString);
					}
					currentString = "";
					insideQuotes = true;
				}
			}
			else {
				if (!insideQuotes) {
					if (car == EMPTY_SPACE) {
						// Several spaces in a row add no empty terms, because blank text is
						// skipped.
						if (!currentString.trim().isEmpty()) {
							results.add(currentString.trim());
							currentString = "";
						}
					}
					else {
						currentString = currentString+car;
					}
				}
				else {
					currentString = currentString+car;
				}
			}
		}
		// An unclosed quote keeps the remaining text, untrimmed, as the last term.
		if (!currentString.isEmpty()) {
			results.add(currentString);
			currentString = "";
		}
	}

	public Iterator<String> iterator() {
		return results.iterator();
	}
	
	
}
