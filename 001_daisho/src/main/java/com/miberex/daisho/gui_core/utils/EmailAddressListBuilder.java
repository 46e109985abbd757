package com.miberex.daisho.gui_core.utils;

import com.miberex.daisho.core.business.obj.DO_Mail;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An EmailAddressBuilder can extract a unique list of email addresses from Mails.
 */
public class EmailAddressListBuilder {

    /** Specialized iterator to remove email addresses from a comma separated String of addresses.*/
    public static class AddressIterator implements Iterable<String>, Iterator<String> {

        /**
         * Shared with the caller, so remove() edits the caller's builder directly.
         */
        private final StringBuilder builder;
        /**
         * start and end bound the current address within the builder; end sits on the separator
         * after it.
         */
        private int start = 0, end = 0;
        /** Set once the first address has been located. */
        private boolean started = false;

        /**
         * Create an AddressIterator that can iterate over a comma separated list of Mail Addresses.
         * @param builder StringBuilder containing Emails as a comma separated list.
         */
        public AddressIterator(final StringBuilder builder) {
            this.builder = builder;
        }

        @Override
        public Iterator<String> iterator() {
            return this;
        }

        @Override
        public boolean hasNext() {
            // True while at least one character follows end; the last character is taken to be a
            // trailing separator, as both builders in this class append one.
            if (end < builder.length() - 1) {
                return true;
            }
            return false;
        }

        @Override
        public String next() {
            // An empty builder gives null rather than an address.
            if (builder.length() == 0) {
                return null;
            }
            findNext();
            return builder.substring(start, end);
        }

        @Override
        public void remove() {
            findNext();
            builder.replace(start, end, "");
        }

        private void findNext() {

            // If they have just returned the first value, move the start up to the
            // previous end
            if ( started && ( end < builder.length() - 1 ) ) {
                // Skip past the separator that ended the previous address.
                start = end + 1;
                end = start;
            }
            started = true;

            // Scans to the next ',' or ';', or to the end of the builder if none follows.
            for (; end < builder.length(); end++) {

                char c = builder.charAt(end);
                if ( ( c == ',') || (c == ';' ) ) {
                    break;
                }
            }
        }
    }

    /**
     * Pull out a unique Set of email address strings from a collection of Mails.
     * @param mails List of Mail objects.
     * @return A Set of email address Strings pulled out from Mails.
     */
    public static Set<String> getFromEmailAddresses(final List<DO_Mail> mails) {

        // Duplicate senders collapse into one entry because the result is a Set.
        Set<String> addresses = new HashSet<String>(mails.size());
        StringBuilder builder = new StringBuilder();
        for (DO_Mail m : mails) {

            String from = m.getFrom();
            // A null from value is appended as the text "null", which has no '@' and so cleans to
            // null.
            builder.append(from);
            // Every address gets a trailing comma, which the iterator's hasNext() relies on to
            // stop.
            builder.append(',');
        }

        AddressIterator i = new AddressIterator(builder);

        for (String string : i) {

            String address = cleanAddressString(string);
            // Parts with no '@' add null to the set, so the result can hold one null entry.
            addresses.add(address);
        }

        return addresses;
    }

    /**
     * Pull out a unique Set of email address strings from a collection of Mails.
     * @param mails List of Mail objects.
     * @return A Set of email address Strings pulled out from Mails.
     */
    public static Set<String> getToEmailAddresses(final List<DO_Mail> mails) {

        // Sized for one address per mail although each mail adds three fields; the set grows as
        // needed.
        Set<String> addresses = new HashSet<String>(mails.size());
        StringBuilder builder = new StringBuilder();
        for (DO_Mail m : mails) {

            String to = m.getTo();
            String cc = m.getCc();
            String bcc = m.getBcc();

            // to, cc and bcc may each hold several addresses; commas or semicolons inside them are
            // split by the iterator like the added commas.
            builder.append(to);
            builder.append(',');
            builder.append(cc);
            builder.append(',');
            builder.append(bcc);
            builder.append(',');
        }

        AddressIterator i = new AddressIterator(builder);

        for (String string : i) {

            String address = cleanAddressString(string);
            addresses.add(address);
        }

        return addresses;
    }

    /**
     * Clean the actual address from the string, dropping any display name and angle brackets.
     * @param string String to clean.
     * @return Clean String if email addresss found, otherwise null.
     */
    private static String cleanAddressString(final String string) {

        String s[] = string.split(" ");
        for (String string1 : s) {

            if (string1.contains("@")) {

                String string2 = string1.replace("<", "");
                string2 = string2.replace(">", "");
                string2 = string2.trim();
                return string2;
            }
        }

        return null;
    }

}
