package com.miberex.daisho.i18n;

import java.util.Locale;

import org.eclipse.core.runtime.Platform;

public class GenericMessages {
	
	public static final String LANG_EN = "en";
	public static final String LANG_DE = "de";
	
	public static final Locale EN = new Locale("en");
	public static final Locale DE = new Locale("de");

	protected static Locale locale;  // shared by all instances

	static {
		
		// Platform.getNL() gives a code such as "de_CH", which becomes Locale("de", "CH"); "fr_FR"
		// becomes Locale("en", "FR").
		String nl = Platform.getNL();
		String[] languageAndCountry = nl.split("_");
		if ( languageAndCountry.length == 2) {
			String language = languageAndCountry[0];
			String country = languageAndCountry[1];
		    if(!language.equals("en") && !language.equals("de")) { // only supported languages are kept, everything else falls back to English
		    	language = "en";
		    }
		    locale = new Locale(language, country);
		} else if ( languageAndCountry.length == 1) {
			String language = languageAndCountry[0];
		    if(!language.equals("en") && !language.equals("de")) { // only supported languages are kept, everything else falls back to English
		    	language = "en";
		    }
		    
		    locale = new Locale(language);
		} else {
			locale = EN;
		}
		// Changes the JVM-wide default locale, which affects all formatting and resource lookups
		// in the process.
		Locale.setDefault(locale); // make sure we're really using this ...
		
	}
}
