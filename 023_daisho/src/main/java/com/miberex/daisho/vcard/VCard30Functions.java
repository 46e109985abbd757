/*
 * Supplies properties specific to vCard 3.0: a PRODID built from the software version and the
 * default locale's language, plus a set of builders that return null for every input.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.update.util.UpdateUtils;

import java.util.Locale;

import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.property.ProdId;

public class VCard30Functions {

    public static final String PRODID_OWNER = "-//EXAMPLE VENDOR//SAMPLE v";

    public static ProdId setProdid (final DO_Contact contact) {
        // software version
        String version = UpdateUtils.getSoftwareVersion ();

        // language of the default locale
        String country = Locale.getDefault ().getLanguage ().toUpperCase ();

        // Joins the owner prefix, the version, "//" and the upper-cased language code. For
        // example, version "3.2" with language "de" gives the prefix followed by "3.2//DE".
        String identifier = PRODID_OWNER + version + "//" + country;

        return new ProdId (identifier);
    }

    // --- NOT SUPPORTED V3.0

    public static Property getSource (final DO_Contact contact) {
        // This builder and the ones that follow return null, so SOURCE, NAME, PROFILE, CATEGORIES,
        // CLASS, NICKNAME and SORT-STRING are not written.
        return null;
    }

    public static Property setName (final DO_Contact contact) {
        return null;
    }

    public static Property setProfile (final DO_Contact contact) {
        return null;
    }

    public static Property setCategories (final DO_Contact contact) {
        return null;
    }

    public static Property setClass (final DO_Contact contact) {
        return null;
    }

    public static Property setNickname (final DO_Contact contact) {
        return null;
    }

    public static Property setSortString (final DO_Contact contact) {
        return null;
    }

}
