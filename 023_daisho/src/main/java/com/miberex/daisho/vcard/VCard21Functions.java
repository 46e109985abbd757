/*
 * Builds single ical4j vCard properties from the application's contact and dataset objects, with
 * one static method per property, so a caller that assembles a card asks for each property in
 * turn. Most builders return null when the source object is null or the relevant text is blank.
 * Many of them pass cleaned strings to adapter classes that create the actual property. Text
 * values first go through the private trim helper, so input made only of whitespace counts as
 * absent. The list builders for telephones, URLs and e-mail addresses walk a dataset's entries in
 * order and add TYPE parameters such as WORK, HOME, CELL or PREF to each property. The class keeps
 * no state apart from string constants.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.update.util.UpdateUtils;
import com.miberex.daisho.v.card.prefs.VCardVersion;
import com.miberex.daisho.vcard.adapter.AddressAdapter;
import com.miberex.daisho.vcard.adapter.FormattedNameAdapter;
import com.miberex.daisho.vcard.adapter.NameAdapter;
import com.miberex.daisho.vcard.adapter.NoteAdapter;
import com.miberex.daisho.vcard.adapter.OrgAdapter;
import com.miberex.daisho.vcard.adapter.RoleAdapter;
import com.miberex.daisho.vcard.adapter.TitleAdapter;
import com.miberex.daisho.vcard.parameters.TypeV21;
import com.miberex.daisho.vcard.properties.Mailer;
import com.miberex.daisho.vcard.properties.Telephones;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.UtcOffset;
import net.fortuna.ical4j.model.property.Geo;
import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.parameter.Type;
import net.fortuna.ical4j.vcard.property.Address;
import net.fortuna.ical4j.vcard.property.Agent;
import net.fortuna.ical4j.vcard.property.BDay;
import net.fortuna.ical4j.vcard.property.Email;
import net.fortuna.ical4j.vcard.property.Fn;
import net.fortuna.ical4j.vcard.property.Key;
import net.fortuna.ical4j.vcard.property.Logo;
import net.fortuna.ical4j.vcard.property.N;
import net.fortuna.ical4j.vcard.property.Note;
import net.fortuna.ical4j.vcard.property.Org;
import net.fortuna.ical4j.vcard.property.Photo;
import net.fortuna.ical4j.vcard.property.Revision;
import net.fortuna.ical4j.vcard.property.Role;
import net.fortuna.ical4j.vcard.property.Sound;
import net.fortuna.ical4j.vcard.property.Telephone;
import net.fortuna.ical4j.vcard.property.Title;
import net.fortuna.ical4j.vcard.property.Tz;
import net.fortuna.ical4j.vcard.property.Uid;
import net.fortuna.ical4j.vcard.property.Url;
import net.fortuna.ical4j.vcard.property.Version;

public class VCard21Functions {

    public static final String DATASET_GROUP_PREFIX = "DS";

    public static final String BUSINESS = "business";

    public static final String PRIVATE = "private";
    /**
     * Holds the text "true", taken from Boolean's own string form.
     */
    public static final String TRUE = String.valueOf (true);

    /**
     * For a non-null contact this always returns an FN property. A missing or blank full name
     * becomes an empty value rather than no property, unlike the optional builders below, which
     * return null. A null contact gives null.
     */
    public static Fn getFormattedName (final DO_Contact contact) {
        Fn fn = null;
        if (contact != null) {
            // The name is trimmed first, so a name made only of spaces also ends up as the empty
            // string.
            String formattedName = trim (contact.getFullName ());

            if (formattedName == null) {
                formattedName = "";
            }

            FormattedNameAdapter adp = new FormattedNameAdapter (formattedName);

            fn = adp.getFn ();
        }
        return fn;
    }

    /**
     * The five name parts are passed to NameAdapter untrimmed and possibly null, in the order
     * titleBeforeName, first, middle, last, titleAfterName. Handling of null parts is left to the
     * adapter.
     */
    public static N getN (DO_Contact contact) {
        N n = null;
        if (contact != null) {
            String title = contact.getTitleBeforeName ();
            String first = contact.getFirstName ();
            String middle = contact.getMiddleName ();
            String last = contact.getLastName ();
            String suffix = contact.getTitleAfterName ();

            NameAdapter adp = new NameAdapter (title, first, middle, last,
                    suffix);

            n = adp.getN ();
        }
        return n;
    }

    /**
     * Returns null when the contact or its birth date is missing. Otherwise the calendar's instant
     * is wrapped in an ical4j Date for BDAY.
     */
    public static BDay getBirthday (DO_Contact contact) {
        BDay bday = null;

        if (contact != null) {
            GregorianCalendar gc = contact.getBirthDateGregorian ();
            if (gc != null) {
                Date date = new Date (gc.getTime ());
                bday = new BDay (date);
            }
        }

        return bday;
    }

    /**
     * The product text for the MAILER property includes the running software version reported by
     * UpdateUtils.
     */
    public static Mailer getMailer () {
        String version = UpdateUtils.getSoftwareVersion ();
        return new Mailer ("Sample v" + version + " (www.examplevendor.example)");
    }

    /**
     * Uses the JVM default zone's offset at the current moment, so any daylight saving in effect
     * now is included. getOffset returns milliseconds, for example 3600000 for one hour ahead of
     * UTC, and that value is handed to UtcOffset.
     */
    public static Tz getTimeZone () {

        TimeZone tz = TimeZone.getDefault ();
        long offset = tz.getOffset (System.currentTimeMillis ());

        UtcOffset offsetICal4J = new UtcOffset (Long.valueOf (offset));
        Tz result = new Tz (offsetICal4J);

        return result;
    }

    /**
     * Looks up the contact's default business dataset and lets the dataset overload deal with a
     * null dataset. A null contact gives null.
     */
    public static Title getTitle (DO_Contact contact) {
        if (contact != null) {
            DO_Dataset dataset = contact.getDefaultBusinessDataset ();
            return getTitle (dataset);
        }
        return null;
    }

    /**
     * TITLE comes from the dataset's position text. A null dataset or a blank position yields
     * null, so no TITLE is written.
     */
    public static Title getTitle (DO_Dataset dataset) {

        Title title = null;

        if (dataset != null) {
            String titleString = trim (dataset.getPosition ());

            if (titleString != null) {
                TitleAdapter adp = new TitleAdapter (titleString);
                title = adp.getTitle ();
            }
        }

        return title;
    }

    /**
     * Uses the same lookup as getTitle(DO_Contact): the contact's default business dataset.
     */
    public static Role getRole (DO_Contact contact) {
        if (contact != null) {
            DO_Dataset dataset = contact.getDefaultBusinessDataset ();
            return getRole (dataset);
        }
        return null;
    }

    /**
     * Reads the same position field as getTitle, so when both builders are used, TITLE and ROLE
     * carry identical text.
     */
    public static Role getRole (DO_Dataset dataset) {
        Role role = null;

        if (dataset != null) {
            String roleString = trim (dataset.getPosition ());

            if (roleString != null) {
                RoleAdapter adp = new RoleAdapter (roleString);
                role = adp.getRole ();
            }
        }

        return role;
    }

    /**
     * NOTE is taken from the contact's personal comments after trimming. Blank comments give null.
     */
    public static Note getNote (DO_Contact contact) {
        Note note = null;

        if (contact != null) {
            String comment = trim (contact.getPersonalComments ());

            if (comment != null) {
                NoteAdapter na = new NoteAdapter (comment);
                note = na.getNote ();
            }
        }
        return note;
    }

    /**
     * REV is stamped with the contact's last-modified timestamp, converted to an ical4j Date.
     */
    public static Revision getRevision (DO_Contact contact) {
        Revision rev = null;

        if (contact != null) {

            GregorianCalendar gc = contact.getModifiedTimestamp ();
            Date date = new Date (gc.getTime ());

            rev = new Revision (date);
        }

        return rev;
    }

    /**
     * UID is the contact's own URI. A URISyntaxException is passed on to the caller rather than
     * caught.
     */
    public static Uid getUID (DO_Contact contact) throws URISyntaxException {
        Uid uid = null;

        if (contact != null) {
            URI uri = contact.toURI ();

            uid = new Uid (uri);
        }
        return uid;
    }

    /**
     * The VERSION value is the enum constant's toString text. A null version gives null.
     */
    public static Version getVersion (final VCardVersion version) {
        Version v = null;

        if (version != null) {
            v = new Version (version.toString ());
        }

        return v;
    }

    /**
     * Overload that builds ORG without a property group.
     */
    public static Org getOrg (DO_Dataset dataset) {
        return getOrg (dataset, null);
    }

    /**
     * ORG is built from company and department. If both are blank, an ORG with three empty
     * components is still returned, and the group is not applied. If only one is present, the
     * other is replaced by an empty string, so OrgAdapter never receives null. For example,
     * company "C" with a blank department calls OrgAdapter("C", "").
     */
    public static Org getOrg (DO_Dataset dataset, Group group) {

        Org org = null;

        if (dataset != null) {

            String company = trim (dataset.getCompany ());
            String department = trim (dataset.getDepartment ());

            if (company == null && department == null) {
                org = new Org (new String[] { "", "", "" });
            } else {

                if (company == null) {
                    company = "";
                }

                if (department == null) {
                    department = "";
                }

                OrgAdapter orgAdapter = new OrgAdapter (company, department);
                org = orgAdapter.getOrg (group);
            }
        }

        return org;
    }

    // ----- ADR

    /**
     * @param dataset
     *            The DO_Dataset containing the Address information.
     * @param group
     *            The group of the property. May be null.
     * @param isResi
     *            Whether the residential instead of the postal address is
     *            used.
     * @return A new Address property corresponding to the source DO_Dataset
     *         object, or null if the dataset is null or holds no address
     *         information.
     */
    public static Address getAddress (DO_Dataset dataset, Group group,
            boolean isResi) {
        // isResi selects the residential set of fields, otherwise the postal set. Both branches
        // take the country from the ...CountryDecode getter and share the checks in the string
        // overload.
        Address address = null;
        if (dataset != null) {
            if (isResi) {
                String postaladdress = dataset.getResidentialAddress ();
                String city = dataset.getResidentialCity ();
                String state = dataset.getResidentialState ();
                String zip = dataset.getResidentialZipcode ();
                String country = dataset.getResidentialCountryDecode ();
                address = getAddress (postaladdress, city, state, zip, country,
                        group);
            } else {
                String postaladdress = dataset.getPostalAddress ();
                String city = dataset.getPostalCity ();
                String state = dataset.getPostalState ();
                String zip = dataset.getPostalZipcode ();
                String country = dataset.getPostalCountryDecode ();
                address = getAddress (postaladdress, city, state, zip, country,
                        group);
            }
        }
        return address;
    }

    /**
     * All five parts are first trimmed to null when blank. An address is built only if street,
     * city, state or zipcode is present, so a country alone gives null. AddressAdapter receives
     * the zipcode before the state, which differs from this method's parameter order.
     */
    public static Address getAddress (String street, String city, String state,
            String zipcode, String country, Group group) {
        Address address = null;

        street = trim (street);
        city = trim (city);
        state = trim (state);
        zipcode = trim (zipcode);
        country = trim (country);

        // A missing country, or one starting with "--", is sent as an empty string, so the adapter
        // never gets null for it.
        if (country == null || country.startsWith ("--")) {
            country = "";
        }

        if (street != null || city != null || state != null || zipcode != null) {
            AddressAdapter adp = new AddressAdapter (street, city, zipcode,
                    state, country);

            address = adp.getAddress (group);
        }
        return address;
    }

    // --- TEL

    public static List<Telephone> getTels (DO_Dataset dataset, boolean isShort) {
        // Overload that builds telephones without a property group.
        return getTels (dataset, null, isShort);
    }

    /**
     * Returns null for a null dataset. Otherwise it returns a list, possibly empty, ordered as
     * phones, then mobiles, then faxes. Each entry gets HOME when the dataset is private and WORK
     * otherwise, plus VOICE, CELL or FAX according to its detail type.
     */
    public static List<Telephone> getTels (DO_Dataset dataset, Group group,
            boolean isShort) {
        List<Telephone> tels = null;

        if (dataset != null) {
            tels = new LinkedList<Telephone> ();

            Type privacy = dataset.isPrivate () ? TypeV21.HOME
                    : TypeV21.WORK;

            List<DO_Telephone> list = dataset
                    .getTelephones (DO_Dataset.DatasetDetailType.PHONE);
            tels.addAll (getTels (group, list, isShort, privacy,
                    TypeV21.VOICE));

            list = dataset.getTelephones (DO_Dataset.DatasetDetailType.MOBILE);
            tels.addAll (getTels (group, list, isShort, privacy, TypeV21.CELL));

            list = dataset.getTelephones (DO_Dataset.DatasetDetailType.FAX);
            tels.addAll (getTels (group, list, isShort, privacy, TypeV21.FAX));
        }

        return tels;
    }

    /**
     * Creates one Telephone per entry and appends the given Type parameters in argument order,
     * then PREF when the entry is the default. A null list gives an empty list. For example, a
     * default mobile in a business dataset ends up with WORK, CELL, PREF.
     */
    public static List<Telephone> getTels (Group group,
            List<DO_Telephone> list, boolean isShort, Type... type) {
        LinkedList<Telephone> result = new LinkedList<Telephone> ();

        if (list != null) {
            for (DO_Telephone tel : list) {
                Telephone telephone = getTel (tel, group, isShort);
                for (Type t : type) {
                    telephone.getParameters ().add (t);
                }

                if (tel.isDefault ()) {
                    telephone.getParameters ().add (TypeV21.PREF);
                }
                result.add (telephone);
            }
        }

        return result;
    }

    /**
     * isShort picks the personal display format; otherwise the unformatted number is used.
     * Telephones.create builds the property. A null entry gives null.
     */
    public static Telephone getTel (DO_Telephone tel, Group group,
            boolean isShort) {
        Telephone telephone = null;

        if (tel != null) {

            String phoneNumber = isShort ? tel.getPersonalFormat () : tel
                    .getUnformattedTelephoneNumber ();

            telephone = Telephones.create (group, phoneNumber);

        }

        return telephone;
    }

    // --- URLs

    public static List<Url> getUrls (final DO_Contact contact) {

        // URLs are collected in a fixed order: default business dataset, then default private
        // dataset, then every remaining dataset in the order returned by getAllDatasets.
        LinkedList<Url> urls = new LinkedList<Url> ();

        DO_Dataset dataset = contact.getDefaultBusinessDataset ();
        if (dataset != null) {
            urls.addAll (getUrls (dataset));
        }

        dataset = contact.getDefaultPrivateDataset ();
        if (dataset != null) {
            urls.addAll (getUrls (dataset));
        }

        List<DO_Dataset> datasets = contact.getAllDatasets ();
        // the default datasets are in the list too, and their URLs are added above
        datasets.remove (contact.getDefaultBusinessDataset ());
        // List.remove drops only the first element equal to each default dataset.
        datasets.remove (contact.getDefaultPrivateDataset ());

        for (DO_Dataset data : datasets) {
            urls.addAll (getUrls (data));
        }

        return urls;
    }

    /**
     * Converts each website of the dataset, and the result keeps the dataset's order.
     */
    public static List<Url> getUrls (DO_Dataset dataset) {
        List<DO_Website> websites = dataset.getWebsites ();

        LinkedList<Url> urls = new LinkedList<Url> ();
        for (DO_Website w : websites) {
            try {
                Url url = getUrl (w);
                urls.add (url);
            } catch (URISyntaxException e) {
                // websites with an invalid address are skipped
            }
        }

        return urls;
    }

    /**
     * Uses only the dataset's default website. A missing default gives null through
     * getUrl(DO_Website).
     */
    public static Url getUrl (final DO_Dataset dataset)
            throws URISyntaxException {
        return getUrl (dataset.getDefaultWebsite ());
    }

    /**
     * The address text is parsed as a java.net.URI without trimming. A string that URI rejects
     * throws URISyntaxException, which getUrls(DO_Dataset) catches.
     */
    public static Url getUrl (DO_Website website) throws URISyntaxException {
        Url result = null;

        if (website != null) {
            String urlSting = website.getWebsiteAddress ();
            URI uri = new URI (urlSting);
            result = new Url (uri);
        }
        return result;
    }

    // --- EMAIL

    public static List<Email> getEmails (DO_Dataset dataset) {
        // Overload that builds e-mails without a property group.
        return getEmails (dataset, null);
    }

    /**
     * E-mails keep the dataset's order. Entries whose address is blank are left out, and the
     * default address gets PREF.
     */
    public static List<Email> getEmails (DO_Dataset dataset, Group group) {
        LinkedList<Email> emails = new LinkedList<Email> ();

        for (DO_Email e : dataset.getEmails ()) {
            Email email = getEmail (e, group);
            if (email != null) {

                if (e.isDefault ()) {
                    email.getParameters ().add (TypeV21.PREF);
                }
                emails.add (email);
            }
        }

        return emails;
    }

    /**
     * A blank or missing address gives null, and getEmails filters these out.
     */
    public static Email getEmail (DO_Email email, Group group) {
        String emailAddr = trim (email.getEmailAddress ());
        Email result = null;

        if (emailAddr != null) {
            result = new Email (group, emailAddr);
        }

        return result;
    }

    // --- UTILITY

    private static String trim (String string) {

        // Shared normaliser that returns the trimmed text, or null for null, empty or
        // whitespace-only input. For example, "  a b " becomes "a b" and "   " becomes null, so
        // callers only need to test for null.
        if (string != null) {
            string = string.trim ();
            if (!string.isEmpty ()) {
                return string;
            }
        }

        return null;
    }

    // --- UNUSED V2.1

    public static Photo getPhoto (final DO_Contact contact) {
        // This builder and the ones that follow return null for every input, so no PHOTO, GEO,
        // LOGO, AGENT, SOUND or KEY property is produced.
        return null;
    }

    public static Geo getGeo (ArrayList<Property> props) {
        return null;
    }

    public static Logo getLogo (DO_Contact contact) {
        return null;
    }

    public static Agent getAgent (DO_Contact contact) {
        return null;
    }

    public static Sound getSound (DO_Contact contact) {
        return null;
    }

    public static Key getKey (final DO_Contact contact) {
        return null;
    }

}
