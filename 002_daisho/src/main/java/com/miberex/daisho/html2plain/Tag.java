/*
 * Maps each HTML element name to a constant holding its lowercase tag string, which getTagName
 * returns.
 */
package com.miberex.daisho.html2plain;

public enum Tag {
    
    TABLE_COL ("td"),
    TABLE_ROW ("tr"),
    BREAK ("br"),
    LIST_ITEM ("li"),
    PARAGRAPH ("p"),
    DIV ("div"),
    SCRIPT ("script");

    private final String name;

    private Tag(String name) {
        this.name = name;
    }

    public String getTagName() {
        return name;
    }
}
