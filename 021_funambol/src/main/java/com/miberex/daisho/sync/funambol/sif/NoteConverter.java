/*
 * Converts between quick notes and the sync data cached in a mapping. That data is treated as SIF
 * note XML when its mime type is SIF_NOTE and as plain text otherwise. On reading, getNote takes
 * the mapping's cached data, parses it with getSIFNote, flattens the text with getNoteContent and
 * wraps it in a DO_QuickNote through toNote. On writing, updateNote reparses the old XML so its
 * other properties survive, swaps in the new text and serializes the note with getXML. Read
 * failures come back as a ParsingResult carrying an error rather than as an exception.
 */
package com.miberex.daisho.sync.funambol.sif;

import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.StringFunctions;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.util.ParsingError;
import com.miberex.daisho.sync.util.ParsingResult;
import com.funambol.common.pim.common.Property;
import com.funambol.common.pim.converter.ConverterException;
import com.funambol.common.pim.converter.NoteToSIFN;
import com.funambol.common.pim.note.Note;
import com.funambol.common.pim.sif.SIFNParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Functions to convert notes to and from SIF notes
 */
public class NoteConverter {

	private static final Logger log = Logger.getLogger(NoteConverter.class);

	/**
	 * Read once when the class loads, and then passed to every getXML conversion.
	 */
	private static final TimeZone TIMEZONE = TimeZone.getDefault();

	private static final String ENCODING = "UTF-8";

	/**
	 * Name of the JVM system property that getXML overrides for the length of one conversion.
	 */
	private static final String FILE_ENCODING = "file.encoding";

	public static ParsingResult<DO_QuickNote> getNote(ISyncItemMapping mapping) {
		// For a mapping in state UPDATED, the pending updated cache is parsed instead of the last
		// synced data, so the note shows the newest remote version.
		boolean isUpdate = mapping.getState() == ISyncItemMapping.SyncMapState.UPDATED;
		String data = isUpdate ? mapping.getUpdatedDataCache() : mapping
				.getDataCache();
		String type = mapping.getDataType();
		MimeType mimeType = MimeType.fromMimeType(type);
		return getNote(data, mimeType);
	}

	public static ParsingResult<DO_QuickNote> getNote(String string,
			MimeType mimeType) {
		if (mimeType == MimeType.SIF_NOTE) {
			try {
				Note note = getSIFNote(string);
				String noteContent = getNoteContent(note);
				return toNote(noteContent);
			} catch (Exception e) {
				ParsingError error = new ParsingError(Messages
						.getString("NoteConverter.0")); //$NON-NLS-1$
				ParsingError cause = new ParsingError(string);
				error.setCause(cause);
				return new ParsingResult<DO_QuickNote>(null, error);
			}
		} else {
			// Any mime type other than SIF_NOTE, including null, takes the string as the note text
			// unchanged, e.g. "Buy milk" becomes a note whose text is "Buy milk".
			return toNote(string);
		}
	}

	public static ParsingResult<DO_QuickNote> toNote(String string) {
		DO_QuickNote note = new DO_QuickNote();
		note.setText(string);
		return new ParsingResult<DO_QuickNote>(note);
	}

	/**
	 * Only the data cache is read and rewritten; the updated data cache of the mapping is left as
	 * it was.
	 */
	public static void updateNote(ISyncItemMapping mapping, String newContent) {
		String type = mapping.getDataType();
		MimeType mimeType = MimeType.fromMimeType(type);
		String data = mapping.getDataCache();
		data = updateNote(data, newContent, mimeType);
		mapping.setDataCache(data);
	}

	public static String updateNote(String oldData, String newContent,
			MimeType mimeType) {
		if (mimeType == MimeType.SIF_NOTE) {
			Note note = null;
			// Old XML is reparsed so that its other SIF properties are kept. Empty or unparsable
			// old data falls back to a fresh Note holding only the new text, with just a warning
			// logged.
			if (StringFunctions.notEmpty(oldData)) {
				try {
					note = getSIFNote(oldData);
				} catch (Exception e) {
					log.warn(Messages.getString("NoteConverter.1")); //$NON-NLS-1$
				}
			}
			if (note == null) {
				note = new Note();
			}
			note.getTextDescription().setPropertyValue(newContent);
			return getXML(note);
		} else {
			// Outside SIF the new content replaces the old data entirely.
			return newContent;
		}
	}

	/**
	 * The bytes are encoded as UTF-8, so non-ASCII text parses correctly only when the XML
	 * declares that encoding or none.
	 */
	public static Note getSIFNote(String xml) throws SAXException, IOException {
		byte[] buffer = xml.getBytes(ENCODING);
		ByteArrayInputStream bin = new ByteArrayInputStream(buffer);
		SIFNParser sifp = new SIFNParser(bin);
		return sifp.parse();
	}

	public static String getNoteContent(Note sifNote) {
		Property textDescription = sifNote.getTextDescription();
		String textDesc = textDescription.getPropertyValueAsString();
		// Null, empty or whitespace-only text all give the empty string.
		if ((textDesc == null) || textDesc.trim().isEmpty()) {
			return ""; //$NON-NLS-1$
		} else {
			// Remove \r & \n (replace with " ")
			textDesc = textDesc.replaceAll("\\r\\n|\\n\\r|\\n|\\r", " "); //$NON-NLS-1$ //$NON-NLS-2$
			// Each line break pair is matched as one unit before single breaks, so "a\r\nb\n"
			// becomes "a b " and the trim then drops the space a trailing break left, giving "a
			// b".
			textDesc = textDesc.trim();
			return textDesc;
		}
	}

	public static String getXML(Note sifNote) {
		try {
			// file.encoding is set to UTF-8 just for the conversion, and the previous value is put
			// back once convert returns.
			String oldEncoding = System.getProperty(FILE_ENCODING);
			System.setProperty(FILE_ENCODING, ENCODING);
			NoteToSIFN nts = new NoteToSIFN(TIMEZONE, ENCODING);
			String string = nts.convert(sifNote);
			System.setProperty(FILE_ENCODING, oldEncoding);
			return string;
		} catch (ConverterException e) {
			// Rethrown unchecked so that updateNote and its callers need not declare
			// ConverterException.
			throw new RuntimeException(e);
		}
	}
}
