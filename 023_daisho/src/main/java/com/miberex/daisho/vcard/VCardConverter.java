/*
 * Converts between vCard text, ical4j VCard objects and DO_Contact objects. Reading splits the
 * text into single cards with VCardSplitter, parses each card with DaishoVCardBuilder, and maps
 * each one to a contact with VCardToContactConverter. Writing picks a builder for version 2.1, 3.0
 * or 4.0 and serialises the card with VCardOutputter to a stream, a writer, a string or a UTF-8
 * temporary file. toParsingResult wraps the read path and reports failures as a ParsingError
 * instead of throwing.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.sync.util.ParsingError;
import com.miberex.daisho.sync.util.ParsingResult;
import com.miberex.daisho.v.card.prefs.VCardPreferenceStore;
import com.miberex.daisho.v.card.prefs.VCardVersion;
import com.miberex.daisho.vcard.importing.VCardSplitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.VCardOutputter;

public class VCardConverter {

    /**
     * Only the first card in the text is converted. Any exception, including the
     * IndexOutOfBoundsException thrown when no card is found, becomes a result with a null
     * contact.
     */
    public static ParsingResult<DO_Contact> toParsingResult (String string) {
        try {
            VCard vcard = readFirst (string);
            DO_Contact contact = toContact (vcard);

            return new ParsingResult<DO_Contact> (contact);

        }

        catch (Exception e) {
            // The inner error carries the whole input text, and the outer error carries the
            // exception message with the inner error as its cause.
            ParsingError cause = new ParsingError (string);
            ParsingError ex = new ParsingError (e.getMessage (), cause);
            return new ParsingResult<DO_Contact> (null, ex);
        }

    }

    // --- VCards Read ---------------------------------------

    public static List<VCard> read (File file) throws IOException,
            ParserException {
        // CharsetUtil reads the file into a string before the same splitting and parsing as the
        // string overload.
        String string = CharsetUtil.getVCardString (file);
        return read (string);
    }

    public static VCard readFirst (String string) throws IOException,
            ParserException {
        List<VCard> list = read (string);
        // Throws IndexOutOfBoundsException when the text contains no card.
        return list.get (0);
    }

    public static List<VCard> read (String string) throws IOException,
            ParserException {

        VCardSplitter splitter = new VCardSplitter (string);
        List<String> strings = splitter.getVCards ();

        return toVCardList (strings);
    }

    /**
     * Parsing stops at the first card that fails, with its exception; no partial list is returned.
     */
    private static List<VCard> toVCardList (List<String> strings)
            throws IOException, ParserException {
        List<VCard> result = new ArrayList<VCard> ();
        for (String vcard : strings) {
            VCard card = toVCard (vcard);
            result.add (card);
        }
        return result;
    }

    private static VCard toVCard (String string) throws IOException,
            ParserException {
        StringReader reader = new StringReader (string);
        // Each card is parsed from its own reader and builder.
        DaishoVCardBuilder builder = new DaishoVCardBuilder (reader);

        return builder.build ();
    }

    // --- Contacts from VCards ---------------------------------------

    public static List<DO_Contact> toContactList (List<VCard> vcards)
            throws IOException, ParserException {
        // Converts the cards in input order, and each contact passes through toContact, including
        // its updateDefaults call.
        List<DO_Contact> contacts = new ArrayList<DO_Contact> ();
        for (VCard vcard : vcards) {
            DO_Contact contact = toContact (vcard);
            contacts.add (contact);
        }
        return contacts;
    }

    public static DO_Contact toContact (final VCard vcard) {
        VCardToContactConverter vcc = new VCardToContactConverter (vcard);
        DO_Contact result = vcc.getContact ();
        // updateDefaults is called on every converted contact before it is returned.
        result.updateDefaults ();

        return result;
    }

    // --- VCards from Contacts ---------------------------------------

    public static VCard toVCard (final DO_Contact contact) {
        // The version comes from the shared preference store, so the output format follows that
        // setting.
        VCardPreferenceStore vpref = VCardPreferenceStore.getInstance ();
        VCardVersion version = vpref.getVcardVersion ();

        return toVCard (contact, version);
    }

    public static VCard toVCard (final DO_Contact contact, VCardVersion version) {
        // v40 and v30 have their own builders; every other version falls through to the 2.1
        // builder.
        switch (version) {
            case v40:
                return new ContactToVCard40 (contact).getVCard ();
            case v30:
                return new ContactToVCard30 (contact).getVCard ();
            default:
                return new ContactToVCard21 (contact).getVCard ();
        }

    }

    // --- VCards IO ---------------------------------------

    /**
     * Writes a vCard to the given stream.
     * 
     * @param vcard
     *            vCard to output
     * @param out
     *            {@link OutputStream} to write to
     * @throws IOException
     *             where an error occurs writing to the stream
     * @throws ValidationException
     *             where the vCard is invalid
     */
    public static void write (VCard vcard, OutputStream out)
            throws IOException, ValidationException {
        // Passing false turns off the outputter's validation of the card before writing.
        VCardOutputter outputter = new VCardOutputter (false);
        outputter.output (vcard, out);
    }

    public static void write (VCard vcard, Writer writer) throws IOException,
            ValidationException {
        VCardOutputter outputter = new VCardOutputter (false);
        outputter.output (vcard, writer);
    }

    /**
     * Serialises the card into memory through the Writer overload and returns the text.
     */
    public static String toString (VCard vcard) throws IOException,
            ValidationException {
        StringWriter writer = new StringWriter ();
        write (vcard, writer);

        return writer.toString ();
    }

    // --- File VCardconversions

    public static File toTemporaryFile (final DO_Contact contact)
            throws IOException, ValidationException {

        String fileName = contact.getFullName ();
        // Whitespace and dots are stripped from the full name, so "A. B" becomes "AB" and the file
        // is "AB.vcf". A name made only of these characters falls back to "vcard.vcf".
        fileName = fileName.replaceAll ("\\s|\\.", "");

        if (fileName.isEmpty ()) {
            fileName = "vcard";
        }

        fileName = fileName + ".vcf";

        // The file is created in the temp folder; an existing file of the same name is overwritten.
        File file = new File (System.getProperty ("java.io.tmpdir"), fileName);

        // The file is deleted when the JVM exits normally.
        file.deleteOnExit ();

        VCard vcard = toVCard (contact);

        FileOutputStream fout = new FileOutputStream (file);
        // The file is written as UTF-8 whatever the platform's default encoding is. Closing the
        // writer also closes the underlying file stream.
        OutputStreamWriter writer = new OutputStreamWriter (fout, "UTF-8");

        write (vcard, writer);
        writer.close ();
        return file;
    }

}
