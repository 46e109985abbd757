/*
 * Applies the accepted field-level decisions of a sync merge to both a DO_Contact and a
 * MutableVCard. applyFieldMergeData walks the list and skips entries whose update was not
 * accepted. For each remaining entry it dispatches on the field to a private three-argument
 * updater, which first changes the contact through the public two-argument overload of the same
 * name and then patches the vcard. Name parts, note and birthday go onto the contact itself, and
 * company, department, title and role onto the default business dataset. Address parts go into a
 * dataset chosen by the home/work parameter and by Levenshtein closeness, while emails, phones and
 * URLs are looked up by value among dataset dependents and then edited, created or deleted.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.utils.LevenshteinDistance;
import com.miberex.daisho.sync.model.FieldMergeData;
import com.miberex.daisho.vcard.MutableVCard;
import com.miberex.daisho.vcard.adapter.AddressAdapter;
import com.miberex.daisho.vcard.adapter.EmailAdapter;
import com.miberex.daisho.vcard.adapter.TelephoneAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.property.Address;
import net.fortuna.ical4j.vcard.property.BDay;
import net.fortuna.ical4j.vcard.property.Email;
import net.fortuna.ical4j.vcard.property.Org;
import net.fortuna.ical4j.vcard.property.Telephone;
import net.fortuna.ical4j.vcard.property.Url;

/**
 * Utility class that can apply modifications from a ContactMergeData object
 * to a DO_Contact object.
 *
 */
public class ContactMergeUtil {

    /**
     * Each address-part updater changes the contact's dataset first and then hands the vcard the
     * original Address together with the new string for that one component. The original may be
     * null when the address is new, and that null is passed on unchanged.
     */
    private static void updateStreet(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateStreet(newContact, data);
        Address originalData = (Address) data.getOriginalData();
        vcard.replaceStreet(originalData, data.getUpdatedString());
    }

    private static void updateCity(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateCity(newContact, data);
        Address originalData = (Address) data.getOriginalData();
        vcard.replaceCity(originalData, data.getUpdatedString());
    }

    private static void updateZip(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateZip(newContact, data);
        Address originalData = (Address) data.getOriginalData();
        vcard.replaceZip(originalData, data.getUpdatedString());
    }

    private static void updateRegion(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateRegion(newContact, data);
        Address originalData = (Address) data.getOriginalData();
        vcard.replaceRegion(originalData, data.getUpdatedString());
    }

    private static void updateCountry(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateCountry(newContact, data);
        Address originalData = (Address) data.getOriginalData();
        vcard.replaceCountry(originalData, data.getUpdatedString());
    }

    /**
     * URL, email and telephone updaters swap whole properties in the card: either side may be
     * null, covering an added or a removed value, and the public overload handles those cases on
     * the contact side.
     */
    private static void updateUrl(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateUrl(newContact, data);
        Url originalField = (Url) data.getOriginalData();
        Url newField = (Url) data.getUpdatedData();
        vcard.replaceUrl(originalField, newField);
    }

    private static void updateEmail(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateEmail(newContact, data);
        Email originalField = (Email) data.getOriginalData();
        Email newField = (Email) data.getUpdatedData();
        vcard.replaceEmail(originalField, newField);
    }

    private static void updateTelephone(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateTelephone(newContact, data);
        Telephone originalField = (Telephone) data.getOriginalData();
        Telephone newField = (Telephone) data.getUpdatedData();
        vcard.replaceTelephone(originalField, newField);
    }

    /**
     * Title, role and note are handed to the card as the new string only, with no original
     * property to locate.
     */
    private static void updateTitle(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateTitle(newContact, data);
        vcard.replaceTitle(data.getUpdatedString());
    }

    private static void updateRole(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateRole(newContact, data);
        vcard.replaceRole(data.getUpdatedString());
    }

    private static void updateNote(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateNote(newContact, data);
        vcard.replaceNote(data.getUpdatedString());
    }

    /**
     * The updated BDay may be null, and the public overload then clears the contact's birth date.
     */
    private static void updateBirthday(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateBirthday(newContact, data);
        BDay birthday = (BDay)data.getUpdatedData();
        vcard.replaceBirthday(birthday);
    }

