/*
 * Stand-in for the Funambol PIM library (outside code that no registry serves).
 * Reads a note from SIF-N XML.
 */
package com.funambol.common.pim.sif;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.funambol.common.pim.note.Note;

public class SIFNParser {

	private final InputStream in;

	public SIFNParser(InputStream in) {
		this.in = in;
	}

	public Note parse() throws SAXException, IOException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		Note note = new Note();
		note.getSubject().setPropertyValue(text(doc, "Subject"));
		note.getTextDescription().setPropertyValue(text(doc, "Body"));
		return note;
	}

	private static String text(Document doc, String name) {
		NodeList list = doc.getElementsByTagName(name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}
}
