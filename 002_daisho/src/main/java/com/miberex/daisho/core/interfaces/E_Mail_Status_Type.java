/*
 * Pairs each status with a localized label and a numeric code, and getType turns a label back into
 * its constant.
 */
package com.miberex.daisho.core.interfaces;

/**
 * The status type of an Entry.<br>
 * <code>DRAFT</code> is for e-mails which have not been sent. 
 */
public enum E_Mail_Status_Type {
    
    RECEIVED(Messages.getString("E_Mail_Status_Type.0"), 0),
    SENT(Messages.getString("E_Mail_Status_Type.1"), 1),
    WAITING(Messages.getString("E_Mail_Status_Type.2"), 2),
    DRAFT(Messages.getString("E_Mail_Status_Type.3"), 3);
    
    private String value;
    /**
     * The code is set explicitly and here equals the ordinal.
     */
    private int code;

    E_Mail_Status_Type(String value, int code) {
        this.value = value;
        this.code = code;
    }
    public int code() {
        return code;
    }
    public String decode(){
        return value;
    }
    public static E_Mail_Status_Type getType(String type){
        // Comparison is exact and case sensitive, so a label that matches none gives null, and a
        // null argument throws NullPointerException.
        if(type.equals(RECEIVED.value)) {return RECEIVED;}
        if(type.equals(SENT.value)) {return SENT;}
        if(type.equals(WAITING.value)) {return WAITING;}
        if(type.equals(DRAFT.value)) {return DRAFT;}
        return null;
    }
    
}
