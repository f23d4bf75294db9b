/*
 * Turns the label tokens held by UserConfigurationManager into localized strings through
 * ResourceUtil. The terms of service label always falls back to a built-in string. The emergency
 * number label has no fallback.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.util.ResourceUtil;

public class UserConfigurationLabelProvider {
    private UserConfigurationManager userConfigurationManager;
    private Context context;

    @Inject
    public UserConfigurationLabelProvider(Context context, UserConfigurationManager userConfigurationManager) {
        this.context = context;
        this.userConfigurationManager = userConfigurationManager;
    }

    /**
     * Resolution is skipped when no token is stored.
     */
    public String getTermsOfServiceLabel() {
        String termsOfServiceLabelToken = userConfigurationManager.getTermsOfServiceLabelToken();
        String termsOfServiceLabel = null;

        if (!TextUtils.isEmpty(termsOfServiceLabelToken)) {
            termsOfServiceLabel = ResourceUtil.getLocalizedStringFromStringToken(context, termsOfServiceLabelToken);
        }

        // The built-in label is used both when no token is stored and when the token resolves to
        // an empty string or null.
        if (TextUtils.isEmpty(termsOfServiceLabel)) {
            termsOfServiceLabel = context.getString(R.string.obu__page_settings_about_termsOfUseButton);
        }

        return termsOfServiceLabel;
    }

    /**
     * Returns null when no token is stored. Otherwise it returns whatever ResourceUtil resolves,
     * so callers must handle a missing label themselves.
     */
    public String getEmergencyNumberLabel() {
        String emergencyNumberLabelToken = userConfigurationManager.getEmergencyNumberLabelToken();
        String emergencyNumberLabel = null;

        if (!TextUtils.isEmpty(emergencyNumberLabelToken)) {
            emergencyNumberLabel = ResourceUtil.getLocalizedStringFromStringToken(context, emergencyNumberLabelToken);
        }

        return emergencyNumberLabel;
    }
}
