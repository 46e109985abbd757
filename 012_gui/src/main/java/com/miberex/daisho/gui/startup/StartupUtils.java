package com.miberex.daisho.gui.startup;

public class StartupUtils {

    /**
     * Format string to remove all non-word characters (anything other than letters, digits and
     * underscore).
     */
    public static String formatUserName(String string) {
        // \W keeps only ASCII letters, digits and '_', e.g. "José O'Neil" becomes "JosONeil".
        return string.replaceAll("\\W", "");
    }
}
