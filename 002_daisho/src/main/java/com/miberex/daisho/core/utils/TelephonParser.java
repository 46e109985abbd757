package com.miberex.daisho.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a phone number into country code, area code and local number; parse() must run before the
 * getters, which return "" for parts not found.
 */
public class TelephonParser {

    private final static String separatorExpression = "[ \\+\\-/]*";
    /**
     * Anchored at the start: requires '+', 1 to 4 digits and a space or '-', e.g. "+49 30 1234"
     * gives country code "49".
     */
    private final static String countryCodeExpression = "^([+])(\\d{1,4})(\\s|\\-)";
    /**
     * Alternatives in order: a number starting with 0 (group 1), "(0)" followed by digits (group
     * 2), or bare digits (group 3).
     */
    private final static String areaCodeExpression = "(0\\d+)|\\(0\\)(\\d+)|(\\d+)";

    // TODO pattern could be way better ...
    // .. but for our general case it is OK
    private final static String localNumberExpression = "(\\d.*)";

    /**
     * Characters outside this set are removed before parsing, so letters and dots vanish silently.
     */
    private final static String notAllowedExpression = "[^0123456789 \\(\\)\\+\\-/]";

    private final static Pattern countryCodePattern = Pattern.compile(countryCodeExpression);
    private final static Pattern areaCodePattern = Pattern.compile(areaCodeExpression);
    private final static Pattern separatorPattern = Pattern.compile(separatorExpression);
    private final static Pattern localNumberPattern = Pattern.compile(localNumberExpression);

    private String countryCode; // digits only, without the leading +
    private String areaCode; // starts with 0
    private String localNumber; // digits only

    private String input;

    public boolean parse(String telephonNumber) {
        clear();
        input = telephonNumber;
        String toParse = telephonNumber;

        // An empty input counts as successfully parsed with all parts empty; a null input throws
        // NullPointerException here.
        if (telephonNumber.isEmpty()) {
            return true;
        }

        // The order matters: the country code must be taken first because its pattern is anchored
        // at the start and expects the '+'.
        toParse = setCountryCode(toParse);
        toParse = removeSeparator(toParse);
        toParse = setAreaCode(toParse);
        toParse = removeSeparator(toParse);
        setLocalNumber(toParse);
        checkForLocalNumber();

        return checkParsingResult();
    }

    private void clear() {
        this.countryCode = "";
        this.areaCode = "";
        this.localNumber = "";
    }

    private String setCountryCode(String toParse) {
        toParse = replaceNonAllowedCharacters(toParse);
        int offset = 0;
        Matcher m = countryCodePattern.matcher(toParse);
        if (m.find()) {
            countryCode = m.group(2);
            // Cuts after the digits only; the following separator is removed by removeSeparator.
            offset = m.end(2);
            toParse = toParse.substring(offset);
        }
        return toParse;
    }

    private String removeSeparator(String toParse) {
        int offset = 0;
        Matcher m = separatorPattern.matcher(toParse);
        // The separator pattern also matches zero characters at position 0, so this find always
        // succeeds and strips only leading separators.
        if (m.find()) {
            offset = m.end();
            toParse = toParse.substring(offset);
        }
        return toParse;
    }

    private String setAreaCode(String toParse) {
        int offset;
        Matcher m = areaCodePattern.matcher(toParse);
        if (m.find()) {
            areaCode = m.group(1);
            // Bare digits count as an area code only after a country code; otherwise only "(0)"
            // digits are tried, and plain "123" leaves the area code empty.
            if (areaCode == null && hasCountryCode()) {
                areaCode = m.group(3);
            } else if (areaCode == null) {
                areaCode = m.group(2);
            }

            if (areaCode != null) {
                // The stored area code always starts with 0, e.g. "+49 30 ..." gives "030".
                if (areaCode.charAt(0) != '0') {
                    areaCode = "0" + areaCode;
                }
                offset = m.end();
                toParse = toParse.substring(offset);
            } else {
                areaCode = "";
            }
        }
        return toParse;
    }

    private void setLocalNumber(String toParse) {
        Matcher m = localNumberPattern.matcher(toParse);
        if (m.find()) {
            // The whole remainder is kept with non-digits dropped, not just the matched part;
            // "12-34 56" gives "123456".
            localNumber = stripStringFromNonDigits(toParse);
        }
    }

    private void checkForLocalNumber() {
        // A single block of digits is first read as an area code, so it is moved over to be the
        // local number instead.
        if (hasAreaCode() && !hasLocalNumber()) {
            localNumber = areaCode;
            areaCode = "";
        }
    }

    private boolean checkParsingResult() {
        // Fails only when nothing at all was recognised.
        if (!hasCountryCode() && !hasAreaCode() && !hasLocalNumber()) {
            return false;
        } else {
            return true;
        }
    }

    public String stripStringFromNonDigits(String toParse) {
        return toParse.replaceAll("\\D", "");
    }

    private String replaceNonAllowedCharacters(String string) {
        return string.replaceAll(notAllowedExpression, "");
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public String getInput() {
        return input;
    }

    /**
     * Is an area code set. Is equivalent t not null and not empty String
     * 
     * @return true if an area code is set
     */
    public boolean hasAreaCode() {
        return notEmpty(areaCode);
    }

    /**
     * hasLocalNumber Is a local number set. Is equivalent t not null and not empty String
     * 
     * @return true if a local number is set
     */
    public boolean hasLocalNumber() {
        return notEmpty(localNumber);
    }

    /**
     * hasCountryCode Is a country code set. Is equivalent t not null and not empty String
     * 
     * @return true if a country code is set
     */
    public boolean hasCountryCode() {
        return notEmpty(countryCode);
    }

    /**
     * notEmpty Is equivalent t not null and not empty String
     * 
     * @return true if not null and not empty
     */
    private boolean notEmpty(String string) {
        if (string == null || string.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

}
