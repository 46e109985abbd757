/*
 * Kinds of selection the service tracks; allowReselect makes a pool re-send a selection equal to
 * its current one.
 */
package com.miberex.daisho.core.selection;

public enum Id
{
	CONTACT(false), 
	CONTEXT(false), 
	EMAIL_MESSAGE(false), 
	EMAIL_LABEL(true), 
	EMAIL_FILTER(true), 
	EMAIL_FOLDER(true), 
	ARCHIVE_LABEL(false), 
	ARCHIVE_FILTER(false), 
	PROJECT(false),
	ACTION(false);

	public final boolean allowReselect;

	private Id(boolean allowReselect)
	{
		this.allowReselect = allowReselect;
	}
}
