/*
 * Picks how support is contacted from the injected support.method setting and builds the matching
 * ContactSupportMethod around support.value. "email" gives an email method that also carries the
 * app version name, "phone" a dial method and "url" a browser method; any other name gives null.
 */
package com.jalvono.delphi.obu.ui.login.contactsupport;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;

public class ContactSupportMethodFactory {
    private Context context;
    private AppConfigurationManager appConfig;
    private String method;
    private String value;


    @Inject
    ContactSupportMethodFactory(Context context,
                                AppConfigurationManager appConfigurationManager,
                                @Named("support.method") String method,
                                @Named("support.value") String value) {
        this.context = context;
        this.appConfig = appConfigurationManager;
        this.method = method;
        this.value = value;
    }

    public ContactSupportMethod get() {
        ContactSupportMethod m = null;

        // TextUtils.isEmpty treats null and "" alike, so both fall through to return null.
        if (!TextUtils.isEmpty(method)) {
            if ("email".equals(method)) {
                m = getEmailMethod();
            } else if ("phone".equals(method)) {
                m = getPhoneMethod();
            } else if ("url".equals(method)) {
                m = getUrlMethod();
            }
        }

        return m;
    }

    /**
     * The version name is read from the configuration each time an email method is built.
     */
    private ContactSupportMethod getEmailMethod() {
        return new ContactSupportEmailMethod(context, appConfig.getAppVersionName(), value);
    }

    private ContactSupportMethod getPhoneMethod() {
        return new ContactSupportPhoneMethod(value);
    }

    private ContactSupportMethod getUrlMethod() {
        return new ContactSupportUrlMethod(value);
    }
}
