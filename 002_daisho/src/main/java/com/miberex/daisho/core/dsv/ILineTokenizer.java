/*
 * Splits one line of text into an array of field strings.
 */
package com.miberex.daisho.core.dsv;

public interface ILineTokenizer {

	public String[] tokenize(String line);

}
