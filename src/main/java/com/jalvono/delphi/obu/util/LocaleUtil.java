/*
 * Converts between Locale objects and hyphen-joined locale names such as "de-at". getLocaleName
 * builds such a name in lower case, getLocale parses one back by splitting at the first hyphen,
 * and convertLocaleNameForBackend turns underscores into hyphens.
 */
package com.jalvono.delphi.obu.util;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {

	public static String convertLocaleNameForBackend(String locale){
		// Replaces every underscore, so "en_US" becomes "en-US"; a null argument throws
		// NullPointerException.
		return locale.replace("_", "-");
	}
	
	public static String getLocaleName(Locale loc){
		final StringBuilder localeName = new StringBuilder();
		localeName.append(loc.getLanguage().toLowerCase());
		if(!TextUtils.isEmpty(loc.getCountry())){
			localeName.append("-").append(loc.getCountry().toLowerCase());
		}
		
		return localeName.toString();
	}

	/**
	 * Returns null for a null or empty name.
	 */
	public static Locale getLocale(String localeName) {
        Locale loc = null;
        if (!TextUtils.isEmpty(localeName)) {
            final String language = extractLanguageFromLocaleName(localeName);
            final String country = extractCountryFromLocaleName(localeName);
            // A trailing hyphen, as in "en-", leaves an empty country, so this builds new
            // Locale("en").
            loc = TextUtils.isEmpty(country) ? new Locale(language) : new Locale(language, country);
        }
        return loc;
    }
	
	private static String extractLanguageFromLocaleName(String localeName) {
        if (localeName.contains("-")) {
            return localeName.substring(0, localeName.indexOf("-"));
        }

        return localeName;
    }

    /**
     * @param localeName
     *            the locale name for which the country is to be retrieved
     * @return the country of the specified locale or null if no country is specified.
     */
    private static String extractCountryFromLocaleName(String localeName) {
        if (localeName.contains("-")) {
            return localeName.substring(localeName.indexOf("-") + 1);
        }

        return null;
    }

}
