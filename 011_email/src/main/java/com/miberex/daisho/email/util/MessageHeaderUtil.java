/*
 * Prepares an HTML message to sit under a header. It keeps only the body content, adds a break
 * after each paragraph, puts the header first and wraps the result in a div with class daisho.
 * append also indents the body in a bordered blockquote.
 */
package com.miberex.daisho.email.util;

public class MessageHeaderUtil {

	private static final String OPEN_BODY_REGEX = "<body";
	private static final String CLOSE_BODY_REGEX = "</body>";
	private static final String SPLIT_REGEX = "<body>";

	public static String appendForPrinting(String header, String message) {
	 
		String ret = new String(message);

		// Example: <html><body class=x>Hi</body></html> becomes <html><body>
		// class=x>Hi<body></html> and splits into <html>, class=x>Hi and </html>. Cutting through
		// the first > leaves Hi. A bare <body> gives >Hi and the same result.
		if (ret.contains(OPEN_BODY_REGEX) && ret.contains(CLOSE_BODY_REGEX)) {
			ret = ret.replaceAll(OPEN_BODY_REGEX, SPLIT_REGEX);
			ret = ret.replaceAll(CLOSE_BODY_REGEX, SPLIT_REGEX);
			ret = ret.split(SPLIT_REGEX)[1];
			ret = ret.substring(ret.indexOf('>') + 1);
		}
		
		ret = ret.replaceAll("</p>", "</p><br/>");
		
		ret = header + "<br/>" + ret;		
		ret = "<div class = \"daisho\">" + ret + "</div>";
		
		return ret;
	}

	
	public static String append(String reactionHeader, String message) {

		String ret = new String(message);

		if (ret.contains(OPEN_BODY_REGEX) && ret.contains(CLOSE_BODY_REGEX)) {
			ret = ret.replaceAll(OPEN_BODY_REGEX, SPLIT_REGEX);
			ret = ret.replaceAll(CLOSE_BODY_REGEX, SPLIT_REGEX);
			ret = ret.split(SPLIT_REGEX)[1];
			ret = ret.substring(ret.indexOf('>') + 1);
		}
		
		ret = ret.replaceAll("</p>", "</p><br/>");

		ret = "<blockquote style=\"border-left: 2px solid silver; margin: 0px 0px 0px 2ex; padding-left: 2ex;\">" + ret
				+ " </blockquote>";
		ret = reactionHeader + "<br/>" + ret;
		

		ret = "<div class = \"daisho\">" + ret + "</div>";

		return ret;
	}

}
