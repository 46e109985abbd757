/*
 * Compares two versions of one contact, given as vCard text or as property lists, and produces one
 * FieldMergeData entry for each contact field whose text differs. getFieldMergeData parses both
 * versions and passes their properties to getMergeData, which builds a DataMerger. The merger
 * groups each side's properties by id once, and its per-field getters read those shared maps.
 * Name, birthday, note, title and role compare only the first instance on each side through
 * getBasicData. Organisation, telephone, address, email and URL properties are paired through
 * getPropertyPairs. Every comparison ends in getData, which reads field text with getFieldString
 * and keeps only changed fields.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.sync.funambol.contact.ContactFieldMergeData.Field;
import com.miberex.daisho.sync.model.FieldMergeData;
import com.miberex.daisho.vcard.PropertyMatcher;
import com.miberex.daisho.vcard.VCardConverter;
import com.miberex.daisho.vcard.VCardPropertyUtil;
import com.miberex.daisho.vcard.adapter.TelephoneAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.property.Telephone;

public class MergeDataUtil {

    /**
     * Unchecked error thrown by getData when the two properties it is asked to compare have
     * different ids, so callers need not declare it.
     */
    public static class MergeDataException extends RuntimeException {

        private static final long serialVersionUID = 7377677568324349477L;

        public MergeDataException(String message) {
            super(message);
        }
    }

    /**
     * Returns null, not an empty list, for a null item. Each side's cached vCard text is parsed
     * and only its first card is compared, so any further cards are ignored. Read and parse
     * failures propagate as IOException or ParserException.
     */
    public static List<FieldMergeData> getFieldMergeData(ISyncItemMapping item)
            throws IOException, ParserException {
        if (item == null) {
            return null;
        }

        String original = item.getDataCache();
        String updated = item.getUpdatedDataCache();

        VCard originalVCard = VCardConverter.readFirst(original);
        VCard updatedVCard = VCardConverter.readFirst(updated);

        List<Property> originalProperties = originalVCard.getProperties();
        List<Property> updatedProperties = updatedVCard.getProperties();

        return getMergeData(originalProperties, updatedProperties);
    }

    public static List<FieldMergeData> getMergeData(
            List<Property> originalProperties, List<Property> updatedProperties) {

        // The order of these calls fixes the order of the result: name parts, birthday,
        // organisation, title, role, telephones, addresses, emails, URLs, then note.
        List<FieldMergeData> data = new ArrayList<FieldMergeData>();
        DataMerger merger = new DataMerger(originalProperties, updatedProperties);
        data.addAll(merger.getNameData());
        data.addAll(merger.getBDayData());
        data.addAll(merger.getOrgData());
        data.addAll(merger.getTitleData());
        data.addAll(merger.getRoleData());
        data.addAll(merger.getTelData());
        data.addAll(merger.getAddressData());
        data.addAll(merger.getEmailData());
        data.addAll(merger.getUrlData());
        data.addAll(merger.getNoteData());
        return data;
    }

    /**
     * Holds both versions' properties grouped by id. The maps are built once in the constructor
     * and the getters only read them, so the getters can be called in any order and more than
     * once.
     */
    public static class DataMerger {

        final HashMap<Property.Id, List<Property>> originalPropMap;
        final HashMap<Property.Id, List<Property>> updatedPropMap;

        public DataMerger(List<Property> originalProperties, List<Property> updatedProperties) {
            originalPropMap = createHashMap(originalProperties);
            updatedPropMap = createHashMap(updatedProperties);
        }

        /**
         * All five name parts are read from the same first N property on each side, so one changed
         * N property yields one entry per changed part. For example, if only the last name changes
         * from Smith to Smyth, the result is a single LN entry.
         */
        public List<FieldMergeData> getNameData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            addBasicData(data, Property.Id.N, Field.TBN, originalPropMap, updatedPropMap);
            addBasicData(data, Property.Id.N, Field.FN, originalPropMap, updatedPropMap);
            addBasicData(data, Property.Id.N, Field.MN, originalPropMap, updatedPropMap);
            addBasicData(data, Property.Id.N, Field.LN, originalPropMap, updatedPropMap);
            addBasicData(data, Property.Id.N, Field.TAN, originalPropMap, updatedPropMap);
            return data;
        }

        public List<FieldMergeData> getBDayData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            addBasicData(data, Property.Id.BDAY, Field.BDAY, originalPropMap, updatedPropMap);
            return data;
        }

        public List<FieldMergeData> getNoteData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            addBasicData(data, Property.Id.NOTE, Field.NOTE, originalPropMap, updatedPropMap);
            return data;
        }

        public List<FieldMergeData> getTitleData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            addBasicData(data, Property.Id.TITLE, Field.TITLE, originalPropMap, updatedPropMap);
            return data;
        }

        public List<FieldMergeData> getRoleData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            addBasicData(data, Property.Id.ROLE, Field.ROLE, originalPropMap, updatedPropMap);
            return data;
        }

        /**
         * Each paired ORG is compared on company and department separately, so one pair can give
         * up to two entries.
         */
        public List<FieldMergeData> getOrgData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            Field[] fields = new Field[] {
                    Field.COMPANY, Field.DEPT
            };
            addData(data, Property.Id.ORG, fields, originalPropMap, updatedPropMap);
            return data;
        }

        public List<FieldMergeData> getEmailData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            Field[] fields = new Field[] {
                Field.EMAIL
            };
            addData(data, Property.Id.EMAIL, fields, originalPropMap, updatedPropMap);
            return data;
        }

        public List<FieldMergeData> getUrlData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            Field[] fields = new Field[] {
                Field.WEB
            };
            addData(data, Property.Id.URL, fields, originalPropMap, updatedPropMap);
            return data;
        }

        /**
         * Each paired ADR is checked on five sub-fields, giving between zero and five entries per
         * pair.
         */
        public List<FieldMergeData> getAddressData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            Field[] fields = new Field[] {
                    Field.STREET, Field.CITY, Field.ZIP, Field.REGION, Field.COUNTRY
            };
            addData(data, Property.Id.ADR, fields, originalPropMap, updatedPropMap);
            return data;
        }

        /**
         * Unlike addData, the field is chosen per pair, so a TEL comparison is reported as MOB,
         * FAX or TEL depending on the number's type.
         */
        public List<FieldMergeData> getTelData() {
            List<FieldMergeData> data = new ArrayList<FieldMergeData>();
            List<Pair<Property, Property>> pairs =
                    getPropertyPairs(Property.Id.TEL, originalPropMap, updatedPropMap);
            for (Pair<Property, Property> pair : pairs) {
                Field field = getField(pair);
                FieldMergeData fmd = getData(field, pair.getE1(), pair.getE2());
                // getData returns null for an unchanged number, and that pair is skipped.
                if (fmd != null) {
                    data.add(fmd);
                }
            }
            return data;
        }

        /**
         * Classifies by the original telephone when there is one and falls back to the updated
         * one, so a removed number keeps its type. Cell is tested before fax, so a number marked
         * as both becomes MOB. A plain number, or a pair with neither side set, becomes TEL. The
         * casts expect TEL properties to be Telephone instances.
         */
        private Field getField(Pair<Property, Property> pair) {
            TelephoneAdapter tel = null;
            if (pair.getE1() != null) {
                tel = new TelephoneAdapter((Telephone) pair.getE1());
            } else if (pair.getE2() != null) {
                tel = new TelephoneAdapter((Telephone) pair.getE2());
            }

            if (tel != null) {
                if (tel.isCell()) {
                    return Field.MOB;
                } else if (tel.isFax()) {
                    return Field.FAX;
                }
            }

            return Field.TEL;
        }
    }

    /**
     * Appends entries in pair order, and within each pair in the order of fields. Unchanged fields
     * add nothing.
     */
    public static void addData(List<FieldMergeData> data, Property.Id id, Field[] fields,
            HashMap<Property.Id, List<Property>> originalPropMap,
            HashMap<Property.Id, List<Property>> updatedPropMap) {

        List<Pair<Property, Property>> pairs =
                getPropertyPairs(id, originalPropMap, updatedPropMap);

        for (Pair<Property, Property> pair : pairs) {
            for (Field field : fields) {
                FieldMergeData fmd = getData(field, pair.getE1(), pair.getE2());
                if (fmd != null) {
                    data.add(fmd);
                }
            }
        }
    }

    /**
     * Either list is null when the id is absent on that side, and both are handed to
     * PropertyMatcher as they are.
     */
    public static List<Pair<Property, Property>> getPropertyPairs(Property.Id id,
            HashMap<Property.Id, List<Property>> originalPropMap,
            HashMap<Property.Id, List<Property>> updatedPropMap) {

        List<Property> l1 = originalPropMap.get(id);
        List<Property> l2 = updatedPropMap.get(id);
        return PropertyMatcher.matchPropertiesOnGroupAndParams(l1, l2);
    }

    public static void addBasicData(List<FieldMergeData> data, Property.Id id, Field field,
            HashMap<Property.Id, List<Property>> originalPropMap,
            HashMap<Property.Id, List<Property>> updatedPropMap) {

        FieldMergeData fmd = getBasicData(id, field, originalPropMap, updatedPropMap);
        if (fmd != null) {
            data.add(fmd);
        }
    }

    public static FieldMergeData getBasicData(Property.Id id, Field field,
            HashMap<Property.Id, List<Property>> originalPropMap,
            HashMap<Property.Id, List<Property>> updatedPropMap) {

        // Only the first property of the id on each side is compared, and further instances are
        // ignored. get(0) cannot fail, because createHashMap only creates a key when it adds a
        // property to it.
        if (originalPropMap.containsKey(id) && updatedPropMap.containsKey(id)) {

            Property originalProperty = originalPropMap.get(id).get(0);
            Property updatedProperty = updatedPropMap.get(id).get(0);
            return getData(field, originalProperty, updatedProperty);
        } else if (originalPropMap.containsKey(id)) {
            Property originalProperty = originalPropMap.get(id).get(0);
            return getData(field, originalProperty, null);
        } else if (updatedPropMap.containsKey(id)) {
            Property updatedProperty = updatedPropMap.get(id).get(0);
            return getData(field, null, updatedProperty);
        }
        // Absent on both sides gives no entry.
        return null;
    }

    public static FieldMergeData getData(Field field, Property originalProperty,
            Property updatedProperty) {
        // A pair with different ids would compare unrelated values, so it is rejected. A null on
        // either side skips this check.
        if (originalProperty != null && updatedProperty != null &&
                !originalProperty.getId().equals(updatedProperty.getId())) {
            throw new MergeDataException(Messages.getString("MergeDataUtil.0") //$NON-NLS-1$
                    + originalProperty + Messages.getString("MergeDataUtil.1") //$NON-NLS-1$
                    + updatedProperty);
        }

        // getFieldString turns a missing property or value into an empty string, so a missing side
        // compares as empty and the equals below never sees null.
        String originalString = getFieldString(field, originalProperty);
        String updatedString = getFieldString(field, updatedProperty);

        // Equal text means no change and yields null. For example, original FN "Ann" and updated
        // "Anna" yield an entry holding both strings and both properties.
        if (!updatedString.equals(originalString)) {
            return new ContactFieldMergeData(field, originalString, updatedString, originalProperty,
                    updatedProperty);
        }

        return null;
    }

    public static String getFieldString(Field field, Property property) {
        String value = null;
        if (property != null) {
            // Each field maps to the VCardPropertyUtil reader for its part of the property. TEL,
            // MOB and FAX all read the number itself, so the phone type only changes the reported
            // field.
            switch (field) {
                case TBN:
                    value = VCardPropertyUtil.getTitleBeforeName(property);
                    break;
                case FN:
                    value = VCardPropertyUtil.getFirstName(property);
                    break;
                case MN:
                    value = VCardPropertyUtil.getMiddleName(property);
                    break;
                case LN:
                    value = VCardPropertyUtil.getLastName(property);
                    break;
                case TAN:
                    value = VCardPropertyUtil.getTitleAfterName(property);
                    break;
                case TEL:
                case MOB:
                case FAX:
                    value = VCardPropertyUtil.getTelephone(property);
                    break;
                case EMAIL:
                    value = VCardPropertyUtil.getEmail(property);
                    break;
                case WEB:
                    value = VCardPropertyUtil.getUrl(property);
                    break;
                case BDAY:
                    value = VCardPropertyUtil.getBirthday(property);
                    break;
                case COMPANY:
                    value = VCardPropertyUtil.getCompany(property);
                    break;
                case DEPT:
                    value = VCardPropertyUtil.getDepartment(property);
                    break;
                case NOTE:
                    value = VCardPropertyUtil.getNote(property);
                    break;
                case ROLE:
                    value = VCardPropertyUtil.getRole(property);
                    break;
                case TITLE:
                    value = VCardPropertyUtil.getTitle(property);
                    break;
                case STREET:
                    value = VCardPropertyUtil.getStreet(property);
                    break;
                case CITY:
                    value = VCardPropertyUtil.getCity(property);
                    break;
                case REGION:
                    value = VCardPropertyUtil.getRegion(property);
                    break;
                case ZIP:
                    value = VCardPropertyUtil.getZip(property);
                    break;
                case COUNTRY:
                    value = VCardPropertyUtil.getCountry(property);
                    break;
            }
        }
        // A null property, a field with no case, or a reader returning null all end up as an empty
        // string.
        if (value == null) {
            value = ""; //$NON-NLS-1$
        }
        return value;
    }

    /**
     * Groups properties by id, keeping input order within each list; every key created has at
     * least one property.
     */
    private static HashMap<Property.Id, List<Property>> createHashMap(List<Property> properties) {
        HashMap<Property.Id, List<Property>> map = new HashMap<Property.Id, List<Property>>();
        for (Property p : properties) {
            Property.Id id = p.getId();
            List<Property> list = map.get(id);
            if (list == null) {
                list = new ArrayList<Property>();
                map.put(id, list);
            }
            list.add(p);
        }
        return map;
    }
}
