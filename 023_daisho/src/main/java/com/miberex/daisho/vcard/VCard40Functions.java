/*
 * Builds vCard 4.0 properties for gender and telephones; the remaining builders return null. The
 * dataset overload of getTelephones walks the phone, mobile and fax lists in that order. It hands
 * each list to the per-list overload, which creates one Telephone per entry through getTelephone
 * and drops entries that the Telephone constructor rejects.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.interfaces.E_Contact_Gender_Type;
import com.miberex.daisho.vcard.parameters.TypeV21;
import com.miberex.daisho.vcard.properties.DaishoGroup;
import com.miberex.daisho.vcard.properties.Sex;

import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.parameter.Type;
import net.fortuna.ical4j.vcard.property.Telephone;

public class VCard40Functions {

    /**
     * The contact must be non-null. A null gender gives UNKNOWN, MALE gives MALE, and every other
     * gender value is written as FEMALE.
     */
    public static Property getSex (final DO_Contact contact) {

        E_Contact_Gender_Type gender = contact.getGender ();

        Sex.Type sex;

        if (gender == null) {
            sex = Sex.Type.UNKNOWN;
        }

        else {
            sex = gender == E_Contact_Gender_Type.MALE ? Sex.Type.MALE
                    : Sex.Type.FEMALE;
        }

        return new Sex (sex);
    }

    public static List<Telephone> getTelephones (DO_Dataset dataset,
            DaishoGroup tmp) {

        LinkedList<Telephone> tels = new LinkedList<Telephone> ();

        // Uses HOME for a private dataset and WORK otherwise. The number always comes from the
        // personal format, with no choice of the unformatted form. The dataset must be non-null.
        TypeV21 privacy = dataset.isPrivate () ? TypeV21.HOME : TypeV21.WORK;
        // add all of the phones in a dataset
        List<DO_Telephone> list = dataset
                .getTelephones (DO_Dataset.DatasetDetailType.PHONE);
        tels.addAll (getTelephones (tmp, list, privacy, TypeV21.VOICE));

        list = dataset.getTelephones (DO_Dataset.DatasetDetailType.MOBILE);
        tels.addAll (getTelephones (tmp, list, privacy, TypeV21.CELL));

        list = dataset.getTelephones (DO_Dataset.DatasetDetailType.FAX);
        tels.addAll (getTelephones (tmp, list, privacy, TypeV21.FAX));

        return tels;
    }

    public static List<Telephone> getTelephones (DaishoGroup group,
            List<DO_Telephone> list, Type location, Type type) {

        LinkedList<Telephone> tels = new LinkedList<Telephone> ();

        // The list must be non-null, because it is iterated without a check.
        for (DO_Telephone tel : list) {
            try {
                tels.add (getTelephone (tel, group, location, type));
            } catch (URISyntaxException e) {
                // A number rejected with URISyntaxException is printed to standard error and
                // skipped, so the result can be shorter than the input list.
                e.printStackTrace ();
            }
        }

        return tels;

    }

    public static Telephone getTelephone (DO_Telephone tel,
            DaishoGroup tmp, Type location, Type type) throws URISyntaxException {

        String phoneNumber = tel.getPersonalFormat ();

        // location and type become the property's parameters. For the default entry, ical4j's
        // Type.PREF is added after them, for example WORK, CELL, PREF.
        Telephone telephone = new Telephone (tmp, phoneNumber, location, type);

        if (tel.isDefault ()) {
            telephone.getParameters ().add (Type.PREF);
        }

        return telephone;
    }

    // --- Not supported v4.0

    public static Property getKind (DO_Contact contact) {
        // This builder and the ones that follow return null, so KIND, LANG, DDAY, BIRTH, DEATH,
        // FBURL, CALADRURI and CALURI are not written.
        return null;
    }

    public static Property getLanguage (DO_Contact contact) {
        return null;
    }

    public static Property getDDay (DO_Contact contact) {
        return null;
    }

    public static Property getBirth (DO_Contact contact) {
        return null;
    }

    public static Property getDeath (DO_Contact contact) {
        return null;
    }

    public static Property getFBUrl (DO_Contact contact) {
        return null;
    }

    public static Property getCalAdrUri (DO_Contact contact) {
        return null;
    }

    public static Property getCalUri (DO_Contact contact) {
        return null;
    }

}