    private static void updateTitleBeforeName(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateTitleBeforeName(newContact, data);
        vcard.replaceTitleBeforeName(data.getUpdatedString());
    }

    private static void updateFirstName(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateFirstName(newContact, data);
        vcard.replaceFirstName(data.getUpdatedString());
    }

    private static void updateMiddleName(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateMiddleName(newContact, data);
        vcard.replaceMiddleName(data.getUpdatedString());
    }

    private static void updateLastName(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateLastName(newContact, data);
        vcard.replaceLastName(data.getUpdatedString());
    }

    private static void updateTitleAfterName(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateTitleAfterName(newContact, data);
        vcard.replaceTitleAfterName(data.getUpdatedString());
    }

    /**
     * Company and department both pass the ORG property pair, because one ical4j Org property
     * carries the organization name together with its units.
     */
    private static void updateCompany(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateCompany(newContact, data);
        vcard.replaceCompany((Org)data.getOriginalData(), (Org)data.getUpdatedData());
    }

    private static void updateDepartment(DO_Contact newContact, MutableVCard vcard, ContactFieldMergeData data) {
        updateDepartment(newContact, data);
        vcard.replaceDepartment((Org)data.getOriginalData(), (Org)data.getUpdatedData());
    }
    
    /**
     * Every entry is cast to ContactFieldMergeData, so any other FieldMergeData subtype in the
     * list throws ClassCastException. Entries are applied in list order, so two accepted entries
     * for the same contact attribute leave the later value in place.
     */
    public static void applyFieldMergeData(DO_Contact newContact, MutableVCard mutableVcard, List<FieldMergeData> fields) {
        
        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
            FieldMergeData currField = (FieldMergeData) iter.next();
            ContactFieldMergeData currData = (ContactFieldMergeData) currField;
            if (currData.isAcceptUpdate()) {
                // Switching on a null field throws NullPointerException, and field values without
                // a case here are accepted but change nothing.
                switch (currData.getField()) {
                    case TBN:
                        updateTitleBeforeName(newContact, mutableVcard, currData);
                        break;
                    case FN:
                        updateFirstName(newContact, mutableVcard, currData);
                        break;
                    case MN:
                        updateMiddleName(newContact, mutableVcard, currData);
                        break;
                    case LN:
                        updateLastName(newContact, mutableVcard, currData);
                        break;
                    case TAN:
                        updateTitleAfterName(newContact, mutableVcard, currData);
                        break;
                    // TEL, MOB and FAX share one updater, which reads getField again to choose the
                    // telephone type it searches for and creates.
                    case TEL:
                    case MOB:
                    case FAX:
                        updateTelephone(newContact, mutableVcard, currData);
                        break;
                    case EMAIL:
                        updateEmail(newContact, mutableVcard, currData);
                        break;
                    case WEB:
                        updateUrl(newContact, mutableVcard, currData);
                        break;
                    case BDAY:
                        updateBirthday(newContact, mutableVcard, currData);
                        break;
                    case COMPANY:
                        updateCompany(newContact, mutableVcard, currData);
                        break;
                    case DEPT:
                        updateDepartment(newContact, mutableVcard, currData);
                        break;
                    case NOTE:
                        updateNote(newContact, mutableVcard, currData);
                        break;
                    case ROLE:
                        updateRole(newContact, mutableVcard, currData);
                        break;
                    case TITLE:
                        updateTitle(newContact, mutableVcard, currData);
                        break;
                    case STREET:
                        updateStreet(newContact, mutableVcard, currData);
                        break;
                    case CITY:
                        updateCity(newContact, mutableVcard, currData);
                        break;
                    case REGION:
                        updateRegion(newContact, mutableVcard, currData);
                        break;
                    case ZIP:
                        updateZip(newContact, mutableVcard, currData);
                        break;
                    case COUNTRY:
                        updateCountry(newContact, mutableVcard, currData);
                        break;
                }
            }
        }
    }
    
    /**
     * The adapter comes from the original address when there is one, so the dataset is matched
     * against the values as they were before the change. The same steps recur in the city, zip,
     * region and country updaters.
     */
    public static void updateStreet(DO_Contact newContact, ContactFieldMergeData data) {
        
        AddressAdapter adapterToUse = getAdapter(data);
        
        DO_Dataset dataset = findMatchingDataset(newContact, adapterToUse, isHome(data));
        // The residential flag of the matched address decides which set of fields, residential or
        // postal, the value is written to within the chosen dataset.
        if (adapterToUse.isResidential()) {
            dataset.setResidentialAddress(data.getUpdatedString());
        } else {
            dataset.setPostalAddress(data.getUpdatedString());
        }        
        // The dataset is registered on the contact after each change; this also applies when
        // findMatchingDataset had to create a new one.
        newContact.addForStoring(dataset, null);
    }
    
    public static void updateCity(DO_Contact newContact, ContactFieldMergeData data) {
        
        AddressAdapter adapterToUse = getAdapter(data);
        
        DO_Dataset dataset = findMatchingDataset(newContact, adapterToUse, isHome(data));
        if (adapterToUse.isResidential()) {
            dataset.setResidentialCity(data.getUpdatedString());
        } else {
            dataset.setPostalCity(data.getUpdatedString());
        }        
        newContact.addForStoring(dataset, null);
    }
    
    public static void updateZip(DO_Contact newContact, ContactFieldMergeData data) {
        
        AddressAdapter adapterToUse = getAdapter(data);
        
        DO_Dataset dataset = findMatchingDataset(newContact, adapterToUse, isHome(data));
        if (adapterToUse.isResidential()) {
            dataset.setResidentialZipcode(data.getUpdatedString());
        } else {
            dataset.setPostalZipcode(data.getUpdatedString());
        }        
        newContact.addForStoring(dataset, null);
    }
    
    public static void updateRegion(DO_Contact newContact, ContactFieldMergeData data) {
        
        AddressAdapter adapterToUse = getAdapter(data);
        
        DO_Dataset dataset = findMatchingDataset(newContact, adapterToUse, isHome(data));
        if (adapterToUse.isResidential()) {
            dataset.setResidentialState(data.getUpdatedString());
        } else {
            dataset.setPostalState(data.getUpdatedString());
        }        
        newContact.addForStoring(dataset, null);
    }
    
    /**
     * Unlike the other address parts, the country is stored as a code taken from the whole updated
     * Address, not as the updated string.
     */
    public static void updateCountry(DO_Contact newContact, ContactFieldMergeData data) {
        
        AddressAdapter adapterToUse = getAdapter(data);
        
        DO_Dataset dataset = findMatchingDataset(newContact, adapterToUse, isHome(data));
        // This literal is written when there is no updated address to take a code from.
        String countryCode = "---";
        if (data.getUpdatedData() != null) {
            AddressAdapter updatedData = new AddressAdapter((Address) data.getUpdatedData());
            countryCode = updatedData.getCountryCode();
        }
        
        if (adapterToUse.isResidential()) {
            dataset.setResidentialCountry(countryCode);
        } else {
            dataset.setPostalCountry(countryCode);
        }        
        newContact.addForStoring(dataset, null);
    }
    
    /**
     * A HOME address belongs to a private dataset, any other to a business one, as the card reader
     * files it; residential or postal only chooses the fields within the dataset.
     */
    private static boolean isHome(ContactFieldMergeData data) {
        // The original address is preferred over the updated one; if both are null, address is
        // null and getParameters throws NullPointerException.
        Address address = (Address) (data.getOriginalData() != null ? data.getOriginalData() : data.getUpdatedData());
        // Parameters are checked in card order, and the first one whose value is work or home
        // (case-insensitive) decides. An address with neither value, for example only a postal
        // parameter, falls through to false and is treated as business.
        for (Parameter parameter : address.getParameters()) {
            if ("work".equalsIgnoreCase(parameter.getValue())) {
                return false;
            } else if ("home".equalsIgnoreCase(parameter.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the original address if present and otherwise the updated one, so a newly added
     * address is matched and classified by its new values.
     */
    private static AddressAdapter getAdapter(ContactFieldMergeData data) {
        Address originalData = (Address) data.getOriginalData();
        Address updatedData = (Address) data.getUpdatedData();
        
        AddressAdapter adapterToUse = null;
        if (originalData != null) {
            adapterToUse = new AddressAdapter(originalData);
        } else {
            adapterToUse = new AddressAdapter(updatedData);
        }
        
        return adapterToUse;
    }
    
    /**
     * Scores each private or business dataset by summing five Levenshtein distances between its
     * residential or postal fields and the address. The lowest score below 20 wins. For example, a
     * dataset that equals the address except for street "Main St 1" against "Main St 10" scores 1
     * and is chosen. A dataset whose fields differ by 20 or more edits in total is never matched,
     * and a fresh dataset is created instead.
     */
    private static DO_Dataset findMatchingDataset(DO_Contact contact, AddressAdapter addressToMatch, boolean home) {
        
        List<DO_Dataset> datasets = null;
        if (home) {
            datasets = contact.getPrivateDatasets();
        } else {
            datasets = contact.getBusinessDatasets();
        }
        
        DO_Dataset highestScoringDataset = null;
        // Starting at 20 makes it an exclusive upper bound: a score of exactly 20 does not
        // qualify.
        int score = 20;
        Iterator iter = datasets.iterator();
        while (iter.hasNext()) {
            DO_Dataset currDataset = (DO_Dataset) iter.next();
            int currScore = 0;
            if (addressToMatch.isResidential()) {
                currScore += LevenshteinDistance.getDistance(currDataset.getResidentialAddress(), addressToMatch.getStreet());
                currScore += LevenshteinDistance.getDistance(currDataset.getResidentialCity(), addressToMatch.getCity());
                currScore += LevenshteinDistance.getDistance(currDataset.getResidentialZipcode(), addressToMatch.getZipCode());
                currScore += LevenshteinDistance.getDistance(currDataset.getResidentialState(), addressToMatch.getRegion());
                currScore += LevenshteinDistance.getDistance(currDataset.getResidentialCountry(), addressToMatch.getCountry());
            } else {
                currScore += LevenshteinDistance.getDistance(currDataset.getPostalAddress(), addressToMatch.getStreet());
                currScore += LevenshteinDistance.getDistance(currDataset.getPostalCity(), addressToMatch.getCity());
                currScore += LevenshteinDistance.getDistance(currDataset.getPostalZipcode(), addressToMatch.getZipCode());
                currScore += LevenshteinDistance.getDistance(currDataset.getPostalState(), addressToMatch.getRegion());
                currScore += LevenshteinDistance.getDistance(currDataset.getPostalCountry(), addressToMatch.getCountry());
            }
            // Strict less-than means that, on equal scores, the dataset met first in the list is
            // kept.
            if (currScore < score) {
                highestScoringDataset = currDataset;
                score = currScore;
            }
        }
        
        // This branch is reached when no dataset of the requested kind exists or none scored below
        // 20, and a new private or business dataset then follows the home flag.
        if (highestScoringDataset == null) {
            if (home) {
                highestScoringDataset = contact.getNewPrivateDataset();
            } else {
                highestScoringDataset = contact.getNewBusinessDataset();
            }
        }
        
        return highestScoringDataset;
    }
    
    /**
     * Three cases are handled. With no match and a new value, a website is created in the default
     * business dataset. With a match, it is deleted when the new value is null and otherwise
     * rewritten. With neither, nothing happens. Because the first branch catches a null website
     * with a non-null new value, the second branch only runs with website non-null.
     */
    public static void updateUrl(DO_Contact newContact, ContactFieldMergeData data) {
        
        Url originalField = (Url) data.getOriginalData();
        Url newField = (Url) data.getUpdatedData();
        
        DO_Website website = findMatchingWebsite(newContact, originalField);
        if ((website == null) && (newField != null)) {
            DO_Dataset dataset = newContact.getDefaultBusinessDataset();
            DO_Website newWebsite = DO_Website_Type.getInstance().createNewObj();
            newWebsite.setWebsiteAddress(data.getUpdatedString());
            dataset.addForStoring(newWebsite, null);
            // The website records its owning dataset in addition to being added to that dataset's
            // dependents.
            newWebsite.setDaishoDataset(dataset);
            newContact.addForStoring(dataset, null);
        } else if ((website != null) || (newField != null)) {
            // The matched website's dataset is swapped for the equal dataset held by the contact,
            // so the edit and the registration act on the contact's own instance.
            DO_Dataset dataset = getMatchingDatasetFromContact(newContact, website.getDaishoDataset());
            if (newField == null) {
                dataset.deleteFromDependentObj(website, null);
            } else {
                website.setWebsiteAddress(data.getUpdatedString());
                dataset.addForStoring(website, null);
            }
            newContact.addForStoring(dataset, null);
        }
        
    }
    
    /**
     * Only business datasets are searched, so a website held in a private dataset is never found
     * and an edit to it creates a new entry. A null property, meaning a newly added URL, yields
     * null.
     */
    private static DO_Website findMatchingWebsite(DO_Contact newContact, Url property) {
        
        if (property != null) {
            List<DO_Website> websiteList =
                    getDatasetObjects(newContact, true, DO_Dataset.DatasetDetailType.WEBSITE);

            String originalValue = property.getValue();
            Iterator iter = websiteList.iterator();
            while (iter.hasNext()) {
                DO_Website currWebsite = (DO_Website) iter.next();
                String currAddress = currWebsite.getWebsiteAddress();
                // Comparison is exact and case-sensitive; a stored website with a null address
                // just fails to match, and the first equal one in dataset order is returned.
                if (originalValue.equals(currAddress)) {
                    return currWebsite;
                }
            }
        }
        return null;
    }
    
    /**
     * Follows the same three cases as updateUrl. A new email goes to the default private dataset
     * when its card parameters mark it as home, and to the default business dataset otherwise.
     */
    public static void updateEmail(DO_Contact newContact, ContactFieldMergeData data) {
        
        Email originalField = (Email) data.getOriginalData();
        Email newField = (Email) data.getUpdatedData();

        DO_Email email = findMatchingEmail(newContact, originalField);
        if ((email == null) && (newField != null)) {
            EmailAdapter adapter = new EmailAdapter(newField);
            DO_Dataset dataset = null;
            if (adapter.isHome()) {
                dataset = newContact.getDefaultPrivateDataset();
            } else {
                dataset = newContact.getDefaultBusinessDataset();
            }
            DO_Email newEmail = DO_Email_Type.getInstance().createNewObj();
            newEmail.setEmailAddress(data.getUpdatedString());
            dataset.addForStoring(newEmail, null);
            newContact.addForStoring(dataset, null);
        } else if ((email != null) || (newField != null)) {
            DO_Dataset dataset = getMatchingDatasetFromContact(newContact, email.getDaishoDataset());
            if (newField == null) {
                dataset.deleteFromDependentObj(email, null);
            } else {
                email.setEmailAddress(data.getUpdatedString());
                dataset.addForStoring(email, null);
            }
            newContact.addForStoring(dataset, null);
        }
    }
    
    /**
     * 
     * @param contact Contact matching against
     * @param property Originally matched email address
     * @return Match found or null, if no match
     */
    private static DO_Email findMatchingEmail(DO_Contact contact, Email property) {

        if (property != null) {
            EmailAdapter adapter = new EmailAdapter(property);
            // The home flag of the original email picks private datasets, and any other email
            // searches business datasets, mirroring where updateEmail files new ones.
            List<DO_Email> emailList =
                    getDatasetObjects(contact, !adapter.isHome(), DO_Dataset.DatasetDetailType.EMAIL);

            String originalValue = adapter.getEmailAddress();
            Iterator iter = emailList.iterator();
            while (iter.hasNext()) {
                DO_Email currEmail = (DO_Email) iter.next();
                String currAddress = currEmail.getEmailAddress();
                if (originalValue.equals(currAddress)) {
                    return currEmail;
                }
            }
        } 
        return null;
    }
    
    /**
     * Follows the same pattern as updateEmail. A newly created number gets its type from the merge
     * field: MOB becomes MOBILE, FAX becomes FAX, and anything else (TEL) becomes PHONE. An
     * existing matched number keeps its type, and only its personal format is replaced.
     */
    public static void updateTelephone(DO_Contact newContact, ContactFieldMergeData data) {
        
        Telephone originalField = (Telephone) data.getOriginalData();
        Telephone newField = (Telephone) data.getUpdatedData();
        
        DO_Telephone telephone = findMatchingTelephone(newContact, originalField, data.getField());
        if ((telephone == null) && (newField != null)) {
            TelephoneAdapter adapter = new TelephoneAdapter(newField);
            DO_Dataset dataset = null;
            if (adapter.isHome()) {
                dataset = newContact.getDefaultPrivateDataset();
            } else {
                dataset = newContact.getDefaultBusinessDataset();
            }
            DO_Telephone newTelephone = DO_Telephone_Type.getInstance().createNewObj();
            newTelephone.setPersonalFormat(data.getUpdatedString());
            switch (data.getField()) {
                case MOB:
                    newTelephone.setTelephoneType(DO_Dataset.DatasetDetailType.MOBILE);
                    break;
                case FAX:
                    newTelephone.setTelephoneType(DO_Dataset.DatasetDetailType.FAX);
                    break;
                default:
                    newTelephone.setTelephoneType(DO_Dataset.DatasetDetailType.PHONE);
                    break;
            }
            
            dataset.addForStoring(newTelephone, null);
            newContact.addForStoring(dataset, null);
        } else if ((telephone != null) || (newField != null)) {
            DO_Dataset dataset = getMatchingDatasetFromContact(newContact, telephone.getDaishoDataset());
            if (newField == null) {
                dataset.deleteFromDependentObj(telephone, null);
            } else {
                telephone.setPersonalFormat(data.getUpdatedString());
                dataset.addForStoring(telephone, null);
            }
            newContact.addForStoring(dataset, null);
        }
    }
    
    /**
     * 
     * @param contact Contact matching against
     * @param tel Originally matched telephone
     * @param type Field deciding the telephone type to match
     * @return Match found or null, if no match
     */
    private static DO_Telephone findMatchingTelephone(DO_Contact contact, Telephone tel, ContactFieldMergeData.Field type) {

        if (tel != null) {
            TelephoneAdapter adapter = new TelephoneAdapter(tel);
            DO_Dataset.DatasetDetailType detailType = null;
            // Uses the same field-to-type mapping as updateTelephone, so only numbers of the
            // corresponding type are candidates.
            switch (type) {
                case MOB:
                    detailType = DO_Dataset.DatasetDetailType.MOBILE;
                    break;
                case FAX:
                    detailType = DO_Dataset.DatasetDetailType.FAX;
                    break;
                default:
                    detailType = DO_Dataset.DatasetDetailType.PHONE;
                    break;
            }
            // The home flag picks private datasets, and any other number searches business
            // datasets.
            List<DO_Telephone> telephoneList =
                    getDatasetObjects(contact, !adapter.isHome(), detailType);

            String originalValue = adapter.getTelephoneString();
            // Stripping every non-digit from both sides makes formatting irrelevant. For example,
            // "+43 (1) 234-56" and "+431 23456" both reduce to "43123456" and match. An original
            // with no digits reduces to the empty string and matches the first stored number that
            // also has none.
            originalValue = originalValue.replaceAll("\\D","");
            Iterator iter = telephoneList.iterator();
            while (iter.hasNext()) {
                DO_Telephone currTelephone = (DO_Telephone) iter.next();
                String currAddress = currTelephone.getPersonalFormat();
                currAddress = currAddress.replaceAll("\\D","");
                if (originalValue.equals(currAddress)) {
                    return currTelephone;
                }
            }
        } 
        return null;
    }
    
    /**
     * Title and role both write the position of the default business dataset, so when both are
     * accepted the one later in the list wins.
     */
    public static void updateTitle(DO_Contact newContact, ContactFieldMergeData data) {
        DO_Dataset dataset = newContact.getDefaultBusinessDataset();
        dataset.setPosition(data.getUpdatedString());
        newContact.addForStoring(dataset, null);
    }
    
    public static void updateRole(DO_Contact newContact, ContactFieldMergeData data) {
        DO_Dataset dataset = newContact.getDefaultBusinessDataset();
        dataset.setPosition(data.getUpdatedString());
        newContact.addForStoring(dataset, null);
    }
    
    /**
     * Notes are stored on the contact itself, so no dataset is registered.
     */
    public static void updateNote(DO_Contact newContact, ContactFieldMergeData data) {
        newContact.setPersonalComments(data.getUpdatedString());
    }

    /**
     * A null updated BDay clears the birth date rather than leaving the old one.
     */
    public static void updateBirthday(DO_Contact newContact, ContactFieldMergeData data) {
        BDay updatedField = (BDay)data.getUpdatedData();
        if (updatedField != null) {
            newContact.setBirthDate(updatedField.getDate());
        } else {
            newContact.setBirthDate(null);
        }
    }

    /**
     * Name parts are plain contact attributes, so they need no dataset lookup or registration.
     */
    public static void updateTitleBeforeName(DO_Contact newContact, ContactFieldMergeData data) {
        newContact.setTitleBeforeName(data.getUpdatedString());
    }
    
    public static void updateFirstName(DO_Contact newContact, ContactFieldMergeData data) {
        newContact.setFirstName(data.getUpdatedString());
    }

    public static void updateMiddleName(DO_Contact newContact, ContactFieldMergeData data) {
        newContact.setMiddleName(data.getUpdatedString());
    }
    
    public static void updateLastName(DO_Contact newContact, ContactFieldMergeData data) {
        newContact.setLastName(data.getUpdatedString());
    }

    public static void updateTitleAfterName(DO_Contact newContact, ContactFieldMergeData data) {
        newContact.setTitleAfterName(data.getUpdatedString());
    }

    /**
     * Company and department always go to the default business dataset, whichever ORG property the
     * change came from.
     */
    public static void updateCompany(DO_Contact newContact, ContactFieldMergeData data) {
        DO_Dataset dataset = newContact.getDefaultBusinessDataset();
        dataset.setCompany(data.getUpdatedString());
        newContact.addForStoring(dataset, null);
    }

    public static void updateDepartment(DO_Contact newContact, ContactFieldMergeData data) {
        DO_Dataset dataset = newContact.getDefaultBusinessDataset();
        dataset.setDepartment(data.getUpdatedString());
        newContact.addForStoring(dataset, null);
    }
    
    /**
     * Flattens the dependents of one detail type from all business or all private datasets into a
     * single list, in dataset order. For example, EMAIL yields the DO_Email objects that callers
     * assign to List<DO_Email>. The raw List return type is what allows that assignment, so the
     * element type depends on passing a matching objType.
     */
    private static List getDatasetObjects(DO_Contact newContact,
            boolean getBusinessObjects, DO_Dataset.DatasetDetailType objType) {
        
        List<DO_Dataset> datasetList = null;
        if (getBusinessObjects) {
            datasetList = newContact.getBusinessDatasets();
        } else {
            datasetList = newContact.getPrivateDatasets();
        }
        
        List<DO_DaishoObject> weaklyTypedObjectList = new ArrayList<DO_DaishoObject>();
        Iterator iter = datasetList.iterator();
        while (iter.hasNext()) {
            DO_Dataset currDataset = (DO_Dataset) iter.next();
            List<DO_DaishoObject> dependentObjects = currDataset.getDependentObjects(objType);
            weaklyTypedObjectList.addAll(dependentObjects);            
        }
        
        return weaklyTypedObjectList;
    }    
    
    /**
     * Returns the contact's dataset that equals the given one, found by scanning every dataset of
     * the contact, or null when none is equal.
     */
    private static DO_Dataset getMatchingDatasetFromContact(DO_Contact newContact, DO_Dataset originalDataset) {
        
        Iterator iter = newContact.getAllDatasets().iterator();
        while (iter.hasNext()) {
            DO_Dataset currDataset = (DO_Dataset) iter.next();
            if (currDataset.equals(originalDataset)) {
                return currDataset;
            }
        }
        return null;
    }
}
