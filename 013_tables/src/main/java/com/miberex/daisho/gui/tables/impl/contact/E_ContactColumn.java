/*
 * Names the five contact fields that table columns display.
 */
package com.miberex.daisho.gui.tables.impl.contact;

public enum E_ContactColumn {
            FULL_NAME, FIRST_NAME, MIDDLE_NAME, LAST_NAME, COMPANY
}
