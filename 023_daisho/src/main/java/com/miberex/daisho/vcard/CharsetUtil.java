/*
 * Reads a vCard file as text in the charset the card itself declares. getCharset(File) first reads
 * the whole file in the platform default charset and takes the value of the first CHARSET
 * parameter, falling back to UTF-8 when there is none. getVCardString then reads the file a second
 * time through that charset. Both reads go through getFileString, which joins the lines with CRLF.
 */
package com.miberex.daisho.vcard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CharsetUtil {

	public final static String ISO_8859_1="ISO-8859-1";
	public final static String UTF_8="UTF-8";
	public final static String DEFAULT_CHARSET=UTF_8;
	private final static String CHARSET="CHARSET";
	private final static char EQUALS='=';
	private final static char COLON=':';
	private final static char SEMI_COLON=';';
	/**
	 * getFileString appends this after every line, including the last, so any mix of line endings
	 * comes back as CRLF.
	 */
	private final static String NEWLINE="\r\n";
	
	// Reads a vCard file with the charset it declares.
	public static String getVCardString(File file)
	throws IOException {
		
		// The file is opened twice: once to find the charset and once to decode with it.
		String charSet=getCharset(file);
		InputStream in=new FileInputStream(file);
		InputStreamReader reader=new InputStreamReader(in, charSet);
		return getFileString(reader);
	}
	
	public static String getCharset(File file)
	throws IOException {
		
		InputStream in=new FileInputStream(file);
		InputStreamReader reader=new InputStreamReader(in);
		String vcardString=getFileString(reader);
		String charset=getCharset(vcardString);
		if (charset==null) charset=DEFAULT_CHARSET;
		return charset;
	}
	
	/**
	 * If reading fails, this prints the stack trace and returns null instead of throwing.
	 */
	private static String getFileString(InputStreamReader reader) {
		
		StringBuilder sb=new StringBuilder();
		try {
			BufferedReader br=new BufferedReader(reader);
			String newLine="";
			while ((newLine=br.readLine())!=null) {
				sb.append(newLine);
				sb.append(NEWLINE);
			}
			br.close();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The value runs from just after the first '=' that follows the first "CHARSET" up to the
	 * nearer of the next ':' or ';'. For example, "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:x"
	 * gives "UTF-8", and "TEL;CHARSET=ISO-8859-1:1" gives "ISO-8859-1". Returns null when no
	 * CHARSET appears.
	 */
	private static String getCharset(String fileString) {
		
		int pos=fileString.indexOf(CHARSET);
		if (pos>-1) {
			int posStart=fileString.indexOf(EQUALS,pos)+1;
			int posColon=fileString.indexOf(COLON,pos);
			int posSemiColon=fileString.indexOf(SEMI_COLON,pos);
			int posEnd;
			if (posColon<0) posEnd=posSemiColon;
			else if (posSemiColon<0) posEnd=posColon;
			else posEnd=Math.min(posColon,posSemiColon);
			return fileString.substring(posStart, posEnd);
		}
		return null;
	}
	
}
