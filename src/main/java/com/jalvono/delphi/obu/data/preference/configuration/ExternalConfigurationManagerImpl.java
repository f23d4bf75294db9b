/*
 * Stores server-sent configuration entries and reads them back. storeConfigurations and
 * storeBrandSettings take a list of key/value entries and route each by its key: some go to
 * SharedPreferences under fixed names, some to the keyless ride or user configuration managers,
 * and the three push keys are collected into one PubNubConfiguration. Values read back through
 * retrieveConfigurationValue must use the same preference names as the store paths, because
 * getSharedPreferencesKey repeats those names by hand. The stored value is then returned with its
 * language placeholder filled in.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.preference.ExternalConfiguration;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubConfiguration;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubKeys;

import java.util.List;

/**
 * Guice binds this as a singleton, so every injection point shares one instance and its
 * collaborators. The instance keeps no state of its own beyond the injected references.
 */
@Singleton
public class ExternalConfigurationManagerImpl implements ExternalConfigurationManager {

    /**
     * The same preference store is written by both store methods and read by both retrieve
     * methods.
     */
    private SharedPreferences sharedPreferences;
    private PubNubKeys pubNubKeys;
    private KeylessRideConfigurationManger keylessRideUrlController;
    private AppConfigurationManager appConfigurationManager;
    private UserConfigurationManager userConfigurationManager;
    private DelphiConfigurationManager delphiConfigurationManager;

    /**
     * Guice supplies all six collaborators; none is created here.
     */
    @Inject
    public ExternalConfigurationManagerImpl(SharedPreferences sharedPreferences, PubNubKeys pubNubKeys,
                                            KeylessRideConfigurationManger keylessRideUrlController,
                                            AppConfigurationManager appConfigurationManager, UserConfigurationManager userConfigurationManager,
                                            DelphiConfigurationManager delphiConfigurationManager) {
        this.sharedPreferences = sharedPreferences;
        this.pubNubKeys = pubNubKeys;
        this.keylessRideUrlController = keylessRideUrlController;
        this.appConfigurationManager = appConfigurationManager;
        this.userConfigurationManager = userConfigurationManager;
        this.delphiConfigurationManager = delphiConfigurationManager;
    }

    @Override
    public void storeConfigurations(List<ExternalConfiguration> externalConfigurations) {

        // A null or empty list does nothing at all, and pubNubKeys.update is not called either.
        if (externalConfigurations != null && externalConfigurations.size() > 0) {
            // One PubNubConfiguration gathers the cipher, authorization and subscribe keys across
            // every entry of the list, so they reach pubNubKeys together. If a key occurs twice,
            // the later entry overwrites the earlier field. Push keys absent from the list leave
            // their field as the constructor set it.
            PubNubConfiguration pubNubConfiguration = new PubNubConfiguration();

            for (ExternalConfiguration externalConfiguration : externalConfigurations) {
                // Entries without a key are skipped, because the switch below would throw
                // NullPointerException on a null enum.
                if (externalConfiguration.key != null) {
                    // SP_KEY stays empty for cases that store their value inside the switch or
                    // ignore it. A URL case only sets the preference name here, and the value is
                    // written after the switch through getValidUrl.
                    String SP_KEY = "";
                    switch (externalConfiguration.key) {
                        case KeylessRide:
                            // The keyless ride value goes to KeylessRideConfigurationManger, which
                            // removes its entry when the value is null or empty.
                            keylessRideUrlController.save(externalConfiguration.value);
                            break;
                        case TermsOfUse:
                            SP_KEY = "TERMS_OF_USE_URL";
                            break;
                        case OBDLocator:
                            SP_KEY = "ODB_LOCATOR_URL";
                            break;
                        case PrivacyStatement:
                            SP_KEY = "PRIVACY_STATEMENT_URL";
                            break;
                        case ExternalAppLabel:
                            // Labels and intents are stored exactly as received, with no URL
                            // prefixing.
                            SharedPreferencesCompat.apply(sharedPreferences.edit().putString("EXTERNAL_APP_LABEL",
                                    externalConfiguration.value));
                            break;
                        case ExternalAppAndroid:
                            SharedPreferencesCompat.apply(sharedPreferences.edit().putString("EXTERNAL_APP_INTENT",
                                    externalConfiguration.value));
                            break;
                        case PushCipherKey:
                            pubNubConfiguration.cipherKey = externalConfiguration.value;
                            break;
                        case PushSecretKey:
                            pubNubConfiguration.authorizationKey = externalConfiguration.value;
                            break;
                        case PushSubscribeKey:
                            pubNubConfiguration.subscribeKey = externalConfiguration.value;
                            break;
                        case SupportURL:
                            SP_KEY = "SUPPORT_URL";
                            break;
                        case EmergencyNumber:
                            // These user-facing values are handed to UserConfigurationManager
                            // rather than written to this class's preference names, so
                            // retrieveConfigurationValue cannot read them back.
                            userConfigurationManager.setEmergencyNumber(externalConfiguration.value);
                            break;
                        case EmergencyNumberLabel:
                            userConfigurationManager.setEmergencyNumberLabelToken(externalConfiguration.value);
                            break;
                        case SMSNumberFormattingHint:
                            userConfigurationManager.setSMSNumberFormattingHint(externalConfiguration.value);
                            break;
                        case ReportTimeoutIntervalInMinutes:
                            // A null or non-numeric value is skipped; the rest of the list and the
                            // push key update still run.
                            try {
                                userConfigurationManager.setReportTimeoutInterval(Integer.parseInt(externalConfiguration.value));
                            } catch (NumberFormatException ignored) {
                                // Keep the previously stored value.
                            }
                            break;
                        case EcoDriveInfoTab:
                            SP_KEY = "ECO_DRIVE_INFO_TAB_URL";
                            break;
                        case TenantServiceTitle:
                            SharedPreferencesCompat.apply(sharedPreferences.edit().putString("TENANT_SERVICE_TITLE",
                                    externalConfiguration.value));
                            break;
                        case termsOfServiceLabelToken:
                            userConfigurationManager.setTermsOfServiceLabelToken(externalConfiguration.value);
                            break;
                        // Both oil life limits are stored as raw strings; they are not parsed or
                        // range-checked here.
                        case OilLifeLowLimit:
                            SharedPreferencesCompat.apply(sharedPreferences.edit().putString("OIL_LIFE_LOW_LIMIT",
                                    externalConfiguration.value));
                            break;
                        case OilLifeUrgentLimit:
                            SharedPreferencesCompat.apply(sharedPreferences.edit().putString("OIL_LIFE_LOW_URGENT_LIMIT",
                                    externalConfiguration.value));
                            break;
                        case EcoDriveCategoryCodes:
                            SP_KEY = "ECO_DRIVE_CATEGORY_CODES_URL";
                            break;
                        // This path adds the URL scheme when it is missing. storeBrandSettings
                        // writes the same preference name without that step, so whichever method
                        // runs last sets the stored form.
                        case HelpDocumentationLink:
                            SP_KEY = "HELP_DOCUMENTATION_LINK";
                            break;
                        case MaximumMultiVehiclesAllowed:
                            // Same parse rule as the report timeout: a non-numeric value is
                            // skipped.
                            try {
                                userConfigurationManager.setMaxVehiclesToShowOnMap(Integer.parseInt(externalConfiguration.value));
                            } catch (NumberFormatException ignored) {
                                // Keep the previously stored value.
                            }
                        default:
                            break;
                    }

                    if (!TextUtils.isEmpty(SP_KEY)) {
                        storeUrl(SP_KEY, getValidUrl(externalConfiguration.value));
                    }
                }
            }
            // This runs once per non-empty list, even if the list held no push keys.
            pubNubKeys.update(pubNubConfiguration);
        }
    }

