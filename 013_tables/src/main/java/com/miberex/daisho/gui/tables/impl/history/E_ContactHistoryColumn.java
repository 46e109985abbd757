/*
 * Names the logical columns of the contact-history table, which sorting and column definitions
 * switch on.
 */
package com.miberex.daisho.gui.tables.impl.history;

public enum E_ContactHistoryColumn {
	ENTRY_TYPE,
	DESCRIPTION,
	CONTEXT,
	CONTACT,
	GOAL,
	DATE,
	DURATION,
	COMMENT
}
