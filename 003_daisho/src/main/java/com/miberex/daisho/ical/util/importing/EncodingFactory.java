package com.miberex.daisho.ical.util.importing;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.parameter.Encoding;

import com.miberex.vcal4j.parameter.Charset;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Creates encoders to be used in import/export.  This implementation 
 * always encodes as QP, but the decoding will pick the appropriate
 * algorithm.
 *
 */
public abstract class EncodingFactory {

	/**
	 * Interface for encoding and decoding.
	 *
	 */
	public interface Codec{
		
		/**
		 * Encodes a string.
		 * 
		 * @param string the string to encode.
		 * 
		 * @return the encoded string.
		 */
		public String encode(String string);
		
		/**
		 * Decodes a string.
		 * 
		 * @param string the string to decode.  If null passed, empty string returned.
		 * 
		 * @return the decoded string.
		 */
		public String decode(String string);
		
		/**
		 * Sets the parameters on the property object.
		 * 
		 * @param property the property to set the parameters on.
		 */		
		public void setParameters(Property property);
	}
	
	/**
	 * The default codec: quoted-printable with the default charset.
	 * 
	 * @return the default codec.
	 */
	public static Codec getDefaultCodec(){
		return new QPCodec(getDefaultCharset());
	}
	
	/**
	 * The null codec doesn't actually do anything.
	 * 
	 * @return the null codec
	 */
	public static Codec getNullCodec(){
		return new NullCodec();
	}
	
	/**
	 * Gets the codec for a property.
	 * 
	 * @param property the property to check.
	 * 
	 * @return either a null codec if encoding absent, or a quoted-printable codec using the property's charset.
	 */
	public static Codec getCodecForProperty(Property property){
		
		Parameter parameter = property.getParameter(Parameter.ENCODING);
		if (parameter != null){
			
			// The charset applies only when an ENCODING parameter is present; with none the value
			// is returned as it stands, whatever CHARSET says.
			Charset charset = getCharset(property);
			return new QPCodec(charset);
		}
		// Any ENCODING value, not only QUOTED-PRINTABLE, selects the quoted-printable codec.
		return new NullCodec(); 
	}
	
	/*
	 * Gets the charset from the property or the default if missing.
	 */
	@SuppressWarnings("unchecked")
	private static Charset getCharset(Property property) {
		
		Parameter parameter = property.getParameter(Charset.CHARSET);
		if (parameter != null){
			// The cast assumes ical4j built the CHARSET parameter as a Charset instance.
			return (Charset) parameter;
		}
		return getDefaultCharset();
	}

	/*
	 * Get the default charset.
	 */
	private static Charset getDefaultCharset() {
		return Charset.UTF_8;
	}
	
	/**
	 * Decoding falls back to the raw string on failure, so malformed input never throws.
	 */
	@SuppressWarnings("unchecked")
	private static class QPCodec implements Codec{
		
		final Encoding encoding = Encoding.QUOTED_PRINTABLE;
		final Parameter charset;
		final QuotedPrintableCodec codec;
		
		/**
		 * Constructor.
		 */
		QPCodec(Charset c) {
			charset = c;
			// The charset name is used for converting between bytes and text on both encode and
			// decode.
			codec = new QuotedPrintableCodec(charset.getValue());
		}		

		@Override
		public String decode(String encodedString) {
			try {
				
				// Null is decoded as an empty string, in line with the Codec contract.
				encodedString = (encodedString !=null) ? encodedString : ""; //$NON-NLS-1$

				// A trailing "=" would make the decoder throw, so it is stripped.
				if (encodedString.endsWith("=")) { //$NON-NLS-1$
					encodedString = encodedString.substring(0, encodedString.length() - 1);
				}
				// The stripping above happens before decoding, so on failure the returned raw
				// string no longer has its trailing "=".
				return codec.decode(encodedString);
				
			} catch (DecoderException e) {
				// If it can't be decoded, return the raw string.
				return encodedString;
			}
		}

		@Override
		public String encode(String string) {
			try {
				return codec.encode(string);
			} catch (EncoderException e) {
				// If it can't be encoded, return the raw string.
				return string;
			}
		}

		@Override
		public void setParameters(Property property) {
			// The ENCODING and CHARSET parameters are added each time, so calling this twice on
			// one property adds them twice.
			property.getParameters().add(encoding);
			property.getParameters().add(charset);
		}
	}
	
	/**
	 * This codec passes text through unchanged apart from turning null into an empty string.
	 */
	private static class NullCodec implements Codec{
		
		@Override
		public String encode(String string) {
			return (string !=null) ? string : ""; //$NON-NLS-1$
		}

		@Override
		public String decode(String string) {
			return (string !=null) ? string : ""; //$NON-NLS-1$
		}

		@Override
		public void setParameters(Property property) {
			// Null encoder has no parameters.
		}
	}
}