    @Override
    public void storeBrandSettings(List<ExternalConfiguration> brandSettings) {

        // Like storeConfigurations, a null or empty list is ignored.
        if (brandSettings != null && brandSettings.size() > 0) {
            for (ExternalConfiguration externalConfiguration : brandSettings) {

                if (externalConfiguration.key != null) {
                    String SP_KEY = "";
                    // The brand feature check is repeated for each entry. When it returns false,
                    // no brand setting is stored.
                    if (delphiConfigurationManager.isBrandFeatureSupported()) {
                        switch (externalConfiguration.key) {
                            case HelpDocumentationLink:
                                SharedPreferencesCompat.apply(sharedPreferences.edit().putString("HELP_DOCUMENTATION_LINK",
                                        externalConfiguration.value));
                                break;
                            case DealerLocatorExternalSiteUrl:
                                // Only the dealer locator URL goes through getValidUrl among the
                                // brand settings.
                                SP_KEY = "BRAND_DEALER_LOCATE_URL";
                                break;
                            case BrandEmailFromDomain:
                                SharedPreferencesCompat.apply(sharedPreferences.edit()
                                        .putString("BRAND_EMAIL_FROM_DOMAIN", externalConfiguration.value));
                                break;
                            case BrandHighSpeedAlertText:
                                SharedPreferencesCompat.apply(sharedPreferences.edit()
                                        .putString("BRAND_HIGH_SPEED_ALERT_TEXT", externalConfiguration.value));
                                break;
                            case EmergencyContactNumber:
                                SharedPreferencesCompat.apply(sharedPreferences.edit()
                                        .putString("BRAND_EMERGENCY_CONTACT_NUMBER", externalConfiguration.value));
                                break;
                            case CopyrightNotice:
                                SharedPreferencesCompat.apply(sharedPreferences.edit()
                                        .putString("COPYRIGHT_NOTICE", externalConfiguration.value));
                                break;
                            case EmergencyContactText:
                                SharedPreferencesCompat.apply(sharedPreferences.edit()
                                        .putString("BRAND_EMERGENCY_CONTACT_TEXT", externalConfiguration.value));
                                break;
                            case EmergencyContactButtonLabel:
                                SharedPreferencesCompat.apply(sharedPreferences.edit()
                                        .putString("BRAND_EMERGENCY_CONTACT_BUTTON_LABEL", externalConfiguration.value));
                                break;
                            case PrivacyPolicyLabelToken:
                                SharedPreferencesCompat.apply(sharedPreferences.edit()
                                        .putString("PRIVACY_POLICY_LABEL_TOKEN", externalConfiguration.value));
                                break;
                            default:
                                break;
                        }
                        if (!TextUtils.isEmpty(SP_KEY)) {
                            storeUrl(SP_KEY, getValidUrl(externalConfiguration.value));
                        }
                    }
                }
            }
        }
    }

