/*
 * Describes one selectable greeting component: a numeric id from the seven constants, its display
 * text, and a two-letter code derived from the id. The dialog uses the id to choose a preview
 * value. It uses the code to store and restore the component in the pattern string, where a
 * checked entry is written as its code plus "1".
 */
package com.miberex.daisho.contacts.preferences;

public class GreetingPrefPageObject {

    public static final int MANUAL_SALUTATION = 1;
    public static final int SALUTATION_FIELD = 2;
    public static final int TITLE_BEFORE_NAME = 3;
    public static final int FIRST_NAME = 4;
    public static final int MIDDLE_NAME = 5;
    public static final int LAST_NAME = 6;
    public static final int TITLE_AFTER_NAME = 7;

    public static final String MANUAL_SALUTATION_CODE = "MS";
    public static final String SALUTATION_FIELD_CODE = "SF";
    public static final String TITLE_BEFORE_NAME_CODE = "TB";
    public static final String FIRST_NAME_CODE = "FN";
    public static final String MIDDLE_NAME_CODE = "MN";
    public static final String LAST_NAME_CODE = "LN";
    public static final String TITLE_AFTER_NAME_CODE = "TA";

    private int id;
    private String text;
    private String code;

    public GreetingPrefPageObject(int id, String text) {
        this.id = id;
        this.text = text;

        populateCode();
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
    
    public String getCode() {
        return code;
    }

    /**
     * Maps each of the seven ids to its code. Any other id leaves code null, which
     * getGreetingObject(String) in the dialog never matches.
     */
    private void populateCode() {
        if (id == MANUAL_SALUTATION) {
            code = MANUAL_SALUTATION_CODE;
        } else if (id == SALUTATION_FIELD) {
            code = SALUTATION_FIELD_CODE;
        } else if (id == TITLE_BEFORE_NAME) {
            code = TITLE_BEFORE_NAME_CODE;
        } else if (id == FIRST_NAME) {
            code = FIRST_NAME_CODE;
        } else if (id == MIDDLE_NAME) {
            code = MIDDLE_NAME_CODE;
        } else if (id == LAST_NAME) {
            code = LAST_NAME_CODE;
        } else if (id == TITLE_AFTER_NAME) {
            code = TITLE_AFTER_NAME_CODE;
        }
    }
}
