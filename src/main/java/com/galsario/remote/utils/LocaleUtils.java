package com.galsario.remote.utils;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * All methods map a null locale to "" instead of throwing.
 */
public class LocaleUtils {
    /**
     * @param locale may be null
     * @return the country of the Locale, never {@code null}
     */
    public static String getCountry(@Nullable Locale locale){
        if (locale == null)
            return "";
        return locale.getCountry();
    }

    /**
     * @param locale may be null
     * @return the language of the Locale, never {@code null}
     */
    public static String getLanguage(@Nullable Locale locale){
        if (locale == null)
            return "";
        return locale.getLanguage();
    }

    /**
     * @param locale may be null
     * @return the language and country of the Locale joined by '-', never {@code null}
     */
    public static String getLanguageCountry(@Nullable Locale locale){
        if (locale == null)
            return "";
        // For example, this gives "en-US". An empty country still leaves the dash, as in "en-".
        return locale.getLanguage() + '-' +locale.getCountry() ;
    }
}
