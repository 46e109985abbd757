package com.miberex.daisho.sync.funambol.prefs;

/**
 * The kinds of data a sync source holds.
 */
public enum SyncDataType {
    /**
     * Only the constant names tell the types apart; no codes are attached.
     */
    CONTACT, CALENDAR, TASK, NOTE
}
