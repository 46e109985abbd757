/*
 * Chooses how a property's text is encoded and decoded. A property carrying an ENCODING parameter,
 * whatever its value, gets a quoted-printable codec in the property's CHARSET (UTF-8 when that is
 * absent). Any other property gets a pass-through codec. Callers decode text with the chosen
 * codec, and when writing they call setParameters so the property states the encoding that was
 * applied.
 */
package com.miberex.daisho.vcard;

import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.parameter.Encoding;

import com.miberex.daisho.vcard.parameters.Charset;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public abstract class EncodingFactory
{
	
	public static Codec getDefaultCodec(){
		return new QPCodec(getDefaultCharset());
	}
	
	public static Codec getNullCodec(){
		return new NullCodec(); 
	}

	/**
	 * Retrieves a correct codec for a given property
	 */
	public static Codec getCodecForProperty(Property prop){
		Codec codec;
		
		Parameter encoding = prop.getParameter(Parameter.Id.ENCODING);
		if(encoding != null){
			//We have an encoding code so use this.
			Charset charset  = getCharset(prop);
			codec = new QPCodec(charset);
		}else{
			codec = new NullCodec();
		}
		return codec;
	}

	private static Charset getCharset(Property prop){
		// The cast assumes that an extended CHARSET parameter, when present, is this package's
		// Charset type.
		Charset charset = (Charset) prop.getExtendedParameter(Charset.CHARSET);
		
		if(charset == null)
			charset = getDefaultCharset();

		return charset;
	}
	
	private static Charset getDefaultCharset(){
		return Charset.UTF_8;
	}

	// *****************************
	// ****** Codecs
	// *****************************
	public static interface Codec {
		
		String encode(String string);
		
		String decode(String string);
		
		void setParameters(Property prop);
	}

	private static class QPCodec implements Codec {
		
		final Encoding encoding = new Encoding("QUOTED-PRINTABLE");
		
		final Parameter charset;
		
		final QuotedPrintableCodec codec;
		
		QPCodec(Charset charset){
			this.charset = charset;

			codec = new QuotedPrintableCodec(charset.getValue());
		}
		
		@Override
		public String decode(String string){

			try {
				if(string == null)
					string = "";
				
				// A trailing = is dropped because quoted-printable decoding fails on an escape
				// with no two hex digits after it. For example, "caf=C3=A9=" is decoded as
				// "caf=C3=A9".
				if(string.endsWith("="))
					string = string.substring(0, string.length() - 1);
				
				return codec.decode(string);
			} catch (DecoderException e) {
				//Doesn't matter, just use input string.	
			}
				
			// Malformed text is returned as given, after the null and trailing = handling, instead
			// of failing.
			return string;
		}

		@Override
		public String encode(String string){
			try {				
					return codec.encode(string);
			} catch (EncoderException e) {
				//Doesn't really matter, we can use input string
			}
			return string;
		}
		
		@Override
		public void setParameters(Property prop){
			// Appends ENCODING=QUOTED-PRINTABLE and the charset parameter to the property's
			// parameter list on each call.
			prop.getParameters().add(encoding);
			prop.getParameters().add(charset);
		}
		
	}
	
	private static class NullCodec implements Codec {

		@Override
		public String encode(String string) {
			
			// Null becomes empty, so this codec never returns null.
			return string == null ? "" : string;
		}

		@Override
		public String decode(String string) {
		
			return string == null ? "" : string;
		}
		
		@Override
		public void setParameters(Property prop){
		}	
	}
}
