package com.miberex.daisho.contacts.preferences;

/**
 * A class for an object to hold the data relevant to the pattern of a contacts
 * greeting.
 * 
 */
public class GreetingPatternObject {
    private String displayFormat;
    /**
     * Space-separated two-letter codes each followed by "1", in greeting order.
     */
    private String prefsFormat;
    private String salutation;

    public GreetingPatternObject(String displayFormat, String prefsFormat,
            String salutation) {
        this.displayFormat = displayFormat;
        this.prefsFormat = prefsFormat;
        this.salutation = salutation;
    }

    public String getDisplayFormat() {
        return displayFormat;
    }

    public String getPrefsFormat() {
        return prefsFormat;
    }

    public String getSalutation() {
        return salutation;
    }
}
