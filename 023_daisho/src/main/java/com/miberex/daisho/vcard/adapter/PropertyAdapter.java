package com.miberex.daisho.vcard.adapter;

import com.miberex.daisho.vcard.EncodingFactory;
import com.miberex.daisho.vcard.EncodingFactory.Codec;

import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.parameter.Type;

/**
 * Base of the adapters: decodes a read property's text with the codec its ENCODING/CHARSET
 * parameters name, and encodes text to be written quoted-printable when it is not plain ASCII.
 */
public class PropertyAdapter {

	private Codec codec;

	public PropertyAdapter() {
		this.codec = EncodingFactory.getNullCodec();
	}

	/**
	 * A null property (an absent N, say) reads as plain text.
	 */
	public PropertyAdapter(final Property property) {
		this.codec = property == null ? EncodingFactory.getNullCodec()
				: EncodingFactory.getCodecForProperty(property);
	}

	protected String decode(final String string) {
		return codec.decode(string);
	}

	protected String encode(final String string) {
		return codec.encode(string);
	}

	/**
	 * Chooses the codec for writing the given text.
	 */
	protected void setCodec(final String value) {
		boolean ascii = true;
		if (value != null) {
			for (int i = 0; i < value.length() && ascii; i++) {
				// Any char of 128 or more, e.g. 'ü' (252), switches the whole value to the default
				// codec; the loop stops at the first one.
				ascii = value.charAt(i) < 128;
			}
		}
		// A null value counts as ASCII and gets the null codec.
		codec = ascii ? EncodingFactory.getNullCodec() : EncodingFactory.getDefaultCodec();
	}

	protected void setCodecParameters(final Property property) {
		// Must come after setCodec, so the parameters name the codec that encoded the value.
		codec.setParameters(property);
	}

	/**
	 * True when a parameter of the property (a bare vCard 2.1 type or one of a TYPE list) has the
	 * given name, ignoring case.
	 */
	protected static boolean containsParameter(final Property property, final String typeName) {
		for (Parameter parameter : property.getParameters()) {
			// A Type holds a list of values; any other parameter is compared by its single value.
			String[] values = parameter instanceof Type ? ((Type) parameter).getTypes()
					: new String[] { parameter.getValue() };
			for (String value : values) {
				if (typeName.equalsIgnoreCase(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
