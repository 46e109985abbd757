/*
 * Stand-in for the Funambol PIM library (outside code that no registry serves).
 * Writes a note as SIF-N XML (&lt;note&gt;&lt;SIFVersion/&gt;&lt;Subject/&gt;&lt;Body/&gt;&lt;/note&gt;).
 */
package com.funambol.common.pim.converter;

import java.io.StringWriter;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.funambol.common.pim.note.Note;

public class NoteToSIFN {

	private final String charset;

	public NoteToSIFN(TimeZone timezone, String charset) {
		this.charset = charset == null ? "UTF-8" : charset;
	}

	public String convert(Object object) throws ConverterException {
		Note note = (Note) object;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("note");
			doc.appendChild(root);
			add(doc, root, "SIFVersion", "1.1");
			add(doc, root, "Subject", note.getSubject().getPropertyValueAsString());
			add(doc, root, "Body", note.getTextDescription().getPropertyValueAsString());
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, charset);
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e) {
			throw new ConverterException(e.getMessage(), e);
		}
	}

	private static void add(Document doc, Element root, String name, String value) {
		Element element = doc.createElement(name);
		element.setTextContent(value == null ? "" : value);
		root.appendChild(element);
	}
}
