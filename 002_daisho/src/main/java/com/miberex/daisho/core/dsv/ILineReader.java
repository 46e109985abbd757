/*
 * Reads one line per call; shown implementations return null when exhausted.
 */
package com.miberex.daisho.core.dsv;

import java.io.IOException;

public interface ILineReader {

	public String readLine() throws IOException;

}
