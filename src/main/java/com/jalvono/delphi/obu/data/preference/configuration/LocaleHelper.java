/*
 * Picks the locale the app should use, trying three candidates in order: the device default, then
 * the client default locale, then the app default locale from AppConfigurationManager. A candidate
 * counts as supported when the app resources, looked up for its language, yield a locale
 * identifier with that same language. storeAppLocale persists the chosen locale's name through
 * AppConfigurationManager.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.util.LocaleUtil;
import com.jalvono.delphi.obu.util.ResourceUtil;

import java.util.Locale;

public class LocaleHelper {

    private Context context;
    private AppConfigurationManager appConfigurationManager;

    @Inject
    public LocaleHelper(Context context, AppConfigurationManager appConfigurationManager) {
        this.context = context;
        this.appConfigurationManager = appConfigurationManager;
    }

    /**
     * Retrieve a Supported Locale to be used as the app's locale.
     *
     * @return Locale of which is supported by the OBU app..
     */
    public Locale retrieveSupportedLocale() {
        Locale supportedLocale;
        if (isSystemLocaleSupported()) {
            supportedLocale = Locale.getDefault();
        } else if (isClientDefaultLocaleSupported()) {
            supportedLocale = getClientDefaultLocale();
        } else {
            // The last fallback is returned without a support check.
            supportedLocale = getDefaultLocale();
        }
        return supportedLocale;
    }

    public void storeAppLocale(Locale locale) {
        appConfigurationManager.storeAppLocale(LocaleUtil.getLocaleName(locale));
    }

    /**
     * Looks up the obu__metadata_lang string for the candidate's language and parses it as a
     * locale. Only the language parts are compared, so country variants do not matter. If the
     * lookup yields an identifier of another language, the candidate is rejected.
     */
    private boolean isLocaleSupported(Locale currentLocale) {
        String language = currentLocale.getLanguage();
        String matchingLocaleIdentifier = ResourceUtil.getStringForLanguage(context, R.string.obu__metadata_lang, language);
        Locale matchingLocale = LocaleUtil.getLocale(matchingLocaleIdentifier);
        return language.equals(matchingLocale.getLanguage());
    }

    private boolean isSystemLocaleSupported() {
        return isLocaleSupported(Locale.getDefault());
    }

    /**
     * The client default is parsed twice, once here and again in getClientDefaultLocale when it is
     * chosen.
     */
    private boolean isClientDefaultLocaleSupported() {
        return isLocaleSupported(LocaleUtil.getLocale(appConfigurationManager.retrieveClientDefaultLocale()));
    }

    private Locale getClientDefaultLocale() {
        return LocaleUtil.getLocale(appConfigurationManager.retrieveClientDefaultLocale());
    }

    private Locale getDefaultLocale() {
        return LocaleUtil.getLocale(appConfigurationManager.retrieveDefaultLocale());
    }
}
