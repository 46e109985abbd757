/*
 * Reads one CSV text record by record with DSVLineReader, splits each record with
 * DSVLineTokenizer, and compares the whole list of records with the expected one.
 */
package com.miberex.daisho.core.dsv;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 6: the CSV contact import reads records with DSVLineReader and splits them with DSVLineTokenizer. */
public class DSVLineReaderTest {

	@Test
	public void recordsKeepQuotedLineBreaksAndSpanTheReadBuffer() throws Exception {
		// The 1100 x's make one record far longer than the others, and the record must still come
		// back as a single field.
		String longNote = String.join("", Collections.nCopies(1100, "x"));
		// The input mixes CRLF and LF line ends. It holds a quoted field that contains the
		// separator, a quoted field with an embedded newline and an empty line, and it ends
		// without a final line break. Per the expected list, the empty line becomes one empty
		// field and the unterminated last row is still returned.
		String csv = "name;note\r\n\"Smith; John\";\"two\nlines\"\r\n\r\n" + "Long;" + longNote + "\nlast;row";
		DSVLineReader reader = new DSVLineReader(new StringReader(csv));
		DSVLineTokenizer tokenizer = new DSVLineTokenizer(';', '"', '"', true, true);
		List<List<String>> records = new ArrayList<List<String>>();
		for (String line; (line = reader.readLine()) != null;)
			records.add(Arrays.asList(tokenizer.tokenize(line)));
		assertEquals(Arrays.asList(Arrays.asList("name", "note"), Arrays.asList("Smith; John", "two\nlines"),
				Arrays.asList(""), Arrays.asList("Long", longNote), Arrays.asList("last", "row")), records);
		// Once the input is exhausted, readLine returns null again rather than throwing.
		assertNull(reader.readLine());
	}
}