    @Override
    public Uri getExternalUri(ExternalConfigurationKey externalConfigurationKey) {
        // Uri.parse receives the stored value with its language filled in, or an empty string when
        // nothing is stored.
        return Uri.parse(retrieveConfigurationValue(externalConfigurationKey));
    }

    @Override
    public String retrieveConfigurationValue(ExternalConfigurationKey key) {
        // A missing value reads as an empty string. Every "{langCode}" in the stored text is
        // replaced by the app locale. For example, "help/{langCode}/index" becomes "help/fr/index"
        // when retrieveAppLocale returns "fr".
        return sharedPreferences.getString(getSharedPreferencesKey(key), "")
                .replace("{langCode}", appConfigurationManager.retrieveAppLocale());
    }

    @Override
    public String retrieveConfigurationValueForBackend(ExternalConfigurationKey key) {
        // Same lookup as retrieveConfigurationValue, but the placeholder is filled with the
        // backend form of the locale from retrieveAppLocaleForBackend.
        return sharedPreferences.getString(getSharedPreferencesKey(key), "")
                .replace("{langCode}", appConfigurationManager.retrieveAppLocaleForBackend());
    }

    private void storeUrl(String key, String value) {
        SharedPreferencesCompat.apply(sharedPreferences.edit().putString(key, value));
    }

    /**
     * Maps a key to the preference name its value was stored under. Keys that are not stored in
     * SharedPreferences by this class, such as the push keys and the emergency number, fall to the
     * default branch. A null key throws NullPointerException at the switch.
     */
    private String getSharedPreferencesKey(ExternalConfigurationKey externalConfigurationKey) {
        String sharedPreferencesKey = "";

        switch (externalConfigurationKey) {
            case KeylessRide:
                sharedPreferencesKey = "KEYLESS_RIDE_URL";
                break;
            case TermsOfUse:
                sharedPreferencesKey = "TERMS_OF_USE_URL";
                break;
            case OBDLocator:
                sharedPreferencesKey = "ODB_LOCATOR_URL";
                break;
            case PrivacyStatement:
                sharedPreferencesKey = "PRIVACY_STATEMENT_URL";
                break;
            case ExternalAppLabel:
                sharedPreferencesKey = "EXTERNAL_APP_LABEL";
                break;
            case ExternalAppAndroid:
                sharedPreferencesKey = "EXTERNAL_APP_INTENT";
                break;
            case SupportURL:
                sharedPreferencesKey = "SUPPORT_URL";
                break;
            case EcoDriveInfoTab:
                sharedPreferencesKey = "ECO_DRIVE_INFO_TAB_URL";
                break;
            case EcoDriveCategoryCodes:
                sharedPreferencesKey = "ECO_DRIVE_CATEGORY_CODES_URL";
                break;
            case TenantServiceTitle:
                sharedPreferencesKey = "TENANT_SERVICE_TITLE";
                break;
            case HelpDocumentationLink:
                sharedPreferencesKey = "HELP_DOCUMENTATION_LINK";
                break;
            case DealerLocatorExternalSiteUrl:
                sharedPreferencesKey = "BRAND_DEALER_LOCATE_URL";
                break;
            case BrandEmailFromDomain:
                sharedPreferencesKey = "BRAND_EMAIL_FROM_DOMAIN";
                break;
            case BrandHighSpeedAlertText:
                sharedPreferencesKey = "BRAND_HIGH_SPEED_ALERT_TEXT";
                break;
            case EmergencyContactNumber:
                sharedPreferencesKey = "BRAND_EMERGENCY_CONTACT_NUMBER";
                break;
            case CopyrightNotice:
                sharedPreferencesKey = "COPYRIGHT_NOTICE";
                break;
            case EmergencyContactText:
                sharedPreferencesKey = "BRAND_EMERGENCY_CONTACT_TEXT";
                break;
            case EmergencyContactButtonLabel:
                sharedPreferencesKey = "BRAND_EMERGENCY_CONTACT_BUTTON_LABEL";
                break;
            case PrivacyPolicyLabelToken:
                sharedPreferencesKey = "PRIVACY_POLICY_LABEL_TOKEN";
                break;
            case OilLifeLowLimit:
                sharedPreferencesKey = "OIL_LIFE_LOW_LIMIT";
                break;
            case OilLifeUrgentLimit:
                sharedPreferencesKey = "OIL_LIFE_LOW_URGENT_LIMIT";
                break;
            default:
                sharedPreferencesKey = "";
                break;
        }

        return sharedPreferencesKey;
    }

    private String getValidUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.contains("http")) {
            return "http://" + url;
        } else {
            return url;
        }
    }
}
