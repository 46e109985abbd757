/*
 * Reads and writes language names in the plugin preference store through one lazily created shared
 * instance, under a global key and under one key per work environment number. The setters only
 * change the store, so save must be called to write the values out.
 */
package com.miberex.daisho.core.prefs.language;

import com.miberex.daisho.core.Daisho_Core;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.IPreferenceStore;

public class LanguagePreferenceStore 
{
	Logger log = Logger.getLogger(LanguagePreferenceStore.class);
	
	public enum LanguageType
	{
		ENGLISH, GERMAN
	}
	
	private static LanguagePreferenceStore instance = null;
	private IPreferenceStore store = null;

	private LanguagePreferenceStore()
	{
		store = Daisho_Core.getDefault().getPreferenceStore();
	}
	
	public static LanguagePreferenceStore getInstance()
	{
		if (instance == null)
		{
			instance = new LanguagePreferenceStore();
		}
		return instance;
	}
	
	/**
	 * Per-environment keys append the number, so environment 3 uses "application.language.3"; the
	 * global key is this prefix alone.
	 */
	public static final String LANGUAGE = "application.language.";
	
	public  String getLanguage() 
	{
		return store.getString(LANGUAGE);
	}
	
	public  String getLanguage(int WorkEnvNumber) 
	{
		return store.getString(LANGUAGE + WorkEnvNumber);
	}
	
	public  void setLanguage(int WorkEnvNumber, String Language) 
	{
		store.setValue(LANGUAGE + WorkEnvNumber, Language);
	}
	
	public void setLanguage(String Language) 
	{
		store.setValue(LANGUAGE, Language);
	}
	
	/**
	 * Returns work environment 1's value, not the global key.
	 */
	public String getDefaultLanguage() {
		return this.getLanguage(1);
	}
	
	public void save()
	{
		Daisho_Core.getDefault().savePluginPreferences();
	}
}
