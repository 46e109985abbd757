package com.miberex.daisho.vcard.properties;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.parameter.Type;
import net.fortuna.ical4j.vcard.property.Telephone;

/**
 * Builds a TEL property with a text value, a group (may be null) and its TYPE parameters.
 */
public class Telephones {

	public static Telephone create(Group group, String value, Type... types) {
		// Copied into an ArrayList, since Arrays.asList gives a fixed-size list.
		List<Parameter> params = new ArrayList<Parameter>(Arrays.asList(types));
		try {
			return new Telephone(group, params, value);
		} catch (URISyntaxException e) {
			// Rethrown unchecked, so callers need no try block for a malformed value.
			throw new IllegalArgumentException(e);
		}
	}
}
