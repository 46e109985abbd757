/*
 * Checks that Html2PlainText.convert turns HTML into laid-out plain text and leaves tag-free text
 * alone. Also checks that HtmlUtils.prependHtml and appendHtml merge a fragment into an HTML
 * mail's body before or after the existing content.
 */
package com.miberex.daisho.html2plain;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: plain text of HTML mails and notes; the reply and signature merge of HTML. */
public class HtmlConversionTest {

	@Test
	public void convertKeepsTheTextLayoutOfBlocksListsAndTables() {
		String html = "<html><head><title>t</title></head><body><p>Hello&nbsp;World</p><p>Second <b>bold</b></p>"
				+ "<ul><li>one</li><li>two</li></ul><table><tr><td>a</td><td>b</td></tr></table>"
				+ "<div>line<br>break</div><hr><script>var x = 1;</script>&lt;end&gt; &amp;</body></html>";
		// The expected text shows the layout rules: list items start with "*", table cells with a
		// tab, and the title and script text are dropped. Entities are decoded, and the rule's
		// dashes follow "break" directly, without a newline.
		assertEquals("Hello World\nSecond bold\n*one\n*two\n\ta\tb\nline\nbreak"
				+ "--------------------------------------------\n<end> &", Html2PlainText.convert(html));
		// Input without any markup comes back unchanged.
		assertEquals("plain text", Html2PlainText.convert("plain text"));
		// Several blank lines between paragraphs collapse to one empty line, and trailing newlines
		// are dropped.
		assertEquals("a\n\nb", Html2PlainText.convert("<p>a</p>\n\n\n\n<p>b</p>\n\n"));
	}

	@Test
	public void replyHeaderGoesBeforeAndSignatureAfterTheBody() throws Exception {
		String mail = "<html><body><p>Original</p></body></html>";
		// The prepended fragment is wrapped in one div that becomes the first child of the body,
		// ahead of the original paragraph.
		String reply = HtmlUtils.nodeToString(HtmlUtils.prependHtml("<p>On Monday</p><p>you wrote</p>", mail));
		assertTrue(reply, reply.matches("(?s).*<body><div><p>On Monday</p><p>you wrote</p></div><p>Original</p></body>.*"));
		String signed = HtmlUtils.nodeToString(HtmlUtils.appendHtml("<p>Ada</p>", mail));
		assertTrue(signed, signed.matches("(?s).*<body><p>Original</p><div><p>Ada</p></div></body>.*"));
		// The stray closing tag ends the wrapping div after the first paragraph, so the rest of
		// the fragment lands after that div as a sibling inside the body.
		String twoParts = HtmlUtils.nodeToString(HtmlUtils.appendHtml("<p>Ada</p></div><p>Phone</p>", mail));
		assertTrue(twoParts, twoParts.matches("(?s).*<body><p>Original</p><div><p>Ada</p></div><p>Phone</p></body>.*"));
		// findNode returns null when the parsed document has no element of that name.
		assertNull(HtmlUtils.findNode("table", HtmlUtils.parseHtml(mail).getNode()));
	}
}
